/*
 * Loads profit records for one region from the server and turns each record into a row map for the
 * profit grid. The request carries the region, money type, page index, page size and date range,
 * and is posted through netutils with this class's handler and message code 1. The handler parses
 * the reply and appends one map per record to the caller's listitems list, which the adapter
 * renders, then calls notifyDataSetChanged. Nothing here clears the list, so records from
 * successive calls pile up until the caller empties it.
 */
package com.example.agent.homepage.gainssystem;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.util.CommonUtils;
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
 * 
 * @ClassName ShouYiListMgr.java
 * @Description:收益item填充
 */

public class ShouYiListMgr {
	/**
	 * Same list object the adapter draws from, so rows added here show only after the adapter is
	 * notified.
	 */
	private List<Map<String, Object>> listitems;
	private GainssystemAdapter adapter;
	private Context context;
	/**
	 * Number of records in the last reply whose data object had keys; a reply with an empty data
	 * object leaves it unchanged.
	 */
	public int sum;

	public ShouYiListMgr(Context context, GainssystemAdapter adapter,List<Map<String, Object>> listitems) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
	}

	// 向服务器请求数据
	public void getWaitdoListData(int obtainId,
			int payType, 
			int PageIndex,
			int pageSize,
			String startDate,
			String endDate,
			PullToRefreshGridView GridView) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agRegionId", obtainId);
			jsonObject.put("moneyType", payType);
			jsonObject.put("pageIndex", PageIndex);
			jsonObject.put("pageSize", pageSize);
			jsonObject.put("startDate",startDate );
			// The null check runs before equals, so both a null and an empty end date are sent as
			// an empty string.
			if (endDate != null && !endDate.equals("")) {
				jsonObject.put("endDate", DateUtil.gettomerrow(endDate)); //向服务器发送数据时将这一值加1，
			} else {
				jsonObject.put("endDate", "");
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		System.out.println("jsonObject" + jsonObject.toString());
		// The reply arrives in the handler below with what set to 1; the handler also shows a busy
		// toast when what is -1.
		netutils.getInstance().postToServer(HttpUrlConstant.AGENTPROFIT_DATA,
				jsonObject, handler, 1);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String resultStr = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(resultStr);
					int result = jsonObject.getInt("result");
					String message = jsonObject.getString("message");

					// A result other than 1 is dropped with no message shown.
					if (result == 1) {

						JSONObject jsonobject2 = jsonObject
								.getJSONObject("data");

						// length() counts the keys of the data object, so a data object with no
						// keys shows the server's message instead of rows.
						int i9 = jsonobject2.length();
						if(i9 > 0){
							JSONArray jsonArray = jsonobject2
									.getJSONArray("pdUserProfit");
							sum = jsonArray.length();
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								
								Double Ra = jsonArray.getJSONObject(i).getDouble("moneyCount");
								// Always five decimal places, e.g. 1.5 becomes "1.50000".
								DecimalFormat df = new DecimalFormat("0.00000");
								String Ra2 = df.format(Ra);
								String typeId = jsonArray.getJSONObject(i).getString("typeId");
								String Cname = null;
								int k = jsonArray.getJSONObject(i).length();
								// A record with fewer than five fields is taken to have no userNo,
								// and the literal text "null" is stored for the phone column.
								if(k < 5){
									Cname = "null";
								} else{
									Cname = jsonArray.getJSONObject(i).getString("userNo");
								}
								
								String days = jsonArray.getJSONObject(i).getString("createDate");
								String paytype = jsonArray.getJSONObject(i).getString("payType");
								
								map.put("payType", paytype);//收益类型类型
								map.put("userAProfits", Ra2);//收益金额
								map.put("typeId", typeId);
								map.put("UserPhone", Cname);//被推荐人用户账号
								map.put("days", days);//收益日期(创建日期)
								listitems.add(map);
							}
							adapter.notifyDataSetChanged();
						} else {
							Toast.makeText(context, message, 0).show();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();

					CommonUtils.showToast(context, "前方拥挤，请稍后再试.");
				}
				break;
			case -1:
				CommonUtils.showToast(context, "前方拥挤，请稍后再试...");
				break;
			}
		}
	};

}
