package com.example.myremainsum;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one page of the agent's recharge orders and appends it to the list it shares with the
 * adapter. sum is the row count of the last page.
 */
public class RechargeRecordMgr {
	private Context context;
	private RechargerecordAdapter adapter;
	private List<Map<String, Object>> listitems;
	private Dialog dialog;
	private PullToRefreshBase<?> pullView;
	public int sum;

	public RechargeRecordMgr(Context context, RechargerecordAdapter adapter, List<Map<String, Object>> listitems, Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}

	/**
	 * uType 2 is the agent. The reply comes back on handler with what 1. A null pullView means
	 * the caller ends the refresh itself.
	 */
	public void getRechargeRecordData(int regionId, int uType, int pageIndex, int pagesize, PullToRefreshBase<?> pullView) {
		this.pullView = pullView;
		JSONObject json = new JSONObject();
		try {
			json.put("agRegionId", regionId);
			json.put("uType", uType);
			json.put("pageIndex", pageIndex);
			json.put("pageSize", pagesize);
			netutils.getInstance().postToDialog(HttpUrlConstant.RECHARGERECORD_DATA, json, handler, 1, dialog, context);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					int result = json.getInt("result");
					if (result == 1) {
						JSONArray data = json.getJSONArray("data");
						sum = data.length();
						for (int i = 0; i < data.length(); i++) {
							JSONObject item = data.getJSONObject(i);
							// RechargerecordAdapter casts rechargetype (1 WeChat, 2 Alipay) and
							// state (0 failed) to int.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("rechargetime", item.getString("rechargetime"));
							map.put("orderNum", item.getString("orderNum"));
							map.put("rechargetype", item.getInt("rechargetype"));
							map.put("state", item.getInt("state"));
							map.put("rechargemoney", item.getString("rechargemoney"));
							listitems.add(map);
						}
					} else {
						sum = 0;
						CommonUtils.showToast(context, json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				break;
			case -1:
				CommonUtils.showToast(context, (String) msg.obj);
				break;
			}
			if (pullView != null) {
				pullView.onRefreshComplete();
			}
		}
	};
}
