/*
 * Fetches one page of messages for a receiver and region from the server, appends each message as
 * a map to the list it shares with the adapter, then refreshes that adapter. The caller owns both
 * the list and the adapter. Rows are only appended, so a caller that wants to start over must
 * clear the list before calling. sum holds the size of the last successful page, so a caller can
 * compare it with pagesize. Without network access nothing is sent, and a result other than 1
 * shows the server's message as a toast.
 */
package com.example.salesman;

import android.content.Context;
import android.widget.Toast;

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

public class SalemanInformationMgr {
	/**
	 * Number of rows in the most recent response whose result was 1, set before any row is added;
	 * a failed or skipped request leaves it unchanged.
	 */
	public int sum;
	private SalemanInformationAdapter adapter;
	private List<Map<String,Object>> listitems;
	private Context context;
	public SalemanInformationMgr(Context context, SalemanInformationAdapter adapter,
			List<Map<String,Object>> listitems){
		this.context = context;
		this.adapter = adapter;
		this.listitems = listitems;
	}
	public void getInformationData(int ReceiveId, String provinceid, String cityid, String areaid, int pageIndex, int pagesize, PullToRefreshGridView gv){
		if(HttpUtil.getInstance().isNetWorkAccess(context)){
			try {
				// Only the three numbers go through URLEncoder, and the region ids are appended as
				// given; e.g. ReceiveId 7, pageIndex 1, pagesize 10 yields
				// ?ReceiveId=7&provinceid=..&cityid=..&areaid=..&PageIndex=1&pagesize=10.
				String content = "?ReceiveId="+URLEncoder.encode(Integer.toString(ReceiveId), "UTF-8")+
						  "&provinceid="+provinceid+
						  "&cityid="+cityid+
						  "&areaid="+areaid+
						  "&PageIndex="+URLEncoder.encode(Integer.toString(pageIndex), "UTF-8")+
				          "&pagesize="+URLEncoder.encode(Integer.toString(pagesize), "UTF-8");
				// All parsing happens in the callback, so listitems changes only once the reply
				// has arrived, not when this method returns.
				RequestTask.getInstance().requestBase(HttpUrlConstant.MESSAGEINFOS_DATA+content, null, new IHandlerBack() {

					@Override
					public void iHandlerBack(String response) {
						try {
							JSONObject json = new JSONObject(response);
							// Both result and message are read before the branch, so a reply
							// missing either key throws and is only logged.
							int result = json.getInt("result");
							String message = json.getString("message");
							if(result==1){
								JSONArray JsonArray = json.getJSONArray("data");
								sum = JsonArray.length();
								for (int i = 0; i < JsonArray.length(); i++) {
									Map<String,Object> map = new HashMap<String, Object>();
									// Every element must carry all eight keys; a missing one
									// throws mid-loop, which keeps the rows already added but
									// skips notifyDataSetChanged.
									int MessageId = JsonArray.getJSONObject(i).getInt("MessageId");
									int ReceiveId = JsonArray.getJSONObject(i).getInt("ReceiveId");
									int MessageSendType = JsonArray.getJSONObject(i).getInt("MessageSendType");
									String MessageConect = JsonArray.getJSONObject(i).getString("MessageConect");
									String SendTime = JsonArray.getJSONObject(i).getString("SendTime");
									int msgStatus = JsonArray.getJSONObject(i).getInt("msgStatus");
									String msgExtra = JsonArray.getJSONObject(i).getString("msgExtra");
									String msgSendType = JsonArray.getJSONObject(i).getString("msgSendType");
									map.put("MessageId", MessageId);
									map.put("ReceiveId", ReceiveId);
									map.put("MessageSendType", MessageSendType);
									map.put("MessageConect", MessageConect);
									map.put("SendTime", SendTime);
									map.put("msgStatus", msgStatus);
									map.put("msgExtra", msgExtra);
									map.put("msgSendType", msgSendType);
									listitems.add(map);
								}
								adapter.notifyDataSetChanged();
							}else {
								Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		}
	}
}
