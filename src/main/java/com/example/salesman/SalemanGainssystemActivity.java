/*
 * Shows a salesman's earnings for a date range: a total amount and a new-merchant count at the
 * top, and a paged grid of per-user earning rows below. Each load sends two requests for the same
 * range. getSalemanGainsData here posts to the server, and this activity's handler fills in the
 * totals. SalemanGainssystemMgr appends rows into the shared listitems list, which the CommAdapter
 * renders. The range lives in oldtime (start) and currenttime (end), where empty means all time,
 * and each range change resets PageIndex to 1 and clears the list before refetching.
 */
package com.example.salesman;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.TextView;

import com.example.agent.homepage.gainssystem.DateDetailActivity;
import com.example.agent.homepage.gainssystem.NewMerchantActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommAdapter;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员的收益系统
 *
 */
public class SalemanGainssystemActivity extends MyBaseActivity implements View.OnClickListener {
	private TextView tv_datedetail;// 查看时间详情
	private TextView tv_date;// 开始时间和结束时间
	private TextView tv_money;// 总金额
	private PullToRefreshGridView lv;
	private CommAdapter adapter;
	private TextView tv_address;//地址
	/**
	 * Read from the loginSaleman preferences in onCreate; it is 0 when no id was stored.
	 */
	private int SalamanId;// 业务员id
	/**
	 * Owned here and handed to SalemanGainssystemMgr, which appends each parsed page to it; the
	 * adapter renders this same list, so clearing it here empties the grid.
	 */
	private List<Map<String, Object>> listitems;
	/**
	 * 1-based page number; pull-up increments it, and pull-down or any range change resets it to
	 * 1.
	 */
	private int PageIndex = 1;
	/**
	 * The value 10 also matches the divisor in onPullUpToRefresh, which treats a page of 10 rows
	 * as a sign that more may follow.
	 */
	private int pagesize = 10;
	private SharedPreferences sprefences;
	/**
	 * Shown by setDialog2 and dismissed by SalemanGainssystemMgr when a list reply arrives.
	 */
	private Dialog dia;
	/**
	 * Start (oldtime) and end (currenttime) of the selected range; empty strings are sent when the
	 * range is reset to all time.
	 */
	private String currenttime = "";
	private String oldtime = "";
	private TextView tv_num;//新增商家数量
	private Intent intent;//Activity的跳转
	private TextView text1, text2;
	private SalemanGainssystemMgr salemanGainssystemMgr;
	private String  area, city;//地区和城市
	/**
	 * Receives replies to this activity's getSalemanGainsData (what = 1) and only updates the
	 * header totals; list rows are parsed by SalemanGainssystemMgr's own handler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// msg.obj carries a message string, which is shown as a toast.
			case -1:
				// 服务器访问失败
				String message = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), message);
				break;
			case 1:
				// 服务器访问成功
				String content = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(content);
					int result = jsonObject.getInt("result");
					String message0 = jsonObject.getString("message");
					// A result other than 1 is ignored without feedback, and a JSON error is only
					// printed.
					if (result == 1) {
						JSONObject data = jsonObject.getJSONObject("data");
						// An empty data object shows the server message instead of totals.
						if (data.length() > 0) {
						Double pdMoney=	data.getDouble("pdMoney");
						DecimalFormat decimalFormat=new DecimalFormat("0.00");
						// FLOOR cuts off extra digits instead of rounding, so 12.349 shows as
						// 12.34 and 12.999 as 12.99.
						decimalFormat.setRoundingMode(RoundingMode.FLOOR);
						String ss=decimalFormat.format(pdMoney);
							tv_money.setText(ss);
							int num=data.getInt("count");
							tv_num.setText("新增商家： "+num);
						} else {
							CommonUtils.showToast(getApplicationContext(), message0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saleman_gainssystem);
		findid();
		// 设置标题栏
		this.titleView();
		// Must run after findid, because it attaches listeners to views looked up there.
		Method();
		sprefences = getSharedPreferences("loginSaleman", MODE_PRIVATE);
		SalamanId = sprefences.getInt("SalamanId", 0);// 业务员id;
		area=sprefences.getString("area", "");
		city=sprefences.getString("city", "");
		// Seeds the timeSaleman preferences with the current range, which is still two empty
		// strings at this point; onActivityResult later reads the range back from here.
		SharedPreferences cpref=getSharedPreferences("timeSaleman",MODE_PRIVATE);
		SharedPreferences.Editor editor =cpref.edit();
		editor.putString("start_date", oldtime);
        editor.putString("end_date", currenttime);
        editor.commit();
        tv_address.setText(city+" "+area);
		listitems = new ArrayList<>();
		// The dialog must exist before SalemanGainssystemMgr is constructed, because the manager
		// keeps this reference and calls dismiss on it for each reply.
		setDialog2();
		// Fetches only the totals; rows come from the manager call below.
		getSalemanGainsData(SalamanId, oldtime, currenttime, PageIndex, pagesize, null);
		adapter = new CommAdapter<Map<String, Object>>(getApplicationContext(), listitems, R.layout.sale_gainsystem_item) {
			@Override
			public void itemView(Map<String, Object> item, ViewHolder holder, int position) {
				// 用户编号
				TextView usernumber = (TextView) holder.getView(R.id.name);
				// 收益金额
				TextView tv_money = (TextView) holder.getView(R.id.money);
				// 日期
				TextView tv_phone = (TextView) holder.getView(R.id.phone);
				// Every bind sets the row to full screen width and 8% of screen height; for
				// example, a screen 1920 pixels tall gives rows (int)153.6 = 153 pixels high.
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				PercentLinearLayout layout = (PercentLinearLayout) holder.getView(R.id.gainss_percent);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width,
						(int) (height * 0.08));
				layout.setLayoutParams(layoutParams);
				Map<String, Object> item2 = listitems.get(position);
				// string[]根据空格分割
				String[] days = item2.get("days").toString().split(" ");
				String typeId = item2.get("UserPhone").toString();
				// An 11-character number keeps its first 3 and last 4 characters, so 12345678901
				// becomes 123****8901; the string "null", which the manager sets for short
				// entries, shows as blank.
				if (typeId.length() == 11) {
					String last_num = typeId.substring(7);
					typeId = typeId.substring(0, 3) + "****" + last_num;
					usernumber.setText(typeId);
				} else if (typeId != null && !"".equals(typeId) && !"null".equals(typeId)) {
					usernumber.setText(typeId);
				} else {
					usernumber.setText("");
				}
				tv_phone.setText(days[0] + "\n" + days[1]);
				tv_money.setText(item2.get("userAProfits").toString());
			}
		};
		salemanGainssystemMgr=new SalemanGainssystemMgr(this, adapter, listitems, dia);
		// Loads page 1 of rows into listitems; the manager notifies the adapter when the reply
		// arrives.
		salemanGainssystemMgr.getSalemanGainsData(SalamanId, oldtime, currenttime, PageIndex, pagesize, null);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down restarts from page 1 with an empty list, so the refetched page does
				// not stack on top of old rows.
				listitems.clear();
				adapter.notifyDataSetChanged();
				PageIndex = 1;			
				salemanGainssystemMgr.getSalemanGainsData(SalamanId, oldtime, currenttime, PageIndex, pagesize, null);
				// The refresh indicator closes after 500 ms, whether or not the reply has arrived.
				lv.postDelayed(new Runnable() {

					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}

			// 上拉
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// sum is the row count of the latest page, and integer division by 10 is above 0
				// only for a full page: 10 rows gives 1 and loads the next page, while 7 rows
				// gives 0 and shows the all-loaded toast.
				int sum = SalemanGainssystemMgr.sum / 10;
				if (sum > 0) {
					PageIndex++;
					salemanGainssystemMgr.getSalemanGainsData(SalamanId, oldtime, currenttime, PageIndex, pagesize, null);
				} else {
					CommonUtils.showToast(getApplication(), "已加载所有数据了");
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

	private void Method() {
		tv_datedetail.setOnClickListener(this);
		tv_num.setOnClickListener(this);
	}

	private void findid() {
		lv = (PullToRefreshGridView) findViewById(R.id.listView1);
		tv_money = (TextView) findViewById(R.id.tv_money);// 总金额
		tv_datedetail = (TextView) findViewById(R.id.tv_datedetail);// 查看时间详情
		tv_date = (TextView) findViewById(R.id.tv_date);// 开始时间和结束时间
		tv_address=(TextView) findViewById(R.id.tv_address);//地址
		tv_num = (TextView) findViewById(R.id.tv_num);//统计新增商家数量
		// 下拉刷新
		ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");
		startLabels.setRefreshingLabel("正在玩命加载中...");
		startLabels.setReleaseLabel("放开以刷新");

		// 设置上拉刷新文本
		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在上拉刷新...");
		endLabels.setRefreshingLabel("正在玩命加载中...");
		endLabels.setReleaseLabel("放开以刷新");
		// The grid shows this view while the adapter has no rows.
		View empty=getLayoutInflater().inflate(R.layout.empty_view, null);
		lv.setEmptyView(empty);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.layout_sale_num://新增商家的点击事件
		case R.id.tv_num:
			// Opens the merchant list for the current range, passed as start_date and end_date
			// with tag 0.
			intent = new Intent(SalemanGainssystemActivity.this, NewMerchantActivity.class);
			Bundle newbundle = new Bundle();
			newbundle.putString("start_date", oldtime);
			newbundle.putString("end_date", currenttime);
			newbundle.putInt("tag", 0);
			intent.putExtras(newbundle);
			startActivity(intent);
			break;
		case R.id.layout_sale_time:
		case R.id.tv_datedetail:
			// The picker opens preset with DateUtil.getSevendate of today as its start and today
			// as its end, not with the current range; request code 1 routes its result to
			// onActivityResult.
			String date = DateUtil.getCurrentDate();
			String seavenDate = DateUtil.getSevendate(date);
			// Intent日期选择器
			intent = new Intent(SalemanGainssystemActivity.this, DateDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("start_date", seavenDate);
			bundle.putString("end_date", date);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			DateDetailActivity.datedetail = 2;
			break;
case R.id.title_name2:
	// Resets to all time: it clears the range and the label, restarts at page 1, and refetches
	// totals and rows with empty dates.
	tv_date.setText("");
	tv_datedetail.setText("全部时间");
	oldtime = "";
	currenttime = "";
	PageIndex = 1;
	getSalemanGainsData(SalamanId, "", "", PageIndex, pagesize, null);
	// The list is cleared so that the manager's appended rows replace the previous range's rows.
	listitems.clear();
	salemanGainssystemMgr.getSalemanGainsData(SalamanId, "", "", PageIndex, pagesize, null);
	lv.setAdapter(adapter);
	break;
		default:
			break;
		}
	}

	/**
	 * 时间选择回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancelled picker, leave the range unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				SharedPreferences cpref=getSharedPreferences("timeSaleman",MODE_PRIVATE);
	    		// The range is read from the timeSaleman preferences, not from the result Intent.
	    		// Despite their names, currentTime holds the start date and oldTime holds the end
	    		// date; they are then stored into oldtime and currenttime.
	    		String currentTime =cpref.getString("start_date", "");
	    		String oldTime=cpref.getString("end_date", "");
				tv_date.setText(currentTime + "至" + oldTime);
				// The label shows the day count that DateUtil.getDaySub computes between the two
				// dates.
				long daytime = DateUtil.getDaySub(currentTime, oldTime);
				tv_datedetail.setText("共" + daytime + "天");
				PageIndex = 1;
				getSalemanGainsData(SalamanId, currentTime, oldTime, PageIndex, pagesize, null);
				oldtime = currentTime;
				currenttime = oldTime;
				listitems.clear();
				salemanGainssystemMgr.getSalemanGainsData(SalamanId, currentTime, oldTime, PageIndex, pagesize, null);
				lv.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获得用户收益详情接口 startDate 开始时间 endDate结束时间 agSaleId 业务员id pageSize 每页的条数
	 * pageIndex 当前的页数
	 */
	public void getSalemanGainsData(int id, String startDatetime, String endDatetime, int pageIndex, int pageSize, final PullToRefreshGridView lv) {
		// Builds the same request body as SalemanGainssystemMgr, but posts it with postToServer
		// and this activity's handler, so the reply updates only the totals.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agSaleId", id);
			jsonObject.put("startDate", startDatetime);
			// A non-empty end date is sent through DateUtil.gettomerrow, and an empty one is sent
			// as an empty string, as the all-time reset does.
			if (endDatetime != null && !endDatetime.equals("")) {
				jsonObject.put("endDate", DateUtil.gettomerrow(endDatetime));
			} else {
				jsonObject.put("endDate", "");
			}
			jsonObject.put("pageIndex", pageIndex);
			jsonObject.put("pageSize", pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.USERREALPROFIT_DATA, jsonObject, handler, 1);
	}

	/**
	 * 设置dia显示
	 */
	private void setDialog2() {
		// Builds and immediately shows the loading dialog; it stays up until the manager's handler
		// or onDestroy dismisses it.
		View dialogView2 = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(SalemanGainssystemActivity.this, R.style.Theme_Light_Dia);
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(dialogView2);// 设置布局view
		AVLoadingIndicatorView dialogView = (AVLoadingIndicatorView) dialogView2.findViewById(R.id.avi);
		dialogView.setIndicator(new BallSpinFadeLoaderIndicator());
		dialogView.setIndicatorColor(Color.parseColor("#eb5e5e"));
		WindowManager m = getWindowManager();
	    Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
	    android.view.WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
	    // Only the width is changed; the height keeps the theme's value.
	    p.width = (int) (d.getWidth()); // 宽度设置为屏幕宽度
	    dia.getWindow().setAttributes(p); // 设置生效
		dia.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissed here so that an open dialog is not left attached after the activity is
		// destroyed.
		if (dia != null) {
			dia.dismiss();
		}
	}

	private void titleView() {
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("收益系统");
		text2.setText("全部");
	}
}
