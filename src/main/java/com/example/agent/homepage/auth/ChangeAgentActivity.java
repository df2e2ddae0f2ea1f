/*
 * Shows the logged-in agent's regions as a grid, with the account's profit and balance above it,
 * and saves the region the user taps as the current one. onCreate binds the views, then reads the
 * agent id and mode flag, then shows a loading dialog and sends two server requests. Their replies
 * come back to the shared handler as message 1 (the region list) and message 2 (the totals). The
 * region rows live in one list that the adapter also reads, so clearing or filling it changes what
 * the grid shows. A tap writes the region into two preference files and closes the screen.
 */
package com.example.agent.homepage.auth;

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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.agent.homepage.HomepageActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.model.ModelZhangdan;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAgentActivity extends MyBaseActivity {

	private GridView gird_address;
	private MyChangeAgentAdapter adapter;
	/**
	 * Static, so every instance shares it; it is set to 1 in initData and again on back.
	 */
	public static int tag;
	private ImageView image_back;
	private int index;
	/**
	 * Display mode taken from the intent extra "tag": 1 and 2 both give a single-column list, and
	 * 2 also opens the home page after a pick; any other value keeps the layout's defaults.
	 */
	private int flag;
	private TextView text1, text2;
	private View title_layout;
	/**
	 * Region records from the server; this same list object is handed to the adapter.
	 */
	private List<JSONObject> datas;
	private int num;
	private TextView title_fr, title_money;
	private LinearLayout linearLayout;
	private Dialog dia;
	/**
	 * Static pointer to the live instance, cleared in onDestroy only if it still points here, so a
	 * newer instance is not cleared.
	 */
	public static ChangeAgentActivity context;
	public Handler mHandle;
	private int agId;

	/**
	 * Receives server replies: what 1 carries the region list JSON and what 2 carries the account
	 * totals.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String str = (String) msg.obj;
				JSONObject obj = null;
				JSONArray d = null;
				try {
					obj = new JSONObject(str);
					d = obj.getJSONArray("data");
					// The row count is stored in the "number" preferences as "num" before the rows
					// themselves are added.
					num = d.length();
					// 保存区域列表数量
					SharedPreferences preferences = getSharedPreferences(
							"number", MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("num", num);
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// If parsing above failed, d stays null and this block is skipped, so no rows are
				// added but the dialog below is still dismissed.
				try {
					if (d != null
							&& !"".equals(obj.getString("data"))) {
						JSONObject j = null;
						for (int i = 0; i < d.length(); i++) {
							ModelZhangdan.Data d2 = new ModelZhangdan.Data();
							try {
								j = (JSONObject) d.get(i);
							} catch (JSONException e) {
								e.printStackTrace();
								j = null;
							}
							// A row that cannot be read is added as null.
							datas.add(j);
							// Setting the adapter again makes the grid redraw from datas.
							gird_address.setAdapter(adapter);
						}
					}
				} catch (Exception e) {
					CommonUtils.showToast(getApplicationContext(), "数据解析异常");
					e.printStackTrace();
				}
				// Reached on every message 1, after success or a parse error, so the dialog opened
				// by setDialog2 closes whenever the list reply arrives.
				dia.dismiss();
				break;
			case 2:
				try {
					String s = (String) msg.obj;
					JSONObject jb = new JSONObject(s);
					int result = jb.getInt("result");
					// Totals are shown only when result is 1; any other result leaves the labels
					// unchanged.
					if (result == 1) {
						JSONObject job = jb.getJSONObject("data");
						if (job != null) {
							// 累计总收益(元)
							Double allProfit = job.getDouble("allProfit");
							// 当前账户总金额
							Double allMoney = job.getDouble("allMoney");

							// 保留两位小数
							DecimalFormat df = new DecimalFormat("0.00");
							// 設置保留位數後，向下取整保留位數
							df.setRoundingMode(RoundingMode.FLOOR);
							String all_a = df.format(allProfit);
							String all_b = df.format(allMoney);
							// 设置布局显示的金额数
							title_money.setText("账户总金额(元)：" + all_b);
							title_fr.setText("累计总收益(元)：" + all_a);
						}
					}
				} catch (Exception e) {
					CommonUtils.showToast(getApplicationContext(), "出错了");
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_agent);
		
		// titleView must run before initData, which uses text2 and title_layout when the flag is 1
		// or 2; in the reverse order those fields would still be null.
		initView();
		titleView();
		initData();
		setData();
	}

	private void initView() {
		gird_address = (GridView) findViewById(R.id.gird_address);
		image_back = (ImageView) findViewById(R.id.image_back);
		title_fr = (TextView) findViewById(R.id.title_fr);
		title_money = (TextView) findViewById(R.id.title_money);
		linearLayout = (LinearLayout) findViewById(R.id.change_back);
	}

	private void initData() {
		SharedPreferences preferences = getSharedPreferences("login",
				MODE_PRIVATE);
		// Falls back to 0 when no agent id was saved; both requests then go out with agId 0.
		agId = preferences.getInt("AgentsId", 0);
		flag = getIntent().getIntExtra("tag", 0);
		mHandle = new Handler(getMainLooper());
		if (flag == 1) {
			gird_address.setNumColumns(1);
			linearLayout.setBackgroundColor(Color.WHITE);
			title_fr.setTextColor(Color.RED);
			title_money.setTextColor(Color.RED);
			text2.setVisibility(View.VISIBLE);
		} else if (flag == 2) {
			gird_address.setNumColumns(1);
			title_layout.setVisibility(View.GONE);
		}
		datas = new ArrayList<>();
		adapter = new MyChangeAgentAdapter(datas, this, flag);
		gird_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The picked region is saved as ChangeAreaActivity saves it; the legacy home reads
				// it again on start.
				try {
					// A missing key throws JSONException, which returns without finishing; if only
					// the second group fails, the first group is already committed.
					JSONObject r = datas.get(position);
					getSharedPreferences("address", MODE_PRIVATE).edit().putInt("regionId", r.getInt("agRegionId"))
							.putString("regionCode", r.getString("regionCode"))
							.putString("address", r.getString("agProvince") + r.getString("agCity") + r.getString("agRegion"))
							.putString("city", r.getString("agCity")).putString("area", r.getString("agRegion")).commit();
					getSharedPreferences("loginSaleman", MODE_PRIVATE).edit().putString("provinceId", r.getString("agProvinceId"))
							.putString("province", r.getString("agProvince")).putString("city", r.getString("agCity"))
							.putInt("agRegionId", r.getInt("agRegionId")).putString("area", r.getString("agRegion"))
							.putString("cityId", r.getString("agCityId")).putString("regionId", r.getString("regionId")).commit();
				} catch (JSONException e) {
					return;
				}
				// Mode 2 opens the home page before closing; other modes just return to the
				// previous screen.
				if (flag == 2) {
					startActivity(new Intent(ChangeAgentActivity.this, HomepageActivity.class));
				}
				finish();
			}
		});
		tag = 1;
		index = 1;
		context = this;
	}

	private void setData() {
		// The dialog is shown before the requests so it covers the wait; only the region reply
		// dismisses it.
		setDialog2();
		getAgentMoneyData(agId);
		getJSONByVolley(index, agId);
	}

	/**
	 * The back image finishes this screen; the 管理 title text opens the authorization list.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			tag = 1;
			break;
		case R.id.title_name2:
			startActivity(new Intent(this, AuthListActivity.class));
			break;
		}
	}

	//区域信息列表数据获取
	private void getJSONByVolley(int page, int agId) {
		// The reply reaches handler as message 1.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("agId", Integer.toString(agId));
		netutils.getInstance().getFromServer(HttpUrlConstant.AREA, map, handler,
				1);
	}

	//当前代理商账户总金额
	public void getAgentMoneyData(int agId) {
		// The reply reaches handler as message 2.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("agId", Integer.toString(agId));
		netutils.getInstance().getFromServer(HttpUrlConstant.CHANGEMONEY_DATA,
				map, handler, 2);
	}

	private void setDialog2() {
		// get xml
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(ChangeAgentActivity.this, R.style.Theme_Light_Dia);
		// 显示出加载动画
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view
				.findViewById(R.id.avi);
		BallSpinFadeLoaderIndicator bfd = new BallSpinFadeLoaderIndicator();
		avi.setIndicator(bfd);
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		// Gravity： dialog這個View顯示的位置
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		// 获取屏幕大小
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dia.getWindow().getAttributes();
		// 宽度为屏幕的宽度
		p.width = d.getWidth();
		dia.getWindow().setAttributes(p);
		dia.show();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the window if the list reply never came.
		if (dia != null) {
			dia.dismiss();
		}
		if (context == this) {
			context = null;
		}
	};

	protected void onRestart() {
		super.onRestart();
		// Clearing first stops rows from doubling, since each reply appends to this same list; the
		// totals are not fetched again.
		datas.clear();
		gird_address.setAdapter(adapter);
		getJSONByVolley(index, agId);
	};

	private void titleView() {
		title_layout = findViewById(R.id.title_layout);
		text1 = (TextView) title_layout.findViewById(R.id.title_name);
		// title_name2 is the 管理 text that onClick maps to the authorization list; initData makes
		// it visible only in mode 1.
		text2 = (TextView) title_layout.findViewById(R.id.title_name2);
		text1.setText("区域切换");
		text2.setText("管理");
	}
}
