/*
 * Fetches one page of a salesman's merchants and appends them to the list shared with a
 * ChooseMerchantAdapter. getChooseMerchantData builds the JSON request and posts it with handler
 * as the callback. The handler turns each returned entry into a map with the keys the adapter
 * reads, adds it, notifies the adapter and dismisses the loading dialog. Nothing here clears the
 * list, so pages accumulate across calls.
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

public class ChooseMerchantMgr {
	private Context context;
	private Dialog dialog;
	private ChooseMerchantAdapter adapter;
	private List<Map<String, Object>> listitems;
	 /**
	  * Set to the entry count of the last successful reply. Failed or non-success replies leave it
	  * unchanged.
	  */
	 public int sum;

	public ChooseMerchantMgr(Context context, ChooseMerchantAdapter adapter,
							 List<Map<String, Object>> list, Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = list;
		this.dialog = dialog;

	}

	public void getChooseMerchantData(int SalesManId, int PageIndex, int PageSize,
									PullToRefreshGridView gridView) {
		String Url = HttpUrlConstant.SALESMANSRUZHU_DATA;

		 JSONObject param = new JSONObject();
		try {

				param.put("salemanId", SalesManId);
				param.put("settledState", 3);
				param.put("pageIndex", PageIndex);
				param.put("pageSize", PageSize);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The 1 passed here comes back as msg.what; a failed request comes back as -1.
		netutils.getInstance().postToServer(Url, param,handler, 1);
	}


	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs this
	 * manager. Replies are processed on that thread, so it must have a looper.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case -1:
					if (dialog != null) {
						dialog.dismiss();
					}
					// On failure, msg.obj carries the text to show instead of a JSON reply.
					CommonUtils.showToast(context, (String) msg.obj);
					break;
				case 1:
					String json = (String) msg.obj;

					try {
						JSONObject jsonObject = new JSONObject(json);
						int result = jsonObject.getInt("result");

						String message = jsonObject.getString("message");
						if (result == 1) {
							JSONArray array = jsonObject.getJSONArray("data");

							if (array != null) {

								sum = array.length();
								for (int i = 0; i < array.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									String MerchantName = array.getJSONObject(i).getString(
											"merchantName");
									String AdminImg = array.getJSONObject(i).getString(
											"imgUrl");
									int MerchantId = array.getJSONObject(i).getInt(
											"merchantId");

									String city = array.getJSONObject(i).getString("address");
									String street = array.getJSONObject(i).getString("street");
									map.put("MerchantName", MerchantName);
									map.put("ImgURL",
											AdminImg
									);
									// Street and city are joined with no separator. For example,
									// "Main St" and "Springfield" become "Main StSpringfield".
									map.put("Address", street + city);
									map.put("MerchantId", MerchantId);
									listitems.add(map);
								}
								adapter.notifyDataSetChanged();
							}
						}

						// The dialog is dismissed after any reply, including a
						// non-success result or one that fails to parse.
						if (dialog != null) {
							dialog.dismiss();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						// Entries parsed before the exception stay in the list. Notifying here
						// lets that partial page still be displayed.
						adapter.notifyDataSetChanged();
						if (dialog != null) {
							dialog.dismiss();
						}
					}
			}

		}
	};

}
