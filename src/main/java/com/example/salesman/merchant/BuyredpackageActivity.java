/*
 * Shows the red packets bought by one merchant in a pull-to-refresh grid. onCreate reads
 * "MerchantId" from the intent and builds one list shared by the adapter and BuyredpackageMgr,
 * then asks the manager for page 1. The manager fills that list and notifies the adapter. Each
 * pull asks for the page after the rows already loaded, gated on the manager's sum.
 */
package com.example.salesman.merchant;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购买红包
 */

public class BuyredpackageActivity extends MyBaseActivity {
	private TextView text1;
	private TextView text2;
	PullToRefreshGridView gvw;
	/**
	 * Starts at 1 and is recomputed from the row count on each pull.
	 */
	private int PageIndex=1; 
	private String merchantId;
	private int pagesize=10;
	private List<Map<String, Object>> listitems;
	private BuyredpackageMgr buyredpackageMgr;
	BuyredpackageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buyredpackage_main);
		findid();
		method();
		titleView();
		// Must be read before getBuyRedData below, which sends it as the store id.
		merchantId=getIntent().getExtras().getString("MerchantId");
		listitems=new ArrayList<Map<String, Object>>();
		adapter=new BuyredpackageAdapter(listitems, BuyredpackageActivity.this);
		// The same list instance goes to adapter and manager, so rows the manager adds show in the
		// grid after its notify.
		buyredpackageMgr=new BuyredpackageMgr(BuyredpackageActivity.this,adapter,listitems);
		/* 商家ID 	页码索引 	页码大小*/
		buyredpackageMgr.getBuyRedData(merchantId,PageIndex,pagesize,null);
		gvw.setAdapter(adapter);
		gvw.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Integer division: a sum of 10 or more allows another page, while 0 to 9 shows
				// the all-loaded toast. The next page follows the rows loaded, so a page that
				// failed is asked for again.
				if(buyredpackageMgr.sum/10>0){
					// E.g. 20 rows with pagesize 10 gives page 3, and 15 rows gives 15/10+1 = 2.
					PageIndex=listitems.size()/pagesize+1;
					buyredpackageMgr.getBuyRedData(merchantId,PageIndex,pagesize,null);

				}else{
					CommonUtils.showToast(BuyredpackageActivity.this.getApplicationContext(), "已加载所有数据");
				}
				
				// Completed at once, without waiting for the reply.
				gvw.onRefreshComplete();				
			}

		});
		
		
		
		
	}
	
	private void findid(){
		gvw=(PullToRefreshGridView) this.findViewById(R.id.listView1);
		gvw.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view,null));
	}
	/**
	 * 事件响应
	 * 
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.image_back:
			finish();
			break;
		}
	}
	
	private void method(){
	
	
	}
	
	private void titleView() {
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		
		text1.setText("购买的红包");
		// Only the first title is used on this screen.
		text2.setVisibility(View.GONE);
	}

	
}
