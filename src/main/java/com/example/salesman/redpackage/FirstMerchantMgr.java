/*
 * Requests one page of merchants filtered by name, region and optional store type codes. The
 * results are appended to the list shared with FirstMerchantAdapter, and each new row is
 * registered as unchecked in the adapter's mCBFlag. The request goes through netutils.postToDialog
 * with an inline handler and the loading dialog. Loading page 1 clears the checkbox map, but
 * listitems is not cleared here.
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

public class FirstMerchantMgr {
	private Context context;
	private Dialog dialog;
	private FirstMerchantAdapter adapter;
	private List<Map<String, Object>> listitems;
    /**
     * Reset to 0 on each successful reply, then set to the number of entries in that page.
     */
    public int sum;

	public FirstMerchantMgr(Context context,
                            FirstMerchantAdapter adapter, List<Map<String, Object>> list,
                            Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = list;
		this.dialog = dialog;

	}

	public void getFirstMerchantData(int AgentId,  int PageIndex,
                                     int PageSize, int km,int areaLevel,String input ,String ProvinceId
            ,String CityId ,String AreaId, PullToRefreshGridView gridView) {
		String Url = HttpUrlConstant.GETMERCHANTINFOS_DATA;

		JSONObject param = new JSONObject();
		try {

			// km and areaLevel decide which type fields are sent. If both are 0, neither is sent.
			// If only areaLevel is 0, storeType=km is sent. Otherwise both storeType and
			// store_type_small are sent, so km=0 with areaLevel=5 sends storeType 0.
			if (km == 0 && areaLevel == 0) {
				param.put("storeId", AgentId);

				param.put("pageIndex", PageIndex);
				param.put("pageSize", PageSize);

				param.put("merchantName", input);
				param.put("provinceId",ProvinceId);
				param.put("cityId", CityId);
				param.put("areaId", AreaId);
			}else if(areaLevel==0){
				param.put("storeId", AgentId);

				param.put("pageIndex", PageIndex);
				param.put("pageSize", PageSize);

				param.put("storeType", km);
				param.put("merchantName", input);
				param.put("provinceId",ProvinceId);
				param.put("cityId", CityId);
				param .put("areaId", AreaId);
			}else {
				param.put("storeId", AgentId);

				param.put("pageIndex", PageIndex);
				param.put("pageSize", PageSize);

				param.put("storeType", km);
				param.put("store_type_small",areaLevel);
				param.put("merchantName", input);
				param.put("provinceId",ProvinceId);
				param.put("cityId", CityId);
				param.put("areaId", AreaId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The request is tagged 1, and only msg.what 1 is handled by this handler.
		netutils.getInstance().postToDialog(Url, param,new Handler(){

			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
					case 1:
						String json = (String) msg.obj;
						if (dialog != null) {
							dialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(json);
							int result = jsonObject.getInt("result");

							String message = jsonObject.getString("message");

							if (result == 1) {
								sum = 0;
								// Page 1 is a fresh load, so flags left over from earlier pages
								// are dropped.
								if (PageIndex == 1) {
									adapter.mCBFlag.clear();
								}

								JSONArray array = jsonObject.getJSONArray("data");

								sum = array.length();
								for (int i = 0; i < array.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									String AdminImg = array.getJSONObject(i).getString(
											"imgUrl");
									String MerchantName = array.getJSONObject(i).getString(
											"merchantName");
									String per = array.getJSONObject(i).getString("per");
                                    // A JSON null comes back from getString as the text "null". It
                                    // is stored as "0", so the row shows an average of 0.
                                    if (per !=null&&!array.getJSONObject(i)
                                            .getString("per").equals("null")){
                                        per = array.getJSONObject(i).getString("per");
                                    }else {
                                        per = "0";
                                    }
									String city = array.getJSONObject(i).getString("address");
									String street = array.getJSONObject(i).getString("street");
									int MerchantId = array.getJSONObject(i).getInt(
											"merchantId");
									// getDouble throws if distance is missing or not numeric,
									// which abandons the rest of the page.
									double distance = array.getJSONObject(i).getDouble("distance");

									map.put("distance", distance);
									map.put("ImgURL",
											AdminImg
									);
									map.put("MerchantName", MerchantName);
									map.put("Address", street + city);
									map.put("MerchantId", MerchantId);
									map.put("Per", per);

									// Checkbox state is keyed by the item's absolute position across pages
									if (sum != 0){
										// For example, page 3 with page size 10 and i = 4 uses key
										// (3 − 1) × 10 + 4 = 24.
										adapter.mCBFlag.put((PageIndex - 1) * PageSize + i, false);
									}
									listitems.add(map);

								}
								adapter.notifyDataSetChanged();

							} else {
								// A non-success result shows the server's message and adds no
								// rows.
								CommonUtils.showToast(context, message);
							}

						} catch (JSONException e) {
							// Rows added before the exception stay in the list, but the adapter is
							// not notified here.
							e.printStackTrace();
						}
				}
			}
		},1,dialog,context);
	}

}
