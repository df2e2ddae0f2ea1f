/*
 * Shows the logged-in salesman's settled merchants (settled state 3) in a pull-to-refresh list,
 * with a count line above it. One list object is shared by the fragment, MymerchantAdapter and
 * MymerchantMgr: the manager appends each fetched page to it and notifies the adapter, and the
 * fragment clears it and resets PageIndex to 1 before a reload. Each reload also calls
 * getYiRuZhuData here, which posts the same filters to a separate count endpoint and writes the
 * reply into tv_num through handler. Pull-up loads the next page, item taps open
 * ShopparticularsActivity, and an OK result from it triggers a full reload.
 */
package com.example.salesman.merchant;

import android.app.Activity;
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

/**
 * @className: MymerchantFragment
 * @description:我的商户
 */
public class MymerchantFragment extends Fragment implements AdapterView.OnItemClickListener {

	// 装商户的总数
	public List<Map<String, Object>> listitems;
	public MymerchantMgr mymerchantMgr;
	public MymerchantAdapter adapter;
	public PullToRefreshListView lv;
	public int PageIndex = 1;
	public int pagesize = 10;

	private int SalamanId;
	private Context context;
	public TextView tv_num;
	public int SettledState = 3;// 商户状态 3代表已入驻
	private Dialog dia;
	View rootView;
	// 经纬度
	private double locaLat, locaLin;
	// 距离排序
	private int distanceSort;
	public Handler mHandle;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.stayin_main, container, false);
		context = getActivity();
		// findid must run before method and setEmptyView, because both use lv, which findid
		// assigns.
		findid();
		lv.setEmptyView(inflater.inflate(R.layout.empty_view, null));
		method();
		if (isAdded()) {
			Bundle bundle = getArguments();
			Location location = bundle.getParcelable("location");
			// When the arguments hold no location, latitude and longitude stay at 0.0 and are sent
			// that way.
			if (location != null) {
				locaLat = location.getLatitude();
				locaLin = location.getLongitude();
			}
		}
		mHandle = new Handler(getActivity().getMainLooper());
		SharedPreferences sp = getActivity().getSharedPreferences("loginSaleman",
				Context.MODE_PRIVATE);
		// 0 is used when no salesman id was stored at login.
		SalamanId = sp.getInt("SalamanId", 0);
		PageIndex = 1;
		listitems = new ArrayList<Map<String, Object>>();
		// 获取分辨率的宽和高
		WindowManager wm = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		adapter = new MymerchantAdapter(listitems, getActivity(), width, height);
		// The loading dialog has to exist before the manager is built, because the manager keeps
		// it and dismisses it when its page response arrives.
		setDialog2();
		mymerchantMgr = new MymerchantMgr(getActivity(), adapter, listitems, dia);
		mymerchantMgr.getYiRuZhuData(SalamanId, SettledState, PageIndex, locaLat,
				locaLin, distanceSort, pagesize, null);
		lv.setAdapter(adapter);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// Clearing the shared list first makes the first page replace the old rows instead
				// of adding to them, since the manager only appends.
				listitems.clear();
				adapter.notifyDataSetChanged();
				PageIndex = 1;
				mymerchantMgr.getYiRuZhuData(SalamanId, SettledState,
						PageIndex, locaLat, locaLin, distanceSort, pagesize,
						null);
				getYiRuZhuData(SalamanId, SettledState);
				// The refresh indicator is closed after a fixed 500 ms, regardless of when the
				// server replies.
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);// 延时结束刷新状态

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// sum is the row count of the most recent page, so another page is requested only
				// when that page held at least 10 rows: sum 10 gives 10/10 = 1 and loads
				// PageIndex+1, while sum 7 gives 0 and shows the all-loaded toast.
				if (mymerchantMgr.sum / 10 > 0) {
					PageIndex += 1;
					mymerchantMgr.getYiRuZhuData(SalamanId, SettledState,
							PageIndex, locaLat, locaLin, distanceSort,
							pagesize, null);
				} else {
					Toast.makeText(getActivity(), "已加载所有数据了", Toast.LENGTH_LONG)
							.show();
				}
				lv.postDelayed(new Runnable() {
					@Override
					public void run() {
						lv.onRefreshComplete();
					}
				}, 500);
			}
		});

		getYiRuZhuData(SalamanId, SettledState);
		return rootView;

	}

	/**
	 * @description: 找控件id
	 */
	private void findid() {
		// 布局中的控件
		lv = (PullToRefreshListView) rootView.findViewById(R.id.listView1);
		tv_num = (TextView) rootView.findViewById(R.id.tv_num);
		// 以下都是对刷新格式的设置
		ILoadingLayout startLabels = lv
				.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		startLabels.setReleaseLabel("放开以刷新");// 下拉达到一定距离时，显示的提示
		// 上拉格式
		ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
		endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * @description: 设置相应的点击事件
	 */
	private void method() {
		// 列表设置点击事件
		lv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// List positions are one ahead of listitems indexes, so position 0 has no entry and
		// position n reads entry n-1.
		if (position != 0) {
			String merchantId = (String) listitems.get(position - 1).get(
					"MerchantId");
			String merchantName = (String) listitems.get(position - 1).get(
					"MerchantName");
			Bundle bundle = new Bundle();
			bundle.putString("MerchantId", merchantId);
			bundle.putString("MerchantName", merchantName);
			bundle.putInt("SettledState", SettledState);
			Intent intent = new Intent(getActivity(),
					ShopparticularsActivity.class);
			intent.putExtras(bundle);
			// Request code 1 is matched in onActivityResult to reload the list when the detail
			// screen finishes with RESULT_OK.
			startActivityForResult(intent, 1);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	public void refreshPullRefreshAdapter() {
		if (mHandle != null) {
			// Posting to the main-looper handler runs the reload on the UI thread; the method does
			// nothing until onCreateView has created mHandle.
			mHandle.post(new Runnable() {
				@Override
				public void run() {
					// The sort choice is read from the hosting activity, so the fragment must be
					// attached to a SalesmanMerchantActivity here.
					distanceSort = ((SalesmanMerchantActivity) getActivity())
							.getDistanceSort();
					listitems.clear();
					setDialog2();
					PageIndex = 1;
					// A new manager is created so that it holds the new dialog from setDialog2;
					// the adapter and list are the same objects as before.
					mymerchantMgr = new MymerchantMgr(context, adapter,
							listitems, dia);
					mymerchantMgr.getYiRuZhuData(SalamanId, SettledState,
							PageIndex, locaLat, locaLin, distanceSort,
							pagesize, null);
					getYiRuZhuData(SalamanId, SettledState);
					adapter.notifyDataSetChanged();// 数据填充器 刷新数据
					lv.onRefreshComplete(); // 列表控件的 ，下拉刷新完成时调用
				}
			});
		}

	}

	/**
	 * @description:获取入驻数量
	 */
	public void getYiRuZhuData(int SalemanId, int SettledState) {
		// Filters come from the same preference files the manager reads, so the count is filtered
		// like the list. Category is sent only when storeSort is nonzero, and the date range only
		// when an end date is stored, with end_date as lessTime and start_date as overTime.
		SharedPreferences sp2 = context.getSharedPreferences("saleType",
				context.MODE_PRIVATE);
		int storeSort = sp2.getInt("storeSort", 0);
		int storeSortSmall = sp2.getInt("storeSortSmall", 0);
		// 选择时间
		SharedPreferences sp3 = context.getSharedPreferences("time",
				context.MODE_PRIVATE);
		String end_date = sp3.getString("end_date", null);
		String start_date = sp3.getString("start_date", null);

		// 获得商户名字
		SharedPreferences sp1 = context.getSharedPreferences("saleStay",
				context.MODE_PRIVATE);
		String storeName = sp1.getString("storeName", "");
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("salemanId", SalemanId);
			jsonObject.put("settledState", SettledState);
			// 以下的是商户名的模糊查询必填
			jsonObject.put("storeName", storeName);
			if (storeSort != 0) {
				jsonObject.put("storeSort", storeSort);
				jsonObject.put("storeSortSmall", storeSortSmall);
			}
			if (end_date != null) {
				jsonObject.put("lessTime", end_date);
				jsonObject.put("overTime", start_date);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply is delivered to handler below with what code 1.
		netutils.getInstance().postToServer(
				HttpUrlConstant.SALESRUZHU_NUM, jsonObject, handler, 1);
	}

	/**
	 * @description:消息处理
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a result of 1 updates the count; other results and unparsable replies leave
			// tv_num unchanged.
			if (msg.what == 1) {
				String result = (String) msg.obj;
				try {
					JSONObject jObject = new JSONObject(result);
					// 返回值
					int restult = jObject.getInt("result");
					// 返回信息
					jObject.getString("message");
					if (restult == 1) {

						if (restult == 1) {
							String getData = jObject.getString("data");
							tv_num.setText("目前入驻商户数:"+getData);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	};

	/**
	 * @description:菊花开启
	 */
	private void setDialog2() {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.av_loading, null);
		dia = new Dialog(context, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view
				.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));

		dia.getWindow().setGravity(Gravity.CENTER);// 此处可以设置dialog显示的位置为居中
		dia.setContentView(view);

		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dia.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// The dialog window is stretched to the full display width so the spinner sits centered
		// across the screen.
		p.width = display.getWidth(); // 宽度设置为屏幕宽度
		dia.getWindow().setAttributes(p); // 设置生效
		dia.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// 从 ShopparticularsActivity 返回时强制刷新数据
			refreshPullRefreshAdapter();
		}
	}

	@Override
	public void onDestroy() { // 关闭加载对话框
		super.onDestroy();
		// Dismissing here means a pending loading dialog does not stay on screen after the
		// fragment is gone.
		if (dia != null) {
			dia.dismiss();
		}
	}

}
