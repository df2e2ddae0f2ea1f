/*
 * Fetches one page of merchants for the list screen and appends them to a row list shared with the
 * caller's adapter. getRuZhuData builds the request from its arguments plus filters stored in
 * preferences and posts it together with the loading dialog. The handler parses the reply, records
 * the row count in the static sum, fills the list and notifies the adapter. The list, adapter and
 * dialog given to the constructor must be the instances the screen displays, since only they are
 * updated.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待入住商户数据
 */
public class AuditingMgr {
	private Dialog dialog;
	/**
	 * Rows in the last result-1 list reply; static, so it is shared by every instance and read by
	 * AuditingFragment to decide whether another page exists.
	 */
	public static  int sum;
	private Context context;
	private AuditinAdapter adapter;
	private List<Map<String, Object>> listitems;

	public AuditingMgr(Context context,AuditinAdapter adapter,
			List<Map<String, Object>> listitems, Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}

	public void getRuZhuData(int AgentsId, int SettledState,int PageIndex,
			int pagesize,int salemanId, double lat, double lng, int distanceSort,
			PullToRefreshGridView PullToRefreshGridView) {
		// Filters come from the same preference files as the count request, so both use identical
		// criteria; the time range is sent only when end_date is stored.
		SharedPreferences saveTime = context.getSharedPreferences("time", Context.MODE_PRIVATE);
		String start_date = saveTime.getString("start_date", null);
		String end_date = saveTime.getString("end_date", null);
		SharedPreferences saveType = context.getSharedPreferences("type", Context.MODE_PRIVATE);
		int storeSort = saveType.getInt("storeSort", 0);
		int storeSortSmall = saveType.getInt("storeSortSmall", 0);
		SharedPreferences saveStoreName = context.getSharedPreferences("audi", Context.MODE_PRIVATE);
		String storeName = saveStoreName.getString("storeName", "");
		JSONObject re = new JSONObject();
		try {
			re.put("agentRegionId", AgentsId);
			re.put("settledState", SettledState);
			re.put("pageIndex", PageIndex);
			re.put("pageSize", pagesize);
			re.put("salemanId", salemanId);
			re.put("storeSort", storeSort);
			re.put("storeSortSmall", storeSortSmall);
			re.put("lat", lat);
			re.put("lng", lng);
			re.put("distanceSort", distanceSort);
			re.put("storeName", storeName);
			if (end_date != null) {
				re.put("lessTime", end_date);
				re.put("overTime", start_date);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSRUZHU_DATA, re, handler,
				1, dialog, context);
	}

	/**
	 * 处理子线程传回的消息
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int tag = msg.what;
			switch (tag) {
			case 1:
				String result2 = (String) msg.obj;
				// dialog is dismissed before any parsing, so it must be non-null here, unlike in
				// the null-checked failure branch.
				dialog.dismiss();
				if (result2 != null) {
					final JSONObject object;
					try {
						object = new JSONObject(result2);
						int re = object.getInt("result");
						if (re == 1) {
							JSONArray jale = object.optJSONArray("data");
							// sum is reset before the array check, so a result-1 reply without an
							// array counts as zero rows.
							sum = 0;
							String str = object.getString("data");
							// The list changes only when data holds an array. A response without
							// one sets sum to 0, which stops paging in the fragment.
							if ((!str.equals("null")) && jale != null
									) {
								sum = jale.length();
								for (int i = 0; i < jale.length(); i++) {
									// Each row is stored under the keys the fragment and adapter
									// read, e.g. merchantId becomes MerchantId and enterTime
									// becomes time; a missing field throws, which ends the loop,
									// keeps the rows already added and skips notifying the
									// adapter.
									Map<String, Object> map = new HashMap<String, Object>();
									String merchantName = jale.getJSONObject(i).getString("merchantName");
									String imgUrl = jale.getJSONObject(i).getString("imgUrl");
									String merchantId = jale.getJSONObject(i).getString("merchantId");
									String enterTime = jale.getJSONObject(i).getString("enterTime");
									String SalamanName = jale.getJSONObject(i).getString("salemanName");
									Double distance = jale.getJSONObject(i).getDouble("distance");
									map.put("distance", distance);
									map.put("MerchantName", merchantName);
									map.put("ImgURL", imgUrl);
									map.put("SalamanName", SalamanName);
									map.put("time", enterTime);
									map.put("MerchantId", merchantId);
									listitems.add(map);
								}
								adapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				break;
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				String error = (String) msg.obj;
				// Failure: the dialog is closed if present and the error text from msg.obj is
				// shown.
				CommonUtils.showToast(context, error);
				break;
			}
		};
	};

}
