/*
 * Fetches one page of delivery records for a red packet and appends them to a shared list.
 * getPublishRedData posts redbagId, pageIndex and pageSize, and the server's reply reaches
 * handler. For a result of 1, handler turns each record into a map of store name plus put,
 * received and used counts, records the page's count in sum and refreshes the adapter. Other
 * results, and a message with what -1, show the server's text as a toast.
 */
package com.example.salesman.merchant;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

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

public class IntroducedRedDetailMgr {
	private Context context;
	private IntroduceddetailAdapter adapter;
	private List<Map<String, Object>> listitems;
	public int sum;

	public IntroducedRedDetailMgr(Context context,
			IntroduceddetailAdapter adapter,
			List<Map<String, Object>> listitems) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
	}

	public void getPublishRedData(int redId, int pageIndex,
			int PageSize, final PullToRefreshGridView PullToRefreshListView) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("redbagId", redId);// 红包id
			obj.put("pageIndex", pageIndex);// 当前索引
			obj.put("pageSize", PageSize);// 分页大小
		} catch (JSONException e) {
			e.printStackTrace();
		}
		netutils.getInstance().postToServer(HttpUrlConstant.SELECTDELIVERY_DATA,obj, handler, 1);
	}

	/**
	 * Created without a Looper argument, the handler binds to the thread that constructs this
	 * manager, so list and adapter updates run on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				String data1 = (String) msg.obj;
				CommonUtils.showToast(context, data1);
				break;
			case 1:
				String data = (String) msg.obj;
				JSONObject object;
				try {
					object = new JSONObject(data);
					int result = object.getInt("result");
					String message = object.getString("message");
					if (result == 1) {
						JSONArray redBagInfoBeans = object.getJSONArray("data");
						if (redBagInfoBeans != null) {
							// sum holds only the latest page's record count, not a running total.
							sum = redBagInfoBeans.length();
						}

						for (int i = 0; i < redBagInfoBeans.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							String merchantName = redBagInfoBeans.getJSONObject(i).getString("storename");
							int putNum = redBagInfoBeans.getJSONObject(i).getInt("count");
							int  getNum= redBagInfoBeans.getJSONObject(i).getInt("getCount");
							int  yinNum= redBagInfoBeans.getJSONObject(i).getInt("yinCount");
							map.put("MerchantName", merchantName);
							map.put("putNum", putNum);
							map.put("ReceiveNum", getNum);
							map.put("UsingNum", yinNum);
							// Rows are only appended, never replaced; clearing the list before
							// page 1 is left to the caller.
							listitems.add(map);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

}
