/*
 * Fetches one page of partners for a region from the server and appends the parsed rows to a list
 * it shares with an adapter. getSaleManListData sends a JSON request through netutils, with this
 * object's handler and message code 1. The handler then parses the reply, adds one map per
 * partner, refreshes the adapter and dismisses the loading dialog it was given.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//查询业务员列表
public class SaleManListMgr {
	
	private List<Map<String, Object>> listitems ;
	private BaseAdapter adapter;
	private Context context;
	private Dialog dialog;
	/**
	 * Number of partners in the last successful reply, not the total in the list.
	 */
	public int sum;

	public SaleManListMgr(Context context, BaseAdapter adapter,List<Map<String, Object>> listitems,Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog = dialog;
	}
	/**
	 * The pageSize and lv arguments are not used; the request always asks for 10 rows.
	 */
	public void getSaleManListData(int regionId, int pageIndex, int pageSize, String signShopSort, String start_date, String end_date, PullToRefreshGridView lv){
		JSONObject jsonObject2  = new JSONObject();
        try {
        	jsonObject2.put("agentRegionId", regionId);
        	jsonObject2.put("signShopSort", signShopSort);
        	jsonObject2.put("pageSize", 10);
        	jsonObject2.put("pageIndex", pageIndex);
        	// org.json drops a key whose value is null, so with no date range the request has no
        	// startDate or endDate.
        	jsonObject2.put("startDate", start_date);
        	jsonObject2.put("endDate", end_date);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        netutils.getInstance().postToDialog(HttpUrlConstant.SALEMANLIST_DATA, jsonObject2, handler, 1, dialog, context);
        
        
        
	}
	
	/**
	 * Created without a looper argument, so it runs on the thread that built this object; the
	 * activity builds it on the UI thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1){
				String json = (String) msg.obj;
				if(json!=null){
					try {
						JSONObject response = new JSONObject(json);
						int result = response.getInt("result");

						// Rows are added only when result is 1. For any other value the list is
						// left unchanged and the dialog is just closed.
						if (result == 1) {
							JSONArray jsonArray = response.getJSONArray("data");
							sum = jsonArray.length();
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								
								int roleFlag = jsonArray.getJSONObject(i).getInt("roleFlag");
								int signCount = jsonArray.getJSONObject(i).getInt("signCount");
								
								String SalemanName = jsonArray.getJSONObject(i).getString("salemanName");
								String Salephone = jsonArray.getJSONObject(i).getString("salePhone");
								int id = jsonArray.getJSONObject(i).getInt("salemanId");
								double proportion = jsonArray.getJSONObject(i).getDouble("radio");
								String card = jsonArray.getJSONObject(i).getString("cardNo");
								String headImg = jsonArray.getJSONObject(i).getString("headImg");
								
								map.put("SalamanName",  SalemanName);
								map.put("SalamanPhone", Salephone);
								map.put("SalamanCard", card);
								map.put("SalamanId", id);
								map.put("SalamanProportion", proportion);
								map.put("headImg", headImg);
								map.put("signCount", signCount);
								map.put("roleFlag", roleFlag);
								// Rows are appended, so pages build up. Starting over is left to
								// the activity, which clears the list first. A missing field
								// throws before notifyDataSetChanged and is handled by the catch.
								listitems.add(map);
							}
							adapter.notifyDataSetChanged();
							
						}
						
						// The dialog closes after any reply that parses, whether result was 1 or
						// not.
						if(dialog!=null){
							dialog.dismiss();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						if(dialog!=null){
							dialog.dismiss();
						}
					}
				}
			}
		};
	};
	
}
