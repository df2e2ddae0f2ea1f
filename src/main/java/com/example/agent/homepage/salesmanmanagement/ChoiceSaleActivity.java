/*
 * Shows a pull-to-refresh list of partners for the agent region stored in preferences, requesting
 * pages of 10 rows filtered by the salemanId passed in the launching intent. onCreate builds the
 * views, reads state, creates the adapter and fires the first request under a loading dialog, then
 * wires the refresh listeners. Each response arrives on handler, which appends rows to listitems,
 * the list shared with SaleChoiceAdapter, and notifies the adapter. Pulling down clears the list
 * and restarts at page 1; pulling up asks for the next page only while the earlier pages came back
 * full.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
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

public class ChoiceSaleActivity extends MyBaseActivity {
	private PullToRefreshListView list_choice;
	/**
	 * Backing rows shared with the adapter; only handler adds to it and only a pull-down clears
	 * it.
	 */
	private List<Map<String, Object>> listitems;
	private SaleChoiceAdapter adapter;
	private TextView text1, text2;
	private String salemanId;
	private Dialog dialog;
	private View view;
	private AVLoadingIndicatorView av;
	/**
	 * pageIndex is the last page requested, starting at 1; agentId comes from preferences and is 0
	 * if unset.
	 */
	private int pageIndex, agentId;
	public ChoiceSaleActivity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_sale);
		// initData must run before setData, since the adapter is built from listitems, agentId and
		// salemanId; listeners come last because they use the adapter.
		initView();
		initData();
		setData();
		setListener();
	}

	private void setListener() {
		list_choice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the reload keeps page 1 from being appended to the old rows.
				listitems.clear();
				adapter.notifyDataSetChanged();
				pageIndex = 1;
				getSaleManListData(agentId, salemanId, pageIndex, 10);
				// The refresh spinner is closed after 500 ms whether or not the response has
				// arrived.
				list_choice.postDelayed(new Runnable() {
					@Override
					public void run() {
						list_choice.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Another page is requested when every page so far was full. With page 1 holding
				// 10 rows, 10-10=0, so page 2 is requested; with 7 rows, 7-10=-3 and the
				// all-loaded toast shows instead.
				if (listitems.size() - pageIndex * 10 >= 0) {
					pageIndex++;
					getSaleManListData(agentId,salemanId, pageIndex, 10);
				} else {
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(getApplicationContext(), "已加载所有数据了", 0).show();
				}
				list_choice.postDelayed(new Runnable() {
					@Override
					public void run() {
						list_choice.onRefreshComplete();
					}
				}, 500);
			}
		});
	}

	private void initView() {
		list_choice = (PullToRefreshListView) findViewById(R.id.list_choice);
		list_choice.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
		// The proxy from (true,false) changes only the pull-down header labels; (false,true) below
		// changes only the pull-up footer.
		ILoadingLayout startLabels = list_choice.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下拉达到一定距离时，显示的提示
		ILoadingLayout endLabels = list_choice.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
		titleView();
	}

	private void initData() {
		context=this;
		// The launching intent must carry extras containing salemanId, because getExtras() is
		// dereferenced directly.
		salemanId = getIntent().getExtras().getString("salemanId");
		listitems = new ArrayList<>();
		pageIndex = 1;
		SharedPreferences pref = getSharedPreferences("address", MODE_PRIVATE);
		agentId = pref.getInt("regionId", 0);
	}

	private void setData() {
		setMyAdapter();
	}

	private void titleView() {
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("选择合伙人");
		text2.setVisibility(View.GONE);

	}

	private void setMyAdapter() {
		// The adapter holds the same list instance, so rows appended in handler reach it after
		// notifyDataSetChanged.
		adapter = new SaleChoiceAdapter(listitems, ChoiceSaleActivity.this,agentId,salemanId);
		// The first request goes out under a freshly shown loading dialog; later page requests
		// pass this same dialog field without creating a new one.
		setDialog();
		getSaleManListData(agentId, salemanId,  pageIndex, 10);
		list_choice.setAdapter(adapter);
	}

	/**
	 * Builds the page request; a JSONException while filling the body is only printed, and the
	 * post still goes out.
	 */
	public void getSaleManListData(int agentId, String salemanId, int pageIndex, int pageSize) {
		JSONObject body = new JSONObject();
		try {
			body.put("agentRegionId", agentId);
			body.put("salemanId", salemanId);
			body.put("pagesize", pageSize);
			body.put("pageIndex", pageIndex);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		netutils.getInstance().postToDialog(HttpUrlConstant.SLAECHOIESLIST, body, handler, 1, dialog,
				getApplicationContext());

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 matches the what passed to postToDialog; the dialog is dismissed even when
			// the body is null.
			if (msg.what == 1) {
				String jsonArray = (String) msg.obj;
				dialog.dismiss();
				if (jsonArray != null) {
					try {
						JSONObject json = new JSONObject(jsonArray);
						int r = json.getInt("result");
						// Only result 1 appends rows; other results and parse errors leave the
						// list unchanged.
						if (r == 1) {
							JSONArray array = json.getJSONArray("data");
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								String name = array.getJSONObject(i).getString("salemanName");
								String phone = array.getJSONObject(i).getString("salePhone");
								int id = array.getJSONObject(i).getInt("salemanId");
								double proportion = array.getJSONObject(i).getDouble("radio");
								String card = array.getJSONObject(i).getString("cardNo");
								// Each row is copied into a map under these keys, whose spellings
								// differ from the JSON field names.
								map.put("SalamanName", name);
								map.put("SalamanPhone", phone);
								map.put("SalamanCard", card);
								map.put("SalamanId", id);
								map.put("SalamanProportion", proportion);
								listitems.add(map);
							}
							// One notification is sent after the whole page has been appended.
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		};
	};

	private void setDialog() {
		view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display dis = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = dis.getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a still-open loading dialog so it does not outlive the activity window.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
