/*
 * Fetches one page of a salesman's withdrawal records and appends them, as maps, to a list the
 * caller owns. The salesman id, page index and page size go into the request URL as query
 * parameters. Each entry of the reply's "data" array is copied into a map under the same keys, and
 * the caller's adapter is then notified. sum records how many entries the latest reply held, which
 * the caller reads to decide whether to ask for more.
 */
package com.example.myremainsum.saleman;

import android.content.Context;

import com.example.myremainsum.TxRecordAdapter;
import com.example.util.HttpUrlConstant;
import com.example.util.HttpUtil;
import com.example.util.IHandlerBack;
import com.example.util.RequestTask;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalemanTxRecordMgr {
	private Context context;
	private TxRecordAdapter txRecordAdapter;
	private List<Map<String, Object>> listitems;
	/**
	 * Row count of the last parsed reply only, not a running total. It stays 0 until a reply is
	 * parsed.
	 */
	public int sum;

	public SalemanTxRecordMgr(Context context,TxRecordAdapter txRecordAdapter,List<Map<String, Object>> listitems){
		this.context=context;
		this.txRecordAdapter=txRecordAdapter;
		this.listitems=listitems;
	}
	/**
	 * 获取业务员 提现记录
	 * @param salesmanid
	 * @param pageindex 
	 * @param pagesize 
	 * @param pullSaleDetailsListView
	 */
	public void getTxRecordData(final int salesmanid, int pageindex, int pagesize, final PullToRefreshGridView pullSaleDetailsListView) {
		// Without network access the method returns without requesting anything, so no rows are
		// added, sum is unchanged and the grid's refresh state is not ended.
		if(HttpUtil.getInstance().isNetWorkAccess(context)){
			try {
			// URL-encoding decimal digits leaves them unchanged, and a negative id keeps its minus
			// sign.
			String str="?SalamanId="+URLEncoder.encode(Integer.toString(salesmanid), "UTF-8");
				  str+="&PageIndex="+URLEncoder.encode(Integer.toString(pageindex), "UTF-8");
				  str+="&pagesize="+URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
			RequestTask.getInstance().requestBase(HttpUrlConstant.SELECTSALESMANSWITHDRAW_DATA+str, null,new IHandlerBack() {
				@Override
				public void iHandlerBack(String result) {		   
						   try {
							JSONObject obj=new JSONObject(result);
							JSONArray JsonArray = obj.getJSONArray("data");
							sum = JsonArray.length();
							for (int i = 0; i < JsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
							String phone=JsonArray.getJSONObject(i).getString("phone");
							String toAccountTime=JsonArray.getJSONObject(i).getString("toAccountTime");
							String withdrawtime=JsonArray.getJSONObject(i).getString("withdrawtime");
							int withdrawid=JsonArray.getJSONObject(i).getInt("withdrawid");
							String withdrawmodeNO=JsonArray.getJSONObject(i).getString("withdrawmodeNO");
							Double withdrawmoney=JsonArray.getJSONObject(i).getDouble("withdrawmoney");
							String withOrderNo=JsonArray.getJSONObject(i).getString("withOrderNo");
							// This local shadows the salesmanid parameter inside the callback, so
							// the stored SalamanId comes from each entry, not from the request.
							int salesmanid=JsonArray.getJSONObject(i).getInt("SalamanId");
							String withdrawname=JsonArray.getJSONObject(i).getString("withdrawname");
							String withdrawmode=JsonArray.getJSONObject(i).getString("withdrawmode");
							int yesOrNo=JsonArray.getJSONObject(i).getInt("YesOrNo");
							String forecastTime=JsonArray.getJSONObject(i).getString("forecastTime");							

							map.put("phone", phone);
							map.put("toAccountTime", toAccountTime);
							map.put("withdrawtime", withdrawtime);
							map.put("withdrawid", withdrawid);
							map.put("withdrawmodeNO", withdrawmodeNO);
							map.put("withdrawmoney", withdrawmoney);
							map.put("withOrderNo", withOrderNo);
							map.put("SalamanId", salesmanid);
							map.put("withdrawname", withdrawname);
							map.put("withdrawmode", withdrawmode);
							map.put("YesOrNo", yesOrNo);
							map.put("forecastTime", forecastTime);

							// Rows are appended, never replaced, so page 2 follows page 1 in the
							// list. Clearing the list is left to whoever owns it.
							listitems.add(map);
						}	
							// The grid is optional, and callers that pass null must end the
							// refresh state themselves.
							if(pullSaleDetailsListView!=null){
								pullSaleDetailsListView.onRefreshComplete();
							}
							txRecordAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}
			});		
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
