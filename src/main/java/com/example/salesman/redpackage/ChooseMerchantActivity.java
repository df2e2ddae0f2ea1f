/*
 * Lets the user pick one merchant from a paged, pull-to-refresh grid and returns its id and name
 * as the result. The salesman id comes from the loginSaleman preferences, and page 1 is requested
 * at once. ChooseMerchantMgr receives the adapter, the shared listitems list and the loading
 * dialog. The activity itself only reads listitems on item click and the manager's sum on refresh.
 * Each pull requests the next page while sum is above zero.
 */
package com.example.salesman.redpackage;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChooseMerchantActivity extends MyBaseActivity implements View.OnClickListener{
	
	private TextView text1,text2;
	
	private PullToRefreshGridView lv;
	private List<Map<String, Object>> listitems;
	private Dialog dia;

	private int PageIndex = 1;
	private int pagesize = 10;
	private ChooseMerchantMgr chooseMerchantMgr;
	private  int SalamanId;
	
	public int merchantId;
	public String merchantName;
    private ChooseMerchantAdapter adapter; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_choose_merchant);
       InitView();
       titleView();

       // A missing SalamanId reads as 0, and that value is still sent with every page request.
       SharedPreferences shared=getSharedPreferences("loginSaleman",MODE_PRIVATE);
       SalamanId=shared.getInt("SalamanId", 0);
       listitems = new ArrayList<Map<String, Object>>();
       adapter = new ChooseMerchantAdapter(listitems, this);
       // setDialog both builds and shows dia, so the loading dialog is already on screen when the
       // manager receives it.
       setDialog();
       chooseMerchantMgr=new ChooseMerchantMgr(ChooseMerchantActivity.this,adapter,listitems,dia);
       //默认加载第一页
       chooseMerchantMgr.getChooseMerchantData(SalamanId,PageIndex, pagesize, null);
       lv.setAdapter(adapter);
       lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    	   @Override
    	   public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

              // Each map must hold an Integer under MerchantId and a non-null MerchantName, or the
              // cast or the toString call throws.
              merchantId=(Integer) listitems.get(position).get("MerchantId");
              merchantName=(String) listitems.get(position).get("MerchantName").toString();
    	      Intent intent = new Intent();
    	      intent.putExtra("merchantId", merchantId);
    	      intent.putExtra("merchantName", merchantName);
    	      setResult(RESULT_OK, intent);// 设置返回数据
    	      finish();
       
    	}
   });
      lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
    	  @SuppressWarnings("unused")
		@Override
    	  public void onRefresh(PullToRefreshBase<GridView> refreshView) {
    	   int totalPage = 0;
    	   int m = chooseMerchantMgr.sum;
    		if (m % pagesize == 0) {
	    		totalPage = m / pagesize;
	    	} else {
	    		totalPage = m / pagesize ;
	    	}
    		
    		// Only sum decides whether to load more. With pagesize 10 and sum 25, PageIndex goes
    		// from 1 to 2 and page 2 is requested; with sum 0, only the toast appears.
    		if (m > 0) {
				// PageIndex advances before the request is made, whatever the request's outcome.
				PageIndex++;
				chooseMerchantMgr.getChooseMerchantData(SalamanId,PageIndex,pagesize, null);
			} else {
				Toast.makeText(ChooseMerchantActivity.this, "已加载所有数据了", Toast.LENGTH_LONG).show();
			}
    		
    		// Stops the pull indicator at once, without waiting for the page request to finish.
    		lv.onRefreshComplete();
    	}
    	  
    	  
      });

	}


	private void InitView() {
         lv =(PullToRefreshGridView)findViewById(R.id.listView1);

	}
	@Override
	public void onClick(View v) {
		// Only the back image is handled; any other id falls through and does nothing.
		switch (v.getId()) {
		case R.id.image_back:
            this.finish();
			break;
		}
	}
	/**
	 * Uses a full-screen-width dialog with a spinning indicator, centred on screen.
	 */
	private void setDialog(){
		View v=getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this,R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) v.findViewById(R.id.avi);
		BallSpinFadeLoaderIndicator indicate = new BallSpinFadeLoaderIndicator();
		avi.setIndicator(indicate);
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(v);
		Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		dia.getWindow().setAttributes(p);
		dia.show();
	}
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Dismissing the dialog here stops a still-showing loading dialog from outliving the
		// activity.
		if(dia!=null){
			dia.dismiss();
		}
	}
	
	private void titleView(){
		View title_layout = findViewById(R.id.title_layout);
		text1 = (TextView) title_layout.findViewById(R.id.title_name);
		text2 = (TextView) title_layout.findViewById(R.id.title_name2);
		
		text1.setText("红包所属商户");
		// Hides the second title, so this screen shows only the title text.
		text2.setVisibility(View.GONE);
	}
}
