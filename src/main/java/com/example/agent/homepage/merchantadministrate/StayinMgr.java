/*
 * Builds the paged merchant-list request from the caller's arguments and from stored filters
 * (dates, store category, store name), then posts it together with the loading dialog. The handler
 * appends each returned merchant as a map to the list it shares with the fragment's adapter. It
 * never clears that list, so callers must clear it before requesting page 1. The static sum
 * records how many items the latest page held, and the fragment reads it to decide whether to ask
 * for another page.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StayinMgr {

	private Dialog dialog;
	private Context context;
	private List<Map<String, Object>> listitems;
	private StayinAdapter adapter;
	/**
	 * Static, so it is shared by every instance; each list reply overwrites it.
	 */
	public static int sum ;
	
	
	public StayinMgr(Context context, StayinAdapter adapter, List<Map<String, Object>> list, Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = list;
		this.dialog = dialog;
	}

	// 获取入驻数据
	public void getRuZhuData(int AgentsId, int SettledState, int PageIndex, int pagesize, int SalamnId, double lat,
			double lin, int distanceSort,PullToRefreshGridView mPullRefreshGrid) {
		
	
		// Filters are read afresh on every call, so a changed preference applies from the next
		// page onward.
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
			data.put("pageIndex", PageIndex);
			data.put("pageSize", pagesize);
			data.put("salemanId", SalamnId);
			data.put("storeSort", storeSort);
			data.put("storeSortSmall", storeSortSmall);
			data.put("lat", lat);
			data.put("lng", lin);
			data.put("distanceSort", distanceSort);
			data.put("storeName", storeName);
			// The date pair is sent only when an end date is stored.
			if (overTime != null) {
				data.put("lessTime", overTime);
				data.put("overTime", lessTime);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply is delivered to the handler below with what = 1.
		netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSRUZHU_DATA, data, handler, 1, dialog, context);
	}

	// 获取数据后的handler处理
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String json = (String) msg.obj;
				System.out.println("已入驻+" + json);
				// The dialog is closed on every reply, even when the body is null.
				dialog.dismiss();
				if (json != null) {
					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(json);
						int result = jsonObj.getInt("result");
						//JSON解析
						if (result == 1) {

							JSONArray array = jsonObj.optJSONArray("data");
							// sum is reset first, so a "null" or non-array data field reads as an
							// empty last page.
							sum = 0;
							if (!jsonObj.getString("data").equals("null") && array != null) {
								sum = array.length();
								for (int i = 0; i < array.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									// Each item must carry all six fields; a missing or mistyped
									// one throws, control jumps to the catch, and the remaining
									// items are skipped.
									String merName = array.getJSONObject(i).getString("merchantName");
									String imgURL = array.getJSONObject(i).getString("imgUrl");
									String merId = array.getJSONObject(i).getString("merchantId");
									String time = array.getJSONObject(i).getString("enterTime");
									String SalaName = array.getJSONObject(i).getString("salemanName");
									double juli = array.getJSONObject(i).getDouble("distance");
									map.put("distance", juli);
									map.put("SalamanName", SalaName);
									System.out.println("time--->" + time);
									map.put("MerchantName", merName);
									map.put("ImgURL", imgURL);
									map.put("time", time);
									map.put("MerchantId", merId);
									listitems.add(map);

								}
								// The adapter is notified once, after the whole page has been
								// appended.
								adapter.notifyDataSetChanged();
							}
						}

					} catch (JSONException e) {

						e.printStackTrace();
					}

				}

			}

		};

	};

}
