/*
 * Shows a pull-to-refresh list of merchants for SettledState 3, ten rows per page, with a
 * merchant-count label above it. onCreateView runs setData once. setData reads the location from
 * the fragment arguments and the region id from preferences, then requests the count through this
 * class's handler. It also hands the shared listitems list, the adapter and a loading dialog to
 * StayinMgr, which fills the list. Pulling down, or returning RESULT_OK from the detail screen,
 * clears the list and reloads page 1 and the count; pulling up asks StayinMgr for the next page.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StayinFragment extends Fragment implements AdapterView.OnItemClickListener {

	public PullToRefreshListView lv;
	public List<Map<String, Object>> listitems;
	public StayinAdapter adapter;
	/**
	 * Rows requested per page; PageIndex counts pages starting from 1.
	 */
	public int pagesize = 10;
	public Handler mHand;
	public int AgentsId;
	/**
	 * Sent with both the list and count requests, and passed on to the detail screen.
	 */
	public int SettledState = 3;
	/**
	 * Latitude and longitude sent with each list request; they stay 0.0 when no location argument
	 * was given.
	 */
	private double locaLin, locaLat;
	private View view;
	View rootView;
	private Dialog dialog;
	private AVLoadingIndicatorView loadingIndicator;
	public StayinMgr stayinMgr;
	public TextView tv_num;
	private int screenWidth, screenHeight;
	/**
	 * 按距离排序
	 */
	private int distanceSort;

	/**
	 * Assigned in setData before the first getYiRuZhuData call, which reads preferences through
	 * it.
	 */
	public Context context;
	public int PageIndex;

	public StayinFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.stayin_main, parent, false);
		// findid must run first, because the empty view, the click listener and setData all use
		// lv.
		findid();
		lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
		method();
		setData();
		return rootView;
	}

	private void findid() {
		lv = (PullToRefreshListView) rootView.findViewById(R.id.listView1);
		tv_num = (TextView) rootView.findViewById(R.id.tv_num);
		// 设置下拉刷新属性
		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时显示的文本
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示
		// 设置上拉刷新属性
		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");
		endLabels.setRefreshingLabel("正在玩命加载中...");
		endLabels.setReleaseLabel("放开以刷新");
	}

	private void method() {
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is treated as a non-data row, so list position n maps to listitems index n-1.
		if (position != 0) {
			position -= 1;
			String MerchantId = (String) listitems.get(position).get("MerchantId");
			Bundle bundle = new Bundle();
			bundle.putString("MerchantId", MerchantId);
			bundle.putBoolean("tag", false);
			bundle.putInt("SettledState", SettledState);
			bundle.putInt("flag", 5);
			Intent intent = new Intent(getActivity(), MerchantdetailsActivity.class);
			intent.putExtras(bundle);
			// Request code 1 is the one onActivityResult matches to trigger a reload.
			startActivityForResult(intent, 1);
		}
	}

	// 刷新界面首页逻辑
	public void refreshPullRefreshAdapter() {
		// mHand is created only in setData, so a call before that does nothing.
		if (mHand != null) {
			mHand.post(new Runnable() {

				@Override
				public void run() {
					//刷新界面获得按距离排序标志
					distanceSort = ((Merchantadministrate_Activity) getActivity()).getDistanceSort();
					// StayinMgr only appends rows, so the list is emptied before page 1 is fetched
					// again.
					listitems.clear();
					adapter.notifyDataSetChanged();
					PageIndex = 1;
					stayinMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize,
							Merchantadministrate_Activity.SalamanId, locaLat, locaLin, distanceSort, null);
					//加入入驻数量
					getYiRuZhuData(AgentsId, SettledState);

					lv.onRefreshComplete();// 一定要加
				}
			});
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}




	//获取入驻商户数量
	public void getYiRuZhuData(int AgentsId, int SettledState) {
		int SalamnId = Merchantadministrate_Activity.SalamanId;
		// Filters come from three preference files; missing values fall back to null dates,
		// category 0 and an empty name.
		SharedPreferences sp = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		String lessTime = sp.getString("start_date", null);
		String overTime = sp.getString("end_date", null);
		SharedPreferences sp2 = context.getSharedPreferences("type", Context.MODE_PRIVATE);
		int storeSort = sp2.getInt("storeSort", 0);
		int storeSortSmall = sp2.getInt("storeSortSmall", 0);
		SharedPreferences sp3 = context.getSharedPreferences("stay", Context.MODE_PRIVATE);
		String storeName = sp3.getString("storeName", "");
		JSONObject data = new JSONObject();
		try {
			data.put("agentRegionId", AgentsId);
			data.put("settledState", SettledState);
			data.put("salemanId", SalamnId);
			data.put("storeSort", storeSort);
			data.put("storeSortSmall", storeSortSmall);
			data.put("salemanId", SalamnId);
			data.put("storeName", storeName);
			// The date pair is added only when an end date is stored.
			if (overTime != null) {
				data.put("lessTime", overTime);
				data.put("overTime", lessTime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply arrives on the handler below with what = 1.
		netutils.getInstance().postToServer(HttpUrlConstant.AGENTSRUZHU_NUM, data, handler, 1);
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String json = (String) msg.obj;
				if (json != null) {
					try {
						JSONObject jsonObj = new JSONObject(json);
						int result = jsonObj.getInt("result");
						// The label changes only when result is 1; any other result leaves the
						// previous text in place.
						if (result == 1) {
							String yuRuZhu = jsonObj.getString("data");
							tv_num.setText("目前入驻商户数:" + yuRuZhu);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}

	};

	/**
	 * Builds a full-width loading dialog and shows it at once; StayinMgr's handler dismisses it
	 * when the list reply comes back.
	 */
	private void setDialog() {
		view = getActivity().getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(getActivity(), R.style.Theme_Light_Dia);
		loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		loadingIndicator.setIndicator(new BallSpinFadeLoaderIndicator());
		loadingIndicator.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		//设置加载框全屏
		Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的布局
		p.width = d.getWidth(); // 宽度设置为屏幕
		dialog.getWindow().setAttributes(p);
		dialog.show();
	}
	

	// 开始加载
	public void setData() {
		// 从activity获取传值
		if (isAdded()) {
			// If no location is passed, latitude and longitude keep their defaults of 0.0.
			Location locapoint = getArguments().getParcelable("location");
			if (locapoint != null) {
				locaLat = locapoint.getLatitude();
				locaLin = locapoint.getLongitude();
			}
		}
		PageIndex = 1;
		context=getActivity();
		mHand = new Handler(getActivity().getMainLooper());

		SharedPreferences share = getActivity().getSharedPreferences("address", Context.MODE_PRIVATE);
		// The region id defaults to 0 when none is stored.
		AgentsId = share.getInt("regionId", 0);
		//加入入驻数量
		getYiRuZhuData(AgentsId, SettledState);

		// The dialog must exist before StayinMgr is built, because the manager keeps this
		// reference.
		setDialog();

		// The adapter and StayinMgr share this single list instance, so the fragment can clear it
		// and the manager can append to it.
		listitems = new ArrayList<Map<String, Object>>();
		Display display = ((WindowManager) getActivity().getSystemService("window")).getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		adapter = new StayinAdapter(listitems, getActivity(), screenWidth, screenHeight);
		stayinMgr = new StayinMgr(getActivity(), adapter, listitems, dialog);

		stayinMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize, Merchantadministrate_Activity.SalamanId,
				locaLat, locaLin, distanceSort, null);

		// 设置适配器
		lv.setAdapter(adapter);
		// 接口回调 监听下拉刷新，上拉加载
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// 刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets to page 1 and uses the distanceSort last read from the activity.
				listitems.clear();
				adapter.notifyDataSetChanged();
				PageIndex = 1;
				stayinMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize,
						Merchantadministrate_Activity.SalamanId, locaLat, locaLin, distanceSort, null);
				//加入入驻数量
				getYiRuZhuData(AgentsId, SettledState);
				// 加载完后调用onRefreshComplete方法，停止加载
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// StayinMgr.sum is the size of the last page received: with 10 rows, 10/10 = 1 and
				// the next page is requested; with 7 rows, 7/10 = 0 and the toast is shown
				// instead.
				if (StayinMgr.sum / 10 > 0) {
					PageIndex += 1;
					stayinMgr.getRuZhuData(AgentsId, SettledState, PageIndex, pagesize,
							Merchantadministrate_Activity.SalamanId, locaLat, locaLin, distanceSort, null);
				} else {
					Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG).show();
				}
				// 停止刷新
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses the loading dialog if it is still open when the fragment goes away.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the detail screen reloads the list.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case 1:
				refreshPullRefreshAdapter();
				break;
			}
		}
	}

}
