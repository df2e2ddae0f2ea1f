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
 * Loads one page of the agent's withdrawal records and appends it to the list it shares with
 * the adapter (tag 1). sum is the row count of the last page.
 */
public class TxRecordMgr {
	private Context context;
	private TxRecordAdapter txRecordAdapter;
	private List<Map<String, Object>> listitems;
	private Dialog dialog;
	private PullToRefreshBase<?> pullView;
	public int sum;

	public TxRecordMgr(Context context, TxRecordAdapter txRecordAdapter, List<Map<String, Object>> listitems, Dialog dialog) {
		this.context = context;
		this.txRecordAdapter = txRecordAdapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}

	/**
	 * The reply comes back on handler with what 1. A null pullView means the caller ends the
	 * refresh itself.
	 */
	public void getTxRecordData(int regionId, int pageIndex, int pagesize, PullToRefreshBase<?> pullView) {
		this.pullView = pullView;
		JSONObject json = new JSONObject();
		try {
			json.put("agentRegionId", regionId);
			json.put("pageIndex", pageIndex);
			json.put("pageSize", pagesize);
			netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSWITHDRAW_DATA, json, handler, 1, dialog, context);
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
							// TxRecordAdapter casts the money values to Double and YesOrNo to
							// Integer, and opens the detail with all of these keys.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("withdrawtime", item.getString("withdrawtime"));
							map.put("withdrawmoney", item.getDouble("withdrawmoney"));
							map.put("withdrawmode", item.getString("withdrawmode"));
							map.put("toAccountTime", item.getString("toAccountTime"));
							map.put("YesOrNo", item.getInt("YesOrNo"));
							map.put("withdrawid", item.getString("withdrawid"));
							map.put("piaoType", item.getInt("piaoType"));
							map.put("serviceMoney", item.getDouble("serviceMoney"));
							map.put("realMoney", item.getDouble("realMoney"));
							listitems.add(map);
						}
					} else {
						sum = 0;
						CommonUtils.showToast(context, json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				txRecordAdapter.notifyDataSetChanged();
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
