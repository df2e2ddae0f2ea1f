/*
 * Builds a merchant search request from the given filters and posts it with a loading dialog. When
 * the reply arrives, a Handler parses it into row maps and appends them to the caller's listitems
 * list, then tells the adapter to redraw. Checkbox flags in adapter.mCBFlag are keyed by absolute
 * row position, and they are cleared only when page 1 arrives. The sum field is written from the
 * Handler, so it is current only after a reply has been handled.
 */
package com.example.salesman.redpackage;

import android.app.Dialog;
import android.content.Context;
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

public class SearchMerchantMgr {
	private Context context;
	private FirstMerchantAdapter adapter;
	private List<Map<String, Object>> listitems;
	/**
	 * Row count of the most recent reply with result 1. It is not touched on errors or other
	 * results, so it keeps the previous value.
	 */
	public int sum;
	/**
	 * May be null. Every branch checks it before dismissing, and it is also passed to
	 * postToDialog.
	 */
	private Dialog dialog;

	/**
	 * Stores references only. Rows are added to the caller's own list, so the caller must clear it
	 * before starting a new search.
	 */
	public SearchMerchantMgr(Context context, FirstMerchantAdapter adapter,
			List<Map<String, Object>> listitems, Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;

	}

	/**
	 * Returns right away, and the result is applied later in the Handler. A storeType or
	 * storeTypeSmall of 0 means that filter is left out of the request.
	 */
	public void getFirstMerchantData(int id, int PageIndex, final int pagesize,
			int storeType, int storeTypeSmall, String name, String provinceId,
			String cityId, String areaId,
			final PullToRefreshGridView mPuPullTo) {
		JSONObject json = new JSONObject();

		try {
			// Picks one of three key sets. With both values 0, no type keys are sent. With
			// storeTypeSmall 0, only storeType is sent, so storeType 2 with storeTypeSmall 0 gives
			// storeType:2. Otherwise both type keys are sent.
			if (storeType == 0 && storeTypeSmall == 0) {
				json.put("storeId", id);
				json.put("pageIndex", PageIndex);
				json.put("pageSize", pagesize);
				json.put("merchantName", name);
				json.put("provinceId", provinceId);
				json.put("cityId", cityId);
				json.put("areaId", areaId);
			} else {
				if (storeTypeSmall == 0) {
					json.put("storeId", id);
					json.put("pageIndex", PageIndex);
					json.put("pageSize", pagesize);
					json.put("storeType", storeType);
					json.put("merchantName", name);
					json.put("provinceId", provinceId);
					json.put("cityId", cityId);
					json.put("areaId", areaId);
				} else {
					json.put("storeId", id);
					json.put("pageIndex", PageIndex);
					json.put("pageSize", pagesize);
					json.put("storeType", storeType);
					json.put("store_type_small", storeTypeSmall);
					json.put("merchantName", name);
					json.put("provinceId", provinceId);
					json.put("cityId", cityId);
					json.put("areaId", areaId);
				}
			}

		} catch (JSONException e) {
			// If a put fails, the request is still sent with only the keys added before it.
			e.printStackTrace();
		}

		// new Handler() binds to the looper of the calling thread, so this method must run on a
		// thread that has one.
		netutils.getInstance().postToDialog(HttpUrlConstant.GETMERCHANTINFOS_DATA, json,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// what -1 carries an error text in msg.obj, which is shown as a toast.
						case -1:
							if (dialog != null) {
								dialog.dismiss();
							}
							String error = (String) msg.obj;
							CommonUtils.showToast(context, error);
							break;

						// what 1 carries the raw response body as a string.
						case 1:
							String succ = (String) msg.obj;
							if (dialog != null) {
								dialog.dismiss();
							}
							try {

								JSONObject json = new JSONObject(succ);
								int result = json.getInt("result");
								String message = json.getString("message");
								if (result == 1) {
									sum = 0;
									// Only the flags are reset on page 1; listitems itself is
									// never cleared here.
									if (PageIndex == 1) {
										adapter.mCBFlag.clear();
									}
									JSONArray data = json.getJSONArray("data");
									sum = data.length();
									for (int i = 0; i < data.length(); i++) {
										Map<String, Object> map = new HashMap<String, Object>();
										String imageUrl = data.getJSONObject(i)
												.getString("imgUrl");
										String merchantName = data
												.getJSONObject(i).getString(
														"merchantName");
										String per = data.getJSONObject(i).getString("per");
										// A JSON null is read back as the text "null", and it is
										// shown as 0.
										if(per==null || per.equals("null")){
											per = "0";
										}else{
											per = data.getJSONObject(i).getString("per");
										}
										
										String StoreName = data.getJSONObject(i)
												.getString("address");

										String Address = data.getJSONObject(i)
												.getString("street");
										int MerchantId = data.getJSONObject(i)
												.getInt("merchantId");
										double Distance = data.getJSONObject(i)
												.getDouble("distance");
										map.put("distance", Distance);
										map.put("ImgURL", imageUrl);
										map.put("MerchantName", merchantName);
										// The street comes first, with the address field appended
										// directly after it and no separator.
										map.put("Address", Address + StoreName);
										map.put("MerchantId", MerchantId);
										map.put("Per", per);
										if(sum!=0){
											// The key is the row's absolute index. Page 2 with
											// size 10 and i 3 gives (2-1)*10+3 = 13, which matches
											// the list index only if pages arrive in order.
											adapter.mCBFlag.put((PageIndex-1)*pagesize+i, false);
										}
										listitems.add(map);

									}
									// Redraws once, after the whole page has been appended.
									adapter.notifyDataSetChanged();
								} else {

									CommonUtils.showToast(context, message);

								}
							} catch (JSONException e) {
								// A missing field ends the loop early. Rows already appended stay
								// in listitems, but no redraw is requested.
								e.printStackTrace();
							}
						}
					}
				}, 1, dialog,context);

	}

}
