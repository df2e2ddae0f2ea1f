/*
 * Fetches one page of messages with msgStatus 0 for a salesman and appends them to a list it
 * shares with the caller's adapter. Each call posts a JSON request through netutils with its own
 * anonymous Handler. A what-1 reply is parsed into one map per message, sum records how many rows
 * came back and the adapter is notified; a what-1 reply whose result is not 1 shows the server
 * message as a toast, and what -1 shows the reply text as a toast. Callers must clear the list
 * themselves when reloading from page 1.
 */
package com.example.salesman;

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

public class SalesmanmessageMgr {
    private List<Map<String, Object>> listitems;  //存放数据
    private Context context;
    private SalesmanmessageAdapter adapter;
    /**
     * Row count of the last page parsed successfully; the fragment compares it with the page size
     * to decide whether to ask for another page.
     */
    public int sum;

    public SalesmanmessageMgr(Context context, SalesmanmessageAdapter adapter, List<Map<String, Object>> listitems) {
        this.context = context;
        this.adapter = adapter;
        this.listitems = listitems;
    }
    /**
     * listView may be null; when it is given, its refresh is completed after a successful page.
     */
    public void getInformationData(int agSaleId,int PageIndex,int PageSize,final PullToRefreshGridView listView) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("agSaleId", agSaleId);
            jsonobj.put("msgStatus", 0);
            jsonobj.put("pageIndex",PageIndex);
            jsonobj.put("pageSize", PageSize);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.SALEMESSAGEINFOS_DATA, jsonobj, new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        String sss = (String) msg.obj;
                        // The list size before this reply is noted so a failed parse can remove
                        // only the rows added by this reply.
                        int start = listitems.size();
                        try {
                            JSONObject jonn = new JSONObject(sss);
                            int result = jonn.getInt("result");
                            String message = jonn.getString("message");
                            if (result == 1) {
                                Map<String, Object> map = null;
                                JSONArray jsonarr = jonn.getJSONArray("data");
                                if(jsonarr!=null){
                                   sum=jsonarr.length();
                                }
                                for (int i = 0; i < jsonarr.length(); i++) {
                                    map = new HashMap<String, Object>();
                                    int mid = jsonarr.getJSONObject(i).getInt("msgid");
                                    String sendTime = jsonarr.getJSONObject(i).getString("createTime");
                                    int msgSendType = jsonarr.getJSONObject(i).getInt("msgSendType");
                                    String sss2 = jsonarr.getJSONObject(i).getString("msgContent");
                                    int msgType= jsonarr.getJSONObject(i).getInt("msgType");
                                    int msgStatus = jsonarr.getJSONObject(i).getInt("msgStatus");
                                    String msgExtra=jsonarr.getJSONObject(i).getString("msgExtra");
                                    // msgSendType is read twice, stored as an int under
                                    // MessageSendType and as a string under msgSendType, so the
                                    // adapter can look up either key.
                                    String msgSendType1 = jsonarr.getJSONObject(i).getString("msgSendType");
                                    map.put("MessageId", mid);
                                    map.put("MessageSendType", msgSendType);
                                    map.put("MessageConect", sss2);
                                    map.put("SendTime", sendTime);
                                    map.put("msgType", msgType);
                                    map.put("msgStatus", msgStatus);
                                    map.put("msgExtra", msgExtra);
                                    map.put("msgSendType", msgSendType1);
                                    listitems.add(map);
                                }
                                if(listView!=null){
                                    listView.onRefreshComplete();
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Rolls back a partial page: if 10 rows were shown and the 4th new
                            // item is missing a field, rows 10 to 12 are removed and the list
                            // returns to 10.
                            listitems.subList(start, listitems.size()).clear();
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case -1:
                        String s2 = (String) msg.obj;
                        CommonUtils.showToast(context,s2);
                        break;
                }
            }
        }, 1);
    }
}
