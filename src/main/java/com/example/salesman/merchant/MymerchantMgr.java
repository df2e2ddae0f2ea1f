/*
 * Fetches one page of settled merchants for a salesman and appends the rows to a list it shares
 * with MymerchantAdapter. getYiRuZhuData builds a JSON request from its arguments plus category,
 * date-range and name filters read from shared preferences, and sends it together with a loading
 * dialog. The handler receives the reply, dismisses that dialog, turns each array element into a
 * map under the keys the adapter and fragment read, records the page's row count in sum and
 * notifies the adapter.
 */
package com.example.salesman.merchant;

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

/**
 * @className:MymerchantMgr
 * @descrition:从服务器获取已入驻商户信息
 */
public class MymerchantMgr  {
	private Context context;
	private MymerchantAdapter adapter;
    private Dialog dialog;
	/**
	 * Number of rows in the last successfully parsed page; the fragment divides it by 10 to decide
	 * whether more pages exist.
	 */
	public int  sum;
    private List<Map<String, Object>> listitems;
	
	  public MymerchantMgr(Context context, MymerchantAdapter adapter,
			List<Map<String, Object>> listitems, Dialog dia) {
		this.context = context;
		this.adapter = adapter;
		this.dialog=dia;
		this.listitems=listitems;
		
	}

public void getYiRuZhuData(int SalemanId,int SettledState,int PageIndex,double locLat,double LocLin,int distanceSort,int Pagesize,final PullToRefreshGridView lv) {
		SharedPreferences sp2 = context.getSharedPreferences("saleType",
				context.MODE_PRIVATE);
		int storeSort = sp2.getInt("storeSort", 0);
		int storeSortSmall = sp2.getInt("storeSortSmall", 0);
		// 选择时间
		SharedPreferences sp3 = context.getSharedPreferences("time",context.MODE_PRIVATE);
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
			jsonObject.put("pageIndex", PageIndex);
			jsonObject.put("pageSize", Pagesize);
			// 获得经纬度
			jsonObject.put("lat", locLat);// 纬度
			jsonObject.put("lng", LocLin);// 经度
			// 以下的是商户名的模糊查询必填
			jsonObject.put("storeName", storeName);
            jsonObject.put("distanceSort", distanceSort);
			// storeSort 0 means no category filter, so neither category key is sent.
			if (storeSort != 0) {
				jsonObject.put("storeSort", storeSort);
				jsonObject.put("storeSortSmall", storeSortSmall);
			}
			// The date range is sent only when an end date is stored; end_date goes out as
			// lessTime and start_date as overTime.
			if (end_date != null) {
				jsonObject.put("lessTime", end_date);
				jsonObject.put("overTime", start_date);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	netutils.getInstance().postToDialog(HttpUrlConstant.SALESMANSRUZHU_DATA, jsonObject, handler, 1,dialog, context);
	}
	/**
	 * 处理返回的信息
	 */

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String result = (String) msg.obj;
				// The dialog is dismissed before parsing, so it closes even when the reply is
				// malformed.
				dialog.dismiss();
				try {
					JSONObject jObject = new JSONObject(result);
					int restult = jObject.getInt("result");
					jObject.getString("message");
					if (restult == 1) {
						JSONArray getData = jObject.getJSONArray("data");

						if (getData != null) {

							sum = getData.length();
							// Rows are appended, never replaced, so callers clear the list before
							// requesting page 1. A missing field throws JSONException, which stops
							// the loop, keeps the rows already added and skips
							// notifyDataSetChanged.
							for (int i = 0; i < getData.length(); i++) {

								Map<String, Object> map = new HashMap<>();
								String title = getData.getJSONObject(i)
										.getString("merchantName");
								String imgUrl = getData.getJSONObject(i)
										.getString("imgUrl");
								String MerchantId = getData.getJSONObject(i)
										.getString("merchantId");
								String date = getData.getJSONObject(i)
										.getString("enterTime");
								String name = getData.getJSONObject(i).getString(
										"salemanName");
								String Address = getData.getJSONObject(i).getString("address");
								double distance=getData.getJSONObject(i).getDouble("distance");
								
								map.put("distance", distance);
								map.put("MerchantName", title);
								map.put("ImgURL", imgUrl);
								// Every row stores the page's row count under "sum", the same
								// value held in the field.
								map.put("sum", sum);
								map.put("MerchantId", MerchantId);
								map.put("time", date);
								map.put("SalamanName", name);
								map.put("Address", Address);
								listitems.add(map);
							}
							adapter.notifyDataSetChanged();
						}

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}
	};
}
