/*
 * Loads one page of merchants for a settled state, appends them as row maps into a list shared
 * with an adapter, and then notifies the adapter. getRuZhuData builds the request from stored
 * filters together with the given paging and location. The reply is handled by this object's
 * handler, which closes the dialog and fills the list. sum keeps the size of the last page so that
 * callers can judge whether more pages exist.
 */
package com.example.salesman.merchant;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.example.agent.homepage.merchantadministrate.AlreadyinAdapter;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务模块
 * 	加载入驻商户列表数据并刷新Adapter
 */
public class DaiRuZhuMgr {

	private Context context;
	private AlreadyinAdapter adapter;
	private List<Map<String, Object>> listitems;
	private Dialog dialog;
	/**
	 * sum starts at 0 and changes only on a reply with result 1, so a failed reply keeps the
	 * previous page's size.
	 */
	public int sum;
	
	public DaiRuZhuMgr(Context context, AlreadyinAdapter adapter,
			List<Map<String, Object>> listitems,Dialog dialog) {
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
		this.dialog=dialog;
	}
	 /**
	  * This method never clears listitems, so callers clear the list before asking for page 1;
	  * pageIndex is sent exactly as given.
	  */
	 public void getRuZhuData(int salesman,int type,int pageIndex,int pageSize,double lat,double lin,int distancesort,PullToRefreshGridView ptrgv){
	    	SharedPreferences prefs=context.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
	    	String provinceId=prefs.getString("provinceId", "");
		    String cityId=prefs.getString("cityId", "");
		    String regionId=prefs.getString("regionId", "");
		    
		    SharedPreferences pfs=context.getSharedPreferences("saleType", Context.MODE_PRIVATE);//取出商户分类
			int storeSort=pfs.getInt("storeSort", 0);
			int storeSortSmall=pfs.getInt("storeSortSmall", 0);
			
			SharedPreferences prf=context.getSharedPreferences("time", Context.MODE_PRIVATE);//取出时间
			String end_time=prf.getString("end_date", null);
			String start_time=prf.getString("start_date", null);
			
			SharedPreferences pf=context.getSharedPreferences("saleAlready",Context.MODE_PRIVATE);
			String storeName=pf.getString("storeName", "");
		   
	    	JSONObject json=new JSONObject();
			try {
				json.put("provinceId", provinceId);
				json.put("cityId", cityId);
				json.put("areaId", regionId);
				json.put("settledState", type);
				json.put("pageIndex", pageIndex);
				json.put("pageSize", pageSize);
				json.put("lat", lat);
				json.put("lng", lin);
				json.put("distanceSort", distancesort);
				json.put("storeName", storeName);
				// A stored category of 0 sends no category keys, and a missing end date sends no
				// time keys.
				if (storeSort!=0) {
					json.put("storeSort", storeSort);
					json.put("storeSortSmall", storeSortSmall);
				}
				if(end_time!=null){
					json.put("lessTime", end_time);
					json.put("overTime", start_time);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The reply is delivered to handler as what 1, and the dialog is passed along with the
			// request.
			netutils.getInstance().postToDialog(HttpUrlConstant.SALESMANSRUZHU_DATA, json, handler, 1, dialog, context);
	    }
	 
	  /**
	   * The handler is created with this manager, so it runs on the thread that constructed the
	   * manager; the fragment builds its managers on the main thread.
	   */
	  Handler handler=new Handler(){
		  public void handleMessage(Message msg) {
			  super.handleMessage(msg);
			  switch (msg.what) {
			case 1:
				String data=(String) msg.obj;
				JSONObject json;
				// The dialog is closed before parsing, so it also closes when the reply cannot be
				// parsed.
				dialog.dismiss();
				try {
					json = new JSONObject(data);
					int result= json.getInt("result");//异常状态
			        String message= json.getString("message");
			        JSONArray jsonArray;
					if(result==1){
						
						jsonArray= json.getJSONArray("data");
						// sum is set from the whole page before the loop, so every row of a page
						// carries the same value, for example 10 for a full page.
						sum=jsonArray.length();
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, Object> map=new HashMap<String, Object>();
							String merchantName_2 =jsonArray.getJSONObject(i).getString("merchantName");
							String ImgUrl_2 = jsonArray.getJSONObject(i).getString("imgUrl");
							String MerchantId= jsonArray.getJSONObject(i).getString("merchantId");
							String enterTime=jsonArray.getJSONObject(i).getString("enterTime");
							String salemanName=jsonArray.getJSONObject(i).getString("salemanName");
							String address=jsonArray.getJSONObject(i).getString("address");
							
							// A row missing any of these keys throws a JSONException, which ends
							// the loop and skips the adapter notify below.
							double distance=jsonArray.getJSONObject(i).getDouble("distance");
							map.put("distance", distance);
							map.put("MerchantName", merchantName_2);
							map.put("ImgURL", ImgUrl_2);
							map.put("sum", sum);
							map.put("MerchantId", MerchantId);
							map.put("time", enterTime);
							map.put("SalamanName", salemanName);
							map.put("Address", address);
							
							// MerchantId is the key the fragment reads on a click, at list index
							// position-1.
							listitems.add(map);
						
						}
						adapter.notifyDataSetChanged();
					}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				  break;
			}
		 };
		  
		 };
}
