/*
 * Fetches one page of a store's purchased red packets and appends them to the list it shares with
 * BuyredpackageAdapter. getBuyRedData posts storeId, pageIndex and pageSize, and the handler
 * parses the code-1 reply. It maps the server fields to the keys the adapter reads, records the
 * row count in sum and notifies the adapter. The activity reads sum to decide whether another page
 * may exist.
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

public class BuyredpackageMgr {

	public BuyredpackageMgr(Context context,BuyredpackageAdapter ada,List<Map<String, Object>> l){
		this.context=context;
		adapter=ada;
		listitems=l;
	}
	private Context context;
	/**
	 * Row count of the last successful reply: 0 until one arrives, unchanged by failed replies.
	 * E.g. 10 lets the activity ask for another page, 4 does not.
	 */
	public int sum;
	private BuyredpackageAdapter adapter;
	private List<Map<String, Object>> listitems;

	//handler负责解析数据并刷新适配器
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				String string = (String) msg.obj;
				CommonUtils.showToast(context, string);
				break;
			case 1:
				String response = (String) msg.obj;
				//解析数据
				if (response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);

						int result = jsonObject.getInt("result");
						String message=jsonObject.getString("message");
						if (result == 1) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// Set before the loop, so a parse error partway still leaves sum at
							// the full reply length.
							sum = jsonArray.length();
							for (int i = 0; i < jsonArray.length(); i++) {

								Map map=new HashMap();
								// 要显示红包的图片url
								String imgurl = jsonArray.getJSONObject(i).getString("redBagPic");
							    // 要显示红包价值
								Double money = jsonArray.getJSONObject(i).getDouble("money");
								// 要显示红包名称
								String bonusName = jsonArray.getJSONObject(i).getString("redBagName");
								//要显示购买的商家名称
								String merchantName=jsonArray.getJSONObject(i).getString("storeName");
								//购买的数量
								String buyRedbagCount=jsonArray.getJSONObject(i).getString("buyRedbagCount");
								//购买的时间
								String createDate=jsonArray.getJSONObject(i).getString("createDate");
					
								map.put("ImgURL", imgurl);
								map.put("BounsName",bonusName );
								map.put("MerchantName",merchantName);
								map.put("money",money);
								map.put("buyRedbagCount",buyRedbagCount);
			     		map.put("createDate",createDate);
	
								listitems.add(map);
								
							}
							adapter.notifyDataSetChanged();
						} else {
						
							// A duration of 0 equals Toast.LENGTH_SHORT.
							Toast.makeText(context, message, 0).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Notified so that rows added before the failing entry still appear.
						adapter.notifyDataSetChanged();
						CommonUtils.showToast(context, "数据解析失败");
					}
					break;
				}
			}

		}
	};

	

	public void getBuyRedData(String Mechantid,int PageIndex,int pageSize,PullToRefreshGridView gvw2){
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("storeId", Mechantid);
			jsonObject.put("pageIndex",PageIndex);
			jsonObject.put("pageSize",pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The handler and code 1 are passed so the reply is parsed in handleMessage's case 1.
		netutils.getInstance().postToServer(HttpUrlConstant.PURCHASEBONUSS_DATA, jsonObject, handler, 1);
	}
}
