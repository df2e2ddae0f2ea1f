/*
 * Shows a paged, pull-to-refresh list of partners (salesmen) for the agent region stored in the
 * "address" preferences. A SaleManListMgr fetches each page into the shared listitems list, which
 * the SalesmanmanagementAdapter displays; every fetch first shows a new loading dialog and hands
 * it to the manager. Sort order lives in signShopSort and the date range lives in the "Sale_time"
 * preferences; refreshes and page loads read both back. The launching intent's tag chooses the
 * mode: 1 opens a sort/date filter popup, 2 hides "add member" and lets the user pick "all" and
 * return.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.merchantadministrate.ActionItem;
import com.example.agent.homepage.merchantadministrate.Merchantadministrate_Activity;
import com.example.agent.homepage.merchantadministrate.TitlePopup;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.DateUtil;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SalesmanmanagementActivity extends MyBaseActivity {
	public PullToRefreshListView lv;
	/**
	 * Shared by reference with the adapter and the manager, so it is cleared in place rather than
	 * replaced; a new list would no longer be the one they hold.
	 */
	public List<Map<String, Object>> listitems; 
	public SalesmanmanagementAdapter adapter;
	/**
	 * PageIndex is 1-based and counts the pages requested so far.
	 */
	public int PageIndex=1,pagesize=10;
	public String signShopSort;//签单排序
	public int AgentsId;
	private PercentRelativeLayout add_sale;
	private TextView text1,text2;
	public Handler mHandle;
	public SaleManListMgr saleManListMgr;
	private SharedPreferences sp;
	public SalesmanmanagementActivity context;
	private String startDate;
	private String endDate;
	private Dialog dialog;
	private View view;
	private AVLoadingIndicatorView av;
	private int tag;//1-显示筛选  2-显示全部，隐藏添加
	private TitlePopup titlePopup;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesmanmanagement_main);
		// Bound to the main looper so that refreshPullRefreshAdapter can post its list reset onto
		// the UI thread from any caller.
		mHandle = new Handler(getMainLooper());
		findid();
		titleView();
		initTitlePupup();
		context=this;
		lv.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
		SharedPreferences address=getSharedPreferences("address", 0);
		// Defaults to 0 when no region has been saved.
		AgentsId=address.getInt("regionId", 0);
		// Nulls any date range left over from an earlier visit, so the first load and pull-down
		// refreshes start unfiltered.
		sp=getSharedPreferences("Sale_time", 0);
		SharedPreferences.Editor ed=sp.edit();
		ed.putString("start_date",null);
		ed.putString("end_date",null);
		ed.commit();
		// The intent must carry a Bundle extra named "tag", or getInt is called on null.
		Bundle bundle=getIntent().getBundleExtra("tag");
		tag=bundle.getInt("tag");
		if(tag==1){
			text2.setText("筛选");
		}else if(tag==2){
			add_sale.setVisibility(View.GONE);
			text2.setText("全部");
		}
		PageIndex=1;
		setMyAdapter();
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reads the dates again on each pull, so a range chosen through the popup applies
				// to later refreshes.
				SharedPreferences sp=getSharedPreferences("Sale_time", 0);
				startDate=sp.getString("start_date", null);
				endDate=sp.getString("end_date", null);
				// Clears the list and resets to page 1 so the reload replaces the rows instead of
				// appending to them.
				listitems.clear();
				adapter.notifyDataSetChanged();
				PageIndex=1;
				//这里写下拉加载的任务
				saleManListMgr.getSaleManListData(AgentsId,PageIndex,pagesize,signShopSort,startDate,endDate,null);
				// Ends the pull animation after a fixed 500 ms, whether or not the request has
				// returned.
				lv.postDelayed(new Runnable() {

					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				SharedPreferences sp=getSharedPreferences("Sale_time", 0);
				startDate=sp.getString("start_date", null);
				endDate=sp.getString("end_date", null);
				//这里写上拉加载更多的任务
				
				int number_max=listitems.size()-PageIndex*10;
				// Loads the next page only if every page so far came back full. With PageIndex 1
				// and 10 rows, 10-10=0 fetches page 2; with 7 rows, 7-10=-3 shows the "all loaded"
				// toast.
				if(number_max>=0){
					PageIndex++;
					saleManListMgr.getSaleManListData(AgentsId,PageIndex,pagesize,signShopSort,startDate,endDate,null);
				}else{
					Toast.makeText(SalesmanmanagementActivity.this,"已加载所有数据了", 1).show();
				}
				lv.postDelayed(new Runnable() {

					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}
		});
	}
	/** 设置adapter */
	private void setMyAdapter(){
		// Screen width and height are passed to the adapter, which receives them with the list and
		// the mode tag.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		listitems = new ArrayList<Map<String, Object>>();
		adapter=new SalesmanmanagementAdapter(listitems, this,height,width,tag);
		// setDialog must run before the manager is built, since the manager is given the dialog it
		// creates.
		setDialog();
		saleManListMgr=new SaleManListMgr(this, adapter, listitems,dialog);
		saleManListMgr.getSaleManListData(AgentsId,PageIndex,pagesize,signShopSort,null,null,null);
		lv.setAdapter(adapter);
	}
	/**
	 * Click handler for the back button, the right-hand title text and the add-member row.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			this.finish();
			break;
		case R.id.title_name2://筛选 / 全部
			if(tag==1){
				titlePopup.show(text2);
			}else if(tag==2){
				// In mode 2, choosing "all" sets the static SalamanId to 0 and also returns
				// salamanId 0 as the result.
				Merchantadministrate_Activity.SalamanId=0;
				Intent in=new Intent();
				in.putExtra("salamanId", 0);
				context.setResult(RESULT_OK, in);
				this.finish();
			}
			break;
		case R.id.add_sale:// 添加成员
			// Request code 1 matches onActivityResult, so an RESULT_OK return from the add screen
			// reloads the list.
			Intent intent = new Intent(this, AddsalesmanActivity.class);
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}
	/**绑定找到id*/
	private void findid() {
		lv = (PullToRefreshListView) findViewById(R.id.listView1);
		add_sale=(PercentRelativeLayout) findViewById(R.id.add_sale);
		// The (true, false) proxy sets the labels for pulling down from the top, and (false, true)
		// sets them for pulling up at the bottom.
		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);// 刚开始拉的时候
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);// 最后拉的时候
		endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
	}
	/** 初始化筛选*/
	private void initTitlePupup() {
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titlePopup.addAction(new ActionItem(this, "降序", R.mipmap.s8));
		titlePopup.addAction(new ActionItem(this, "升序", R.mipmap.s5));
		titlePopup.addAction(new ActionItem(this, "时间", R.mipmap.s3));
		titlePopup.addAction(new ActionItem(this, "全部", R.mipmap.s1));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// Positions follow the order of the addAction calls above: descending, ascending,
				// date, all.
				switch (position) {
				case 0:
					signShopSort="DESC";
					refreshPullRefreshAdapter();
					break;
				case 1:// 升序
					signShopSort="ASC";
					refreshPullRefreshAdapter();
					break;
				case 2:
					// 根据日期筛选显示信息
					 String currentDate = DateUtil.getCurrentDate();
					 String sevendate = DateUtil.getSevendate(currentDate);
					 Intent intent=new Intent(getApplicationContext(), DateDetailActivity.class);
					 new Bundle();
					 Bundle bundle=new Bundle();
					 bundle.putString("start_date", sevendate);
					 bundle.putString("end_date", currentDate);
					 intent.putExtras(bundle);
					 startActivityForResult(intent, 1);
					 DateDetailActivity.datedetail=5;// 用来区分点击事件跳转到成员管理
					break;
				case 3:// 全部
					// "All" restores descending order and clears the stored date range before
					// reloading.
					signShopSort="DESC";
					SharedPreferences sp=getSharedPreferences("Sale_time", 0);
					SharedPreferences.Editor ed=sp.edit();
					ed.putString("start_date",null);
					ed.putString("end_date",null);
					ed.commit();
					refreshPullRefreshAdapter();
					break;
				default:
					break;
				}
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	/** 刷新pullrefreshView的adapter 自创建情况 开始*/
	public void refreshPullRefreshAdapter() {
		if (mHandle != null) {
			// Does nothing if mHandle is null, which is before onCreate has created it.
			mHandle.post(new Runnable() {
				@Override
				public void run() {
					SharedPreferences sp=context.getSharedPreferences("Sale_time", 0);
					String startDate=sp.getString("start_date", null);
					String endDate=sp.getString("end_date", null);
					listitems.clear();
					PageIndex=1;
					// Each reload makes a new dialog and a new manager over the same list and
					// adapter; only the latest dialog is kept in the field.
					setDialog();
					saleManListMgr=new SaleManListMgr(context, adapter, listitems,dialog);
					saleManListMgr.getSaleManListData(AgentsId,PageIndex,pagesize,signShopSort,startDate,endDate,null);
					adapter.notifyDataSetChanged();
					lv.onRefreshComplete();
				}
			});
		}
	}
	/** 刷新pullrefreshView的adapter 自创建情况 结束*/
	/** 加载动画开始 ************************************/
	private void setDialog() {
		// Inflates a spinner layout into a themed dialog, centres it, stretches it to the full
		// display width and shows it at once.
		view = context.getLayoutInflater().inflate(R.layout.av_loading,null);
		dialog = new Dialog(context, R.style.Theme_Light_Dia);
		av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display display = context.getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = display.getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}
	/** 加载动画结束  ************************************/
	/**标题布局*/
	private void titleView() {
		View title=(View) findViewById(R.id.title_layout);
		text1=(TextView) title.findViewById(R.id.title_name);
		text2=(TextView) title.findViewById(R.id.title_name2);
		text1.setText("合伙人管理");
		text2.setText("筛选");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses only the most recent dialog, because each setDialog call replaces the field.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both requests use code 1, so any RESULT_OK return, from the add screen or the date
		// screen, reloads from page 1.
		if(resultCode==RESULT_OK){
			if(requestCode==1){
				refreshPullRefreshAdapter();
			}
		}
	}
}
