/*
 * Shows a paged grid of bonus entries for one store type and region over a saved date range, and
 * opens a detail screen when one is tapped. onCreate reads the intent bundle and preferences,
 * shows a loading dialog and asks for page 1. getGuideData posts a JSON request through netutils,
 * and the reply comes back to handler as message 1. The handler turns the "data" array into maps
 * and appends them to listitems, the same list instance GuideAdapter renders. Pulling down clears
 * the list and reloads page 1. Pulling up asks for the next page only while every page so far came
 * back full.
 */
package com.example.agent.homepage.business;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.agent.homepage.redpackageadministrate.RedpackDetailActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导购员详情
 * */
public class GuideActivity extends MyBaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Both dates come from the "guideTime" preferences in initData and default to today. They go
	 * out as startDate and endDate on every request.
	 */
	private String startTime;// 开始时间
	private String endTime;// 结束时间
	/**
	 * The 1-based page last requested; pulling up advances it and pulling down resets it to 1.
	 */
	private int pageIndex;
	/**
	 * storeType comes from the intent bundle; agRegionId comes from the "address" preferences, or
	 * 0 when regionId is absent.
	 */
	private int storeType, agRegionId;
	private String title;
	
	private TextView text1;
	private TextView text2;
	
	private PullToRefreshGridView gridView;
	private GuideAdapter adapter;
	/**
	 * This is the same list object handed to GuideAdapter, so every add or clear here must be
	 * followed by adapter.notifyDataSetChanged() before the grid redraws.
	 */
	private List<Map<String, Object>> listitems;
	
	/**
	 * Built in setDialog and passed to the network call; it is dismissed after a parsed reply and
	 * in onDestroy.
	 */
	private Dialog dialog;
	private View view;
	private AVLoadingIndicatorView av;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_guide);
		// The order matters: initData must run before titleView (which needs title) and before
		// setData (which needs adapter, the dates and storeType). setData shows the dialog before
		// the first request because the dialog is handed to that request.
		initView();
		initData();
		titleView();
		setData();
		setListener();
	}
	private void setListener() {
		gridView.setOnItemClickListener(this);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// The old rows are cleared and the grid is notified before page 1 is
						// fetched, so stale rows are not shown while the reply is pending.
						listitems.clear();
						adapter.notifyDataSetChanged();
						pageIndex = 1;
						getGuideData(pageIndex, startTime, endTime);
						// The refresh header closes on a 500 ms timer, not when the reply arrives.
						gridView.postDelayed(new Runnable() {

									@Override
									public void run() {
										gridView.onRefreshComplete();
									}
								}, 500);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {

						// Page size is 10, so the list holds at least pageIndex*10 rows only when
						// every page was full. Example: with pageIndex 2 and 20 rows, 20-20=0, so
						// page 3 is requested; with 17 rows, 17-20=-3, so the "all loaded" toast
						// is shown instead.
						if (listitems.size() - pageIndex * 10 >= 0) {
							pageIndex++;
							getGuideData(pageIndex, startTime, endTime);
						} else {
							Toast.makeText(getApplicationContext(), "已加载所有数据了",
									Toast.LENGTH_LONG).show();
						}
						gridView.postDelayed(new Runnable() {

									@Override
									public void run() {
										gridView.onRefreshComplete();
									}
								}, 500);
					}
				});
	}

	/**
	 * Page 1 is requested with the dialog already showing. The reply comes back later through
	 * handler, which then notifies the adapter attached here.
	 */
	private void setData() {
		pageIndex = 1;
		setDialog();
		getGuideData(pageIndex, startTime, endTime);
		gridView.setAdapter(adapter);
	}

	private void initData() {
		listitems = new ArrayList<Map<String, Object>>();
		WindowManager wm = (WindowManager) getSystemService
				(Context.WINDOW_SERVICE);
		// The screen size in pixels lets GuideAdapter make each cell full width and 0.16 of the
		// screen height.
		int width = wm.getDefaultDisplay().getWidth(); 
		int height = wm.getDefaultDisplay().getHeight(); 
		adapter = new GuideAdapter(getApplicationContext(), listitems, height, width);
		// The launching intent must carry a "guide" bundle with "typeName" and "storeType".
		Bundle bundle = getIntent().getBundleExtra("guide");
		title = bundle.getString("typeName");
		storeType = bundle.getInt("storeType");
		Log.d("tag", "storeType" + storeType);
		agRegionId = getSharedPreferences("address", Context.MODE_PRIVATE).getInt("regionId", 0);
		String defaultEndTime = DateUtil.getCurrentDate();
		String defaultStartTime = DateUtil.getCurrentDate();
		SharedPreferences sp = getSharedPreferences("guideTime",
				Context.MODE_PRIVATE);
		// When neither date is saved, both default to the current date, so the range covers a
		// single day.
		startTime = sp.getString("startTime", defaultStartTime);
		endTime = sp.getString("endTime", defaultEndTime);
	}

	private void initView() {
		gridView = (PullToRefreshGridView) findViewById(R.id.listView1);
		// (true, false) selects the pull-down header and (false, true) the pull-up footer, so each
		// gets its own labels.
		ILoadingLayout startLabels = gridView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示
		ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");
		endLabels.setRefreshingLabel("正在玩命加载中...");
		endLabels.setReleaseLabel("放开以刷新");
	}

	/**
	 * Only message 1, the code passed in getGuideData, is handled. The reply must carry "result"
	 * and "message", and result 1 means success.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String result = (String) msg.obj;
				if (result != null) {
					JSONObject object = null;
					try {
						object = new JSONObject(result);
						int code = object.getInt("result");
						String message = object.getString("message");
						if (code == 1) {
							// org.json's getString returns "null" for a JSON null, so this
							// separates a null "data" (the server message is toasted) from an
							// array.
							if (!object.getString("data").equals("null")) {
								JSONArray array = object.getJSONArray("data");
								if (array.length() == 0) {
									gridView.setEmptyView(getLayoutInflater().inflate(
																	R.layout.empty_view,
																	null));
								}
								for (int i = 0; i < array.length(); i++) {
									// These keys are what GuideAdapter and onItemClick read. Note
									// that "ReceiveNum" holds useRedbagCount and "UsingNum" holds
									// surplus. A missing field throws JSONException mid-loop: rows
									// parsed so far stay in listitems, but the dismiss and notify
									// below are skipped.
									Map<String, Object> map = new HashMap<String, Object>();
									String imgURL = array.getJSONObject(i)
											.getString("imageUrl");
									String name = array.getJSONObject(i)
											.getString("bounsName");
									Double account = array.getJSONObject(i)
											.getDouble("account");
									int putNum = array.getJSONObject(i).getInt(
											"putNum");
									int surplus = array.getJSONObject(i).getInt(
											"surplus");
									int useRedbagCount = array.getJSONObject(i)
											.getInt("useRedbagCount");
									int bonusState = array.getJSONObject(i)
											.getInt("bonusState");
									int bonusId = array.getJSONObject(i).getInt(
											"bonusId");
									int bonusTypeId = array.getJSONObject(i)
											.getInt("bonusTypeId");
									map.put("ImgURL", imgURL);
									map.put("BounsName", name);
									map.put("Account", account);
									map.put("putNum", putNum);
									map.put("ReceiveNum", useRedbagCount);
									map.put("UsingNum", surplus);
									map.put("BonusState", bonusState);
									map.put("BonusId", bonusId);
									map.put("BonusTypeId", bonusTypeId);
									listitems.add(map);
								}
							} else {
								Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
							}
						} else {
							gridView.setEmptyView(getLayoutInflater().inflate(
											R.layout.empty_view, null));
						}
						if (dialog != null) {
							dialog.dismiss();
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * pageSize 10 must match the 10 used in onPullUpToRefresh. Each reply arrives in handler as
	 * message 1.
	 */
	private void getGuideData(int pageIndex, String startTime, String endTime) {
		JSONObject object = new JSONObject();
		try {
			object.put("agRegionId", agRegionId);
			object.put("storeType", storeType);
			object.put("pageIndex", pageIndex);
			object.put("startDate", startTime);
			object.put("endDate", endTime);
			object.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.JSZNCKGD, object,
				handler, 1, dialog, getApplication());
	}

	/**
	 * Any view with id image_back routed here closes the screen.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}

	/**
	 * Builds a new full-width, centred dialog with a spinning indicator in #eb5e5e and shows it at
	 * once. It is called only from setData.
	 */
	private void setDialog() {
		view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display display = getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes();
		params.width = display.getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	/**
	 * Shows title, taken from the bundle's "typeName", and hides the second title line.
	 */
	private void titleView() {
		View titleView = findViewById(R.id.title_layout);
		text1 = (TextView) titleView.findViewById(R.id.title_name);
		text2 = (TextView) titleView.findViewById(R.id.title_name2);
		text1.setText(title);
		text2.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A dialog still showing when its activity is destroyed leaks its window, so it is
		// dismissed here.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The detail screen gets "num" from "ReceiveNum" (the useRedbagCount value), even though
		// the local variable is named UsingNum.
		int bouns_Id = (Integer) listitems.get(position).get("BonusId");
		int UsingNum = (Integer) listitems.get(position).get("ReceiveNum");
		Intent intent = new Intent(getApplicationContext(),RedpackDetailActivity.class);
		Bundle intent_bundle = new Bundle();
		intent_bundle.putInt("state", 10);
		intent_bundle.putString("tag", "in");
		intent_bundle.putInt("num", UsingNum);
		intent_bundle.putInt("BonusId", bouns_Id);
		intent.putExtras(intent_bundle);
		startActivity(intent);
	}
}
