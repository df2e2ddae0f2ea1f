/*
 * Requests one page of a salesman's earning rows and turns the reply into maps appended to a list
 * it shares with the caller's adapter. getSalemanGainsData posts the request along with the
 * loading dialog, and the handler parses the pdSalesProfit array, records its length in the static
 * sum and notifies the adapter. Because rows are only appended, the caller clears the list before
 * requesting page 1 of a new range.
 */
package com.example.salesman;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.example.util.DateUtil;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员的收益系统
 * 获得商家收益接口
 */
public class SalemanGainssystemMgr {
	/**
	 * All four come from the constructor. listitems and adapter must be the same pair the grid
	 * uses, and dialog must be non-null, because the handler dismisses it.
	 */
	private Context context;
	private BaseAdapter adapter;
	private List<Map<String, Object>> listitems;
	private Dialog dialog;
	/**
	 * Row count of the latest page. The activity reads it to decide whether to load more. It is
	 * static, so all instances share it, and it is reset to 0 before each reply is parsed.
	 */
	public static int sum;

	public SalemanGainssystemMgr(Context context, BaseAdapter adapter, List<Map<String, Object>> listitems,
			Dialog dialog) {
		super();
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}

	/**
	 * 商家实时收益（清分）
	 */
	public void getSalemanGainsData(int id, String startDatetime, String endDatetime, int pageIndex, int pageSize, final PullToRefreshGridView lv) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agSaleId", id);
			jsonObject.put("startDate", startDatetime);
			// End dates are handled the same way as in the activity's request, so both replies
			// cover the same range.
			if (endDatetime != null && !endDatetime.equals("")) {
				jsonObject.put("endDate", DateUtil.gettomerrow(endDatetime));
			} else {
				jsonObject.put("endDate", "");
			}
			jsonObject.put("pageIndex", pageIndex);
			jsonObject.put("pageSize", pageSize);
			System.out.println("js" + jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Replies arrive on handler with what = 1.
		netutils.getInstance().postToDialog(HttpUrlConstant.USERREALPROFIT_DATA, jsonObject, handler, 1, dialog,
				context);
	}


	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 服务器访问成功
				String content = (String) msg.obj;
				// Dismissed on every what = 1 reply before parsing, so a malformed reply still
				// closes it.
				dialog.dismiss();
				sum = 0;
				try {
					JSONObject jsonObject = new JSONObject(content);
					int result = jsonObject.getInt("result");
					String message = jsonObject.getString("message");
					if (result == 1) {
						JSONObject data = jsonObject.getJSONObject("data");
						if (data.length() > 0) {
							JSONArray array = data.getJSONArray("pdSalesProfit");
							// Set before the loop, so a non-empty array reports its full length
							// even if a later entry fails to parse.
							sum = array.length();
							for (int i = 0; i < array.length(); i++) {
								Map<String, Object> map = new HashMap<>();
								Double moneyCount = array.getJSONObject(i).getDouble("moneyCount");
								// Amounts keep five decimals; for example, 1.5 becomes 1.50000.
								String userAcount_f = new DecimalFormat("0.00000").format(moneyCount);
								String typeId = array.getJSONObject(i).getString("typeId");
								String UserPhone = "null";
								// Entries with fewer than five fields get the string "null" as
								// UserPhone, which the activity shows as blank; otherwise userNo
								// is used.
								if (array.getJSONObject(i).length() < 5) {
									UserPhone = "null";
								} else {
									UserPhone = array.getJSONObject(i).getString("userNo");
								}
								String days = array.getJSONObject(i).getString("createDate");
								map.put("userAProfits", userAcount_f);
								map.put("typeId", typeId);
								map.put("UserPhone", UserPhone);
								map.put("days", days);
								listitems.add(map);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error the adapter is still notified, so rows added before the
					// failure appear.
					adapter.notifyDataSetChanged();
					Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

}
