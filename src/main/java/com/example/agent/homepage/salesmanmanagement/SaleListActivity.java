/*
 * Shows the agent's partners as a paged pull-to-refresh list and lets the user pick one, or all of
 * them, and returns that choice to the calling screen. The activity, its SaleListAdapter and a
 * SaleManListMgr share one listitems list. The manager appends each fetched page to that list and
 * notifies the adapter, while the activity only clears the list and chooses which page to ask for.
 * Each request reads an optional date range from the "Sale_time" preferences. onCreate clears that
 * range, so the first load is unfiltered.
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
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.merchantadministrate.Merchantadministrate_Activity;
import com.example.agent.homepage.merchantadministrate.TitlePopup;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SaleListActivity extends MyBaseActivity{


	/**
	 * Shared by reference with the adapter and the manager, so clearing it here also empties the
	 * rows on screen.
	 */
	public List<Map<String, Object>> listitems;
	public SaleListAdapter adapter;
	public PullToRefreshListView lv;
	/**
	 * PageIndex is the last page requested, starting at 1. The request itself always asks for 10
	 * rows.
	 */
	public int PageIndex=1, pagesize=10;
	private int tag;
	private TextView text1, text2;
	private SharedPreferences sp;
	private TitlePopup titlePopup;
	public  SaleListActivity context;
	public int AgentsId;
	private Dialog dialog;
	private View view;
	private AVLoadingIndicatorView av;
	/**
	 * Sort order passed through to the server on every request; it is fixed to "DESC" in onCreate.
	 */
	public String signShopSort;
	public SaleManListMgr saleManListMgr;
	private String startDate,endDate;
	public Handler mHandle;
	private PercentRelativeLayout add_sale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_list);

		// Bound to the main looper so refreshPullRefreshAdapter can be called from any thread and
		// still touch the views on the UI thread.
		mHandle = new Handler(getApplicationContext().getMainLooper());

		findid();
		titleView();

		// Must be assigned before setMyAdapter, because setDialog and the manager both use this
		// field.
		context = this;
		signShopSort="DESC";

		lv.setEmptyView( getLayoutInflater().inflate(R.layout.empty_view, null));

		SharedPreferences sharedPreferences = getSharedPreferences("address", MODE_PRIVATE);
		// Region id saved in the "address" preferences; it is 0 when none was saved.
		AgentsId = sharedPreferences.getInt("regionId", 0);
		
		// Clears any stored date range so that later pulls read null dates until another part of
		// the app writes new ones.
		sp = getSharedPreferences("Sale_time", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("start_date", null);
		editor.putString("end_date", null);
		editor.commit();
		text2.setText("全部");

		PageIndex = 1;
		setMyAdapter();

		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//下拉
				//刷新
				SharedPreferences preferences = getSharedPreferences("Sale_time", 0);
				startDate = preferences.getString("start_date", null);
				endDate = preferences.getString("end_date", null);

				// A pull-down starts over: the rows are dropped and page 1 is fetched with the
				// current date range.
				listitems.clear();
				adapter.notifyDataSetChanged();
				PageIndex = 1;
				saleManListMgr.getSaleManListData(AgentsId, PageIndex, pagesize, signShopSort, startDate, endDate, null);
				// The refresh header closes after a fixed 500 ms, not when the response arrives.
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//上拉
				//加载更多

				SharedPreferences preferences = getSharedPreferences("Sale_time", 0);
				startDate = preferences.getString("start_date", null);
				endDate = preferences.getString("end_date", null);

				// Another page is asked for only while every page so far came back full. For
				// example, with PageIndex 1 and 10 rows, 10 - 10 = 0, so page 2 is fetched. With 7
				// rows the result is negative, and the "all loaded" toast is shown instead.
				if(listitems.size()-PageIndex*10>=0){
					PageIndex++;
					saleManListMgr.getSaleManListData(AgentsId, PageIndex, pagesize, signShopSort, startDate, endDate, null);
				}else{
					Toast.makeText(getApplicationContext(), "已加载所有数据了", Toast.LENGTH_LONG).show();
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

	/**
	 * Creates the list, the adapter and the manager in this order so that all three hold the same
	 * list, then starts the first page request. The screen's height and width are passed to the
	 * adapter to size the rows.
	 */
	private void setMyAdapter() {
		// listview 适配器
		WindowManager manager=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int w=manager.getDefaultDisplay().getWidth();
		int h=manager.getDefaultDisplay().getHeight();
		listitems = new ArrayList<Map<String,Object>>();
		adapter = new SaleListAdapter(listitems, SaleListActivity.this, h, w , tag);
		// The loading dialog must exist before the manager is built, because the manager dismisses
		// it when the response is handled.
		setDialog();
		//查询合伙人列表
		saleManListMgr = new SaleManListMgr(context,adapter,listitems,dialog);
		saleManListMgr.getSaleManListData(AgentsId, PageIndex, pagesize, signShopSort, null, null, null);
		//列表配置
		lv.setAdapter(adapter);
	}

	private void findid() {
		lv = (PullToRefreshListView) findViewById(R.id.listView1);
		add_sale = (PercentRelativeLayout) findViewById(R.id.add_sale);

		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * The back arrow closes the screen. Tapping the "全部" title returns id 0 with the name "全部合伙人"
	 * and also sets the static SalamanId to 0.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_back:
				finish();
				break;
			case R.id.title_name2:
				Merchantadministrate_Activity.SalamanId=0;
				Intent intent = new Intent();
				intent.putExtra("salamanId", 0);
				intent.putExtra("salemanName", "全部合伙人");
				context.setResult(RESULT_OK, intent);
				finish();
                break;
		}
	}

	/**
	 * Reloads page 1 with the stored date range on the main thread. It shows a new loading dialog
	 * and builds a new manager tied to that dialog.
	 */
	public void refreshPullRefreshAdapter() {

		if (mHandle != null) {
			mHandle.post(new Runnable() {

				@Override
				public void run() {
					SharedPreferences preferences = context.getSharedPreferences("Sale_time", 0);
					String start_date = preferences.getString("start_date", null);
					String end_date = preferences.getString("end_date", null);

					listitems.clear();
					PageIndex = 1;
					setDialog();
					saleManListMgr = new SaleManListMgr(context,adapter,listitems,dialog);
					saleManListMgr.getSaleManListData(AgentsId, PageIndex, pagesize, signShopSort, start_date, end_date, null);
					adapter.notifyDataSetChanged();
					lv.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * Builds and shows a full-width loading dialog. Each call replaces the dialog field, so
	 * onDestroy can dismiss only the latest one.
	 */
	private void setDialog() {
		view = context.getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(context, R.style.Theme_Light_Dia);
		av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);

		// 得到属性
		Display wm = context.getWindowManager().getDefaultDisplay();
		// Only the width is changed, to the full display width; the height keeps the dialog's own
		// value.
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();// 获取对话框当前的参数
		int width = wm.getWidth();
		p.width = width;

		// 设置属性
		dialog.getWindow().setAttributes(p);
		// 显示
		dialog.show();
	}

	/*
	 * 标题栏
	 */
	private void titleView() {

		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("合伙人管理");
		text2.setText("全部");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so it is not left attached to a destroyed activity.
		if(dialog!=null){
			dialog.dismiss();
		}
		
	}
}
