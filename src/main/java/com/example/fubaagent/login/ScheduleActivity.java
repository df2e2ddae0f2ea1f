/*
 * Shows a paged list of bill records with pull-to-refresh, loading pages of 10 by POST through
 * Volley. The intent extra "flag" picks the mode: 1 queries a saleman's money records by saved
 * saleman id, any other value queries region details by saved region id. Each mode reads different
 * JSON field names into the same model. onCreate must build the views and adapter before the first
 * request. Each response appends to the list shared with the adapter. The current page number is
 * the single state that the refresh listeners and the error callback all update.
 */
package com.example.fubaagent.login;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.model.ModelZhangdan;
import com.example.model.MyAdapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleActivity extends MyFragActivity {
	
	/**
	 * Pull-to-refresh list; its start and end loading labels and empty view are set up in
	 * initView.
	 */
	private PullToRefreshListView gridView; 
	private TextView text1, text2;

	/**
	 * Adapter is built over the same list object as datas, so changes to datas show after
	 * notifyDataSetChanged.
	 */
	private MyAdapter adapter;

	private List<ModelZhangdan.Data> datas;

	/**
	 * Current 1-based page index: reset to 1 on pull-down, raised on pull-up, lowered again when
	 * that page's request fails.
	 */
	private int totle;

	/**
	 * Loading dialog created and shown only before the first request; response and error callbacks
	 * dismiss it.
	 */
	private Dialog dia;

	private int userid;

	private int salemanId;

	/**
	 * 1 selects saleman mode; read once from the intent in initData.
	 */
	private int flag;

	/**
	 * Created lazily on the first request and reused for later pages; stopped in onDestroy.
	 */
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);

		// The order matters: setDatas needs the adapter and ids from initData, and setListener
		// needs the adapter set up.
		initView();
		titleView();
		initData();
		setDatas();
		setListener();
	}

	private void initData() {
		flag = getIntent().getIntExtra("flag", 0);
		
		datas = new ArrayList<ModelZhangdan.Data>();
		adapter = new MyAdapter(datas, this, flag);
		
		// Only the id for the current mode is loaded; the other id stays 0 and is never sent.
		if(flag == 1){
			SharedPreferences sp = getSharedPreferences("loginSaleman", 0);
			salemanId = sp.getInt("SalamanId", 0);
		}else{
			SharedPreferences share = getSharedPreferences("address", 0);
			userid = share.getInt("regionId", 0);
		}
		
	}

	private void initView() {
		gridView = (PullToRefreshListView) findViewById(R.id.listView_shouyi);
		
		ILoadingLayout startLabels = gridView.getLoadingLayoutProxy(true, false);  
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示    
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时    
		startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示
		
	
		
		ILoadingLayout endLabels = gridView.getLoadingLayoutProxy(false, true);    
		endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示    
		endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时    
		endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
		
		gridView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));  
		
	}

	private void setDatas() {
		totle = 1;
		setDialog2();
		// In saleman mode the userid argument is ignored, because the request body uses salemanId.
		getJSONByVolley(totle,userid);

		gridView.setAdapter(adapter);

	}

	private void setListener() {
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1, so old rows are cleared before the new page is
				// appended.
				datas.clear();
				adapter.notifyDataSetChanged();
				totle = 1;
				getJSONByVolley(totle,userid);
				// The refresh indicator is closed after 500 ms no matter whether the request has
				// answered yet.
				gridView.postDelayed(new Runnable() {
					public void run() {
						gridView.onRefreshComplete();
					}
				}, 500);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// 当前页已满时才加载下一页
				if (datas.size() - 10 * totle >= 0) {
					totle++;
					System.out.println("当前页=="+totle);
					getJSONByVolley(totle,userid);
				} else {
					// Duration value 1 equals Toast.LENGTH_LONG.
					Toast.makeText(getApplicationContext(), "已加载所有数据了", 1).show();
				}
				gridView.postDelayed(new Runnable() {
					public void run() {
						gridView.onRefreshComplete();
					}
				}, 500);
			}

		});
		
	}

	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.image_back:
				finish();
				break;
			}
		}
	}

	/**
	 * The totle parameter hides the field of the same name, so callbacks use the page number this
	 * request was made for.
	 */
	private void getJSONByVolley(final int totle,int userid) {
		JSONObject obj = new JSONObject();
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(ScheduleActivity.this);
		}
		RequestQueue request = requestQueue;

		try {
			JSONObject object = new JSONObject();
			String url;

			try {
				// The page size of 10 must match the 10 used in the pull-up full-page check.
				object.put("pagesize", 10);
				object.put("pageIndex", totle);

				if(flag == 1){
					object.put("salemanId", salemanId);
					url = HttpUrlConstant.selectSalemanMoneyRecord;
				}else{
					object.put("agentRegionId", userid);
					url = HttpUrlConstant.DETAILS; 
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				url = null;
			}

			JsonObjectRequest ESJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, object,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject arg0) {

							// dia is not null here because setDatas creates it before the first
							// request is sent.
							dia.dismiss();
							try {

								if (arg0.getString("data") != null) {

									JSONArray array = arg0.getJSONArray("data");
									if (array != null) {
										for (int i = 0; i < array.length(); i++) {

											ModelZhangdan.Data data = new ModelZhangdan.Data();
											JSONObject jsonObject = (JSONObject) array.get(i);

											// The two endpoints name their amount fields
											// differently; date, type, moneyType and remark keys
											// are shared.
											if(flag == 1){
												
												data.setMoney(jsonObject.getString("money"));
												data.setVariableamount(jsonObject.getString("moneyCount"));
												data.setDate(jsonObject.getString("createDate"));
												data.setType(jsonObject.getInt("type"));
												data.setMoneyType(jsonObject.getInt("moneyType"));
												data.setRemark(jsonObject.getString("remark"));
												
											}else{
												
												data.setMoney(jsonObject.getString("showMoney"));
												data.setVariableamount(jsonObject.getString("payMoney"));
												data.setDate(jsonObject.getString("createDate"));
												data.setType(jsonObject.getInt("type"));
												data.setMoneyType(jsonObject.getInt("moneyType"));
												data.setRemark(jsonObject.getString("remark"));
												
											}

										

											// Rows are appended, so pages accumulate in request
											// order as responses arrive.
											datas.add(data);
												
											
										}

									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
								CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");

							}

							// Runs even after a parse error, so rows parsed before the failing
							// item still appear.
							adapter.notifyDataSetChanged();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (dia != null) {
								dia.dismiss();
							}
							// Undoes the pull-up increment only if no later pull has changed the
							// page. For example, page 2 → 3 fails, the page goes back to 2, and
							// the next pull-up asks for page 3 again.
							if (totle > 1 && ScheduleActivity.this.totle == totle) {
								ScheduleActivity.this.totle--;
							}
							CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试...");
						}
					});
			request.add(ESJsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
		}
	}

	private void setDialog2() {

		LayoutInflater factory = LayoutInflater.from(this);
		View diaLogLayout = factory.inflate(R.layout.av_loading, null);
		// Window is centred and stretched to the full display width before it is shown.
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView loadingIndicatorView = (AVLoadingIndicatorView) diaLogLayout.findViewById(R.id.avi);

		BallSpinFadeLoaderIndicator indicator = new BallSpinFadeLoaderIndicator();
		loadingIndicatorView.setIndicator(indicator);
		loadingIndicatorView.setIndicatorColor(Color.parseColor("#eb5e5e"));

		// 设置dialog显示在布局中的位置
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(diaLogLayout);

		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dia.getWindow().getAttributes();
		p.width = d.getWidth();
		dia.getWindow().setAttributes(p);
		dia.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dia != null) {
			dia.dismiss();
		}
		if (requestQueue != null) {
			// Stopping the queue halts Volley's dispatchers once the screen is gone.
			requestQueue.stop();
		}
	}
	
	private void titleView() {
		View  view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		// The title bar is shared layout; the second title text is hidden here.
		text1.setText("我的账单");
		text2.setVisibility(View.GONE);
		
	}
}
