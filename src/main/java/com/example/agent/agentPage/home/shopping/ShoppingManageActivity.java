/*
 * Shows a paged, pull-to-refresh list of group-buy products for the agent's region, which is read
 * from shared preferences. onCreate builds the views, sets up the row list and adapter, shows a
 * loading dialog and posts the first page request. The reply reaches `handler`, which turns each
 * JSON item into a map, appends it to the list and refreshes the adapter. Pulling down reloads
 * from page 1, and pulling up asks for the next page while the last page came back full. Tapping a
 * row opens the detail screen, and an OK result from it reloads from page 1.
 */
package com.example.agent.agentPage.home.shopping;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.salesman.waitDo.ShopAdapter;
import com.example.salesman.waitDo.ShopDetailActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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

public class ShoppingManageActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Region id from the "address" preferences (0 when absent), sent as agRegionId in every
	 * request.
	 */
	private int agentRegionId;
	private PullToRefreshListView shopping_list;
	private ShopAdapter adapter;
	/**
	 * Each instance of this screen has its own dialog.
	 */
	private Dialog dia;
	int totle;
	/**
	 * Bound to the main looper; refreshPullRefreshAdapter posts its reload through it.
	 */
	public Handler mHandle;
	/**
	 * Row data for the adapter, which is built with this list; every change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list;
	/**
	 * One-based page number of the latest request; a failed reply rolls it back by one when above
	 * 1.
	 */
	private int pageIndex = 1;
	/**
	 * Used only in the end-of-data check; jsonData sends a literal 10, so both must change
	 * together.
	 */
	private int pagesize = 10;

	/**
	 * initData must run before setData, because setData needs the adapter and region id, and
	 * initView must run before setListener, which uses shopping_list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_manage);
		initView();
		titleView();
		initData();
		setData();
		setListener();
	}


	
	private void setListener() {
		shopping_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first keeps the fresh page 1 from being appended after the old rows.
				list.clear();
				adapter.notifyDataSetChanged();
				pageIndex = 1;
				jsonData(agentRegionId, pageIndex);
				// Ends the refresh indicator after 500 ms, whether or not the reply has arrived
				// yet.
				shopping_list.postDelayed(new Runnable() {

					@Override
					public void run() {
						shopping_list.onRefreshComplete();

					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// After page 1 returns 10 rows, 10 - 1*10 = 0, so page 2 is requested. If page 2
				// returns 7 rows, 17 - 2*10 < 0 and the toast is shown instead. A second pull
				// before page 2 arrives also sees 10 - 20 < 0.
				if (list.size() - pageIndex * pagesize >= 0) {
					pageIndex++;
					jsonData(agentRegionId, pageIndex);
				} else {
					Toast.makeText(ShoppingManageActivity.this, "已加载所有数据了", Toast.LENGTH_SHORT).show();
				}

				shopping_list.postDelayed(new Runnable() {

					@Override
					public void run() {
						shopping_list.onRefreshComplete();
					}
				}, 500);
			}
		});
		shopping_list.setOnItemClickListener(this);
	}

	/**
	 * The dialog is created and shown before the first request, so the reply handler can dismiss
	 * it.
	 */
	private void setData() {
		setDialog2();
		jsonData(agentRegionId, pageIndex);
		shopping_list.setAdapter(adapter);
	}

	private void initData() {
		totle = 1;
		list = new ArrayList<Map<String, Object>>();
		mHandle = new Handler(getMainLooper());
		adapter = new ShopAdapter(list, this, 2);
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences sp = getSharedPreferences("address", 0);
		agentRegionId = sp.getInt("regionId", 0);
	}

	private void initView() {
		shopping_list  = (PullToRefreshListView) findViewById(R.id.shopping_list);
		shopping_list.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
		// (true, false) selects the pull-down header labels, and (false, true) below selects the
		// pull-up footer labels.
		ILoadingLayout startLabels = shopping_list.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");
		startLabels.setRefreshingLabel("正在玩命加载中...");
		startLabels.setReleaseLabel("放开以刷新");
		ILoadingLayout endLabels = shopping_list.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");
		endLabels.setRefreshingLabel("正在玩命加载中...");
		endLabels.setReleaseLabel("放开以刷新");
	}

	private void  titleView(){
		View layout = findViewById(R.id.title_layout);
		TextView title_name = (TextView) layout.findViewById(R.id.title_name);
		TextView title_name2 = (TextView) layout.findViewById(R.id.title_name2);
		ImageView image_back = (ImageView) layout.findViewById(R.id.image_back);
		title_name.setText("团购管理");
		title_name2.setVisibility(View.GONE);
		image_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Re-reads the region id and restarts from page 1. The detail screen's OK result triggers
	 * this.
	 */
	public void refreshPullRefreshAdapter() {
		if (mHandle != null) {
			mHandle.post(new Runnable() {

				public void run() {
					SharedPreferences sp = getSharedPreferences("address", 0);
					agentRegionId = sp.getInt("regionId", 0);
					list.clear();
					pageIndex = 1;
					jsonData(agentRegionId, pageIndex);
					adapter.notifyDataSetChanged();
					shopping_list.onRefreshComplete();
				}
			});
		}
	}

	/**
	 * Receives the network reply. What 1 carries the JSON string, and what -1 carries a message to
	 * show.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String result = (String) msg.obj;
				dia.dismiss();
				if (result != null) {
					try {
						JSONObject obj = new JSONObject(result);
						// A missing "data" key or item field throws and is caught below. Items
						// parsed before the failure stay in the list, and rows are appended, so
						// pages accumulate.
						JSONArray array = obj.getJSONArray("data");
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject temp = array.getJSONObject(i);
								String proName = temp.getString("proName");
								String createDate = temp.getString("createDate");
								String realMoney = temp.getString("realMoney");
								String money = temp.getString("money");
								String proPicSmall = temp.getString("proPicSmall");
								String storeName = temp.getString("storeName");
								int productId = temp.getInt("productId");
								int status = temp.getInt("status");
								map.put("proName", proName);
								map.put("createDate", createDate);
								map.put("realMoney", realMoney);
								map.put("money", money);
								map.put("proPicSmall", proPicSmall);
								map.put("productId", productId);
								map.put("status", status);
								map.put("storeName", storeName);
								list.add(map);
							}
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case -1:
				// Undoes the increment from the failed pull-up, so the next pull retries the same
				// page.
				if (pageIndex > 1) {
					pageIndex--;
				}
				if (dia != null) {
					dia.dismiss();
				}
				String str = (String) msg.obj;
				CommonUtils.showToast(ShoppingManageActivity.this, str);
				break;
			}
		};
	};

	/**
	 * Builds the body {agRegionId, pageIndex, pageSize} and posts it, asking for the reply on
	 * `handler` with code 1.
	 */
	private void jsonData(int regionId, int index) {
		JSONObject param = new JSONObject();
		try {
			param.put("agRegionId", regionId);
			param.put("pageIndex", index);
			param.put("pageSize", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.AGENTALLSHOP, param, handler, 1);
	}

	/**
	 * The loading dialog spans the full display width and is shown at once.
	 */
	private void setDialog2() {
		View v = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) v.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		Window dialogWindow = dia.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dia.setContentView(v);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dia.getWindow().getAttributes();
		p.width = (int) display.getWidth();
		dia.getWindow().setAttributes(p);
		dia.show();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a still-visible dialog from outliving the activity's window.
		if (dia != null) {
			dia.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the list header added by the pull-to-refresh view, so data rows map to
		// list index position - 1.
		if (position == 0)
			return;
		// 跳转到详情页
		Intent intent = new Intent(this, ShopDetailActivity.class);
		Bundle bundle = new Bundle();
		// The productId and tag 3 go inside the "shopDetail" bundle, while status is a separate
		// extra.
		bundle.putInt("productId", (Integer) list.get(position-1).get("productId"));
		bundle.putInt("tag", 3);
		intent.putExtra("shopDetail", bundle);
		intent.putExtra("status", (Integer) list.get(position-1).get("status"));
		// Request code 1 is the code onActivityResult checks before reloading.
		startActivityForResult(intent, 1);
	
	}
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK&&requestCode==1) {
			refreshPullRefreshAdapter();
		}
	}
}
