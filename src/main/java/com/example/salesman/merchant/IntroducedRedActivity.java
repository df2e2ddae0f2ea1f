/*
 * Shows a merchant's published red packets in a pull-to-refresh grid and opens a detail screen for
 * a tapped one. onCreate reads the merchant id from the intent and shows a full-width loading
 * dialog. It then hands the shared list, the adapter and the dialog to IntroducedRedMgr, which
 * appends each fetched page to that list and refreshes the adapter. Pulling down clears the list
 * and restarts at page 1, and pulling up asks for the next page while the last response held at
 * least ten items. Tapping a cell copies that row's fields into a Bundle for
 * IntroduceddetailActivity.
 */
package com.example.salesman.merchant;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntroducedRedActivity extends MyBaseActivity implements AdapterView.OnItemClickListener{
	PullToRefreshGridView gvw;
    private TextView text1,text2;
    IntroducedRedAdapter adapter;
    private IntroducedRedMgr introducedRedMgr;
    private List<Map<String, Object>> listitems;//存放网络请求得到的红包列表数据
    /**
     * Page requested most recently; pull-down resets it to 1 and pull-up advances it by one before
     * its request.
     */
    private int PageIndex = 1;//默认传给后台进行分页的页码为1
	private int pagesize = 10;//初始化每页数据条目大小
	/**
	 * Loading dialog shared with IntroducedRedMgr, which dismisses it when a reply is handled; it
	 * is kept here so onDestroy can dismiss it too.
	 */
	private Dialog dia;
	private String merchantId;//得到上一个页面传递过来的商家id参数
    @SuppressLint("InflateParams")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        this.setContentView(R.layout.introducedred_main);
        findid();
        titleView();
        method();
	    Bundle extras = getIntent().getExtras();
	    // The launching intent must carry a MerchantId string extra; every request from this
	    // screen sends it as storeId.
	    merchantId = extras.getString("MerchantId");
	    // This one list is the store the adapter draws from and the one the manager appends to, so
	    // it must exist before either is built.
	    listitems = new ArrayList<Map<String, Object>>();
	    adapter = new IntroducedRedAdapter(IntroducedRedActivity.this,listitems);
	    // dia is created and shown here before the first request. IntroducedRedMgr and
	    // onDestroy both check for null.
	    setDialog2();
        introducedRedMgr = new IntroducedRedMgr(IntroducedRedActivity.this, adapter,listitems,dia);
        // Page 1 is requested at once; its rows are appended to listitems when the manager's
        // handler receives the reply.
        introducedRedMgr.getPublishRedData(merchantId, PageIndex, pagesize, null);
        // 初始化
        gvw.setAdapter(adapter);
        // 设置监听,当用户下拉或上拉刷新会调用onRefresh方法
        gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
		    // 下拉时触发
		    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		    	// 清空列表数据
		    	listitems.clear();
		    	// Notifying right after clear removes the old cells at once, before the new page
		    	// arrives.
		    	adapter.notifyDataSetChanged();
		    	//初始化分页数据
		    	PageIndex = 1;
		        // 重新添加数据
		    	introducedRedMgr.getPublishRedData(merchantId, PageIndex, pagesize, null);
		    	// 延迟完成刷新
		    	gvw.postDelayed(new Runnable() {
		
		        public void run() {
		        	// The refresh indicator closes after a fixed 500 ms, not when the response
		        	// arrives.
		        	gvw.onRefreshComplete();
		        	}
		    	}, 500);
		    }
		    // 上拉时触发
		    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		    	// sum is the item count of the last response, so integer division by 10 is
		    	// positive only for 10 or more items. With sum 10 the next page is requested; with
		    	// sum 7 (7/10 = 0) the toast says everything has loaded.
		    	if (introducedRedMgr.sum/10>0) {
		    	    // 向列表数据添加数据
		    	    PageIndex = (PageIndex + 1);
		    	    introducedRedMgr.getPublishRedData(merchantId, PageIndex, pagesize, null);
		        }else {
		            Toast.makeText(getApplication(), "已加载所有数据了", Toast.LENGTH_LONG).show();
		        }
		    	// 延迟完成刷新
		    	gvw.postDelayed(new Runnable() {
		
		        public void run() {
		        	gvw.onRefreshComplete();
		        	}
		    	}, 500);
		    }
        });
    }
  //寻找布局中的各控件id
    private void findid() {
    	gvw =  (PullToRefreshGridView) findViewById(R.id.listView1);
    	//设置下拉和上拉刷新的提示文本
        ILoadingLayout startLabels1 = this.gvw.getLoadingLayoutProxy(true, false);// 得到加载头部的对象 
        startLabels1.setPullLabel("正在下拉刷新...");// 下拉提示文字 
        startLabels1.setRefreshingLabel("正在玩命加载中...");// 加载是显示的文字 
        startLabels1.setReleaseLabel("放开以刷新");// 释放刷新显示的文字 
        ILoadingLayout endLabels = this.gvw.getLoadingLayoutProxy(false, true);// 得到加载尾部的对象 
        endLabels.setPullLabel("正在上拉刷新...");// 上拉提示文字 
        endLabels.setRefreshingLabel("正在玩命加载中...");// 加载是显示的文字 
        endLabels.setReleaseLabel("放开以刷新");// 释放刷新显示的文字 
        // The inflated empty_view stands in for the grid while the adapter reports zero items,
        // e.g. before the first page arrives or right after pull-down clears the list.
        gvw.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
	}

    private void method() {
    	gvw.setOnItemClickListener(this);
	}

        //点击事件处理
        public void onClick(View v) {
         // Only the back-button id is handled; any other view id falls through and does nothing.
         switch(v.getId()){
         case R.id.image_back:
      			//点击返回
      		finish();
             break;
         }
         
        }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//根据每个item的position得到当前点击的红包的id,名称，金额，状态，投放量，领取量，核销量
			int BonusId = (int) listitems.get(position).get("BonusId");
			String BounsName = (String) listitems.get(position).get("BounsName");
			Double Account = (Double)listitems.get(position).get("Account");
			int BonusState = (int)listitems.get(position).get("BonusState");
			int putNum = (int)listitems.get(position).get("putNum");
			int  ReceiveNum= (int)listitems.get(position).get("ReceiveNum");
			int  UsingNum= (int)listitems.get(position).get("UsingNum");
			//将当前点击红包的信息通过意图传到详情页
			Intent intent = new Intent(this, IntroduceddetailActivity.class);
			// The detail screen reads these values back under the same keys.
			Bundle bundle = new Bundle();
			bundle.putInt("BonusId", BonusId);
			bundle.putString("BounsName", BounsName);
			bundle.putDouble("Account", Account);
			bundle.putInt("BonusState", BonusState);
			bundle.putInt("putNum", putNum);
			bundle.putInt("ReceiveNum", ReceiveNum);
			bundle.putInt("UsingNum", UsingNum);
			intent.putExtras(bundle);
	        startActivity(intent);
		}
		//设置对话框spinner
		private void setDialog2() {
		  //自己写一个对话框设计成一个等待的spinner
			   final LayoutInflater inflater = getLayoutInflater();
		  //加载自己设计的spinner界面布局
			final View dialoglayout = inflater.inflate(R.layout.av_loading, null);
			// Theme_Light_Dia styles the window; the spinner colour is set in code to the same red
			// the adapter uses for active prices.
			dia = new Dialog(this, R.style.Theme_Light_Dia);
			AVLoadingIndicatorView av = (AVLoadingIndicatorView) dialoglayout.findViewById(R.id.avi);
			BallSpinFadeLoaderIndicator indicator = new BallSpinFadeLoaderIndicator();
			av.setIndicator(indicator);  
			av.setIndicatorColor(Color.parseColor("#eb5e5e"));
			dia.getWindow().setGravity(Gravity.CENTER);
			// Attach the XML layout with no margins
			dia.setContentView(dialoglayout);
		  // Get the screen's width
			Display display = getWindowManager().getDefaultDisplay(); 
			// Get the dialog's window into which the XML layout is inflated.
			Window w = dia.getWindow();
			WindowManager.LayoutParams lp = w.getAttributes() ;
			// Makes the dialog as wide as the screen, centred by the gravity set above.
			lp.width = display.getWidth();
			w.setAttributes(lp);
			// Shown immediately so it is visible while the first page loads.
			dia.show();
	}
		//获取布局中的标题
		private void titleView() {
			//页面标题
			View title_layout=findViewById(R.id.title_layout);
			text1 = (TextView)title_layout.findViewById(R.id.title_name);
			text2=(TextView)title_layout.findViewById(R.id.title_name2);
			text1.setText("发布的红包");
			// Only the first title is used on this screen, so the second title view is hidden.
			text2.setVisibility(View.GONE);
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Dismissing here keeps the dialog window from outliving the activity when no reply
			// has closed it.
			if(dia!=null){
				dia.dismiss();
			}
		}
		
    }
