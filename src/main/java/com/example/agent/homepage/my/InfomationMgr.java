/*
 * Loads a page of messages for an agent region and appends them to a list shared with
 * InformationAdapter. getInformationData posts agRegionId, a fixed msgStatus of 0, the page index
 * and the page size with reply code 1. The handler closes the loading dialog, then, on result 1,
 * turns each "data" entry into a map and appends it. Because it only appends, successive pages
 * accumulate, and callers must clear the list to reload. Any other result code shows the server's
 * message as a toast.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 消息
public class InfomationMgr {
    private InformationAdapter adapter;
    private List<Map<String, Object>> listitems;
    private Context context;


    /**
     * Loading dialog dismissed when a reply arrives; it must not be null.
     */
    private Dialog dialog;

    public InfomationMgr(Context mcontext, InformationAdapter mAdapter, List<Map<String,
            Object>> mlistitems, Dialog mdialog, PullToRefreshGridView mview) {
        this.context = mcontext;
        this.adapter = mAdapter;
        this.listitems = mlistitems;
        this.dialog = mdialog;
        // The refresh view may be null; the handler checks for that before completing a refresh.
        this.view = mview;
    }

    /**
     * 消息接收数据
     */
    public void getInformationData(int agRegionId, int PageIndex, int pagesize) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agRegionId", agRegionId);
            jsonObject.put("msgStatus", 0);
            // Page index and size are passed straight through; this class does no paging itself.
            jsonObject.put("pageIndex", PageIndex);
            jsonObject.put("pageSize", pagesize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.MESSAGEINFOS_DATA, jsonObject, handler, 1);
    }

    /**
     * Public but never assigned here.
     */
    public int sum;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String result = (String) msg.obj; // 结果
                // Dismissed before parsing, so the dialog closes even when the reply is an error
                // or invalid JSON.
                dialog.dismiss();
                try {
                    JSONObject jsonobject = new JSONObject(result);
                    int code = jsonobject.getInt("result");
                    String message = jsonobject.getString("message");
                    if (code == 1) {
                        JSONArray jsonarray = jsonobject.getJSONArray("data");

                        for (int i = 0; i < jsonarray.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();

                            int MessageId = jsonarray.getJSONObject(i).getInt("msgid");
                            String SendTime = jsonarray.getJSONObject(i).getString("createTime");
                            int MessageSendType = jsonarray.getJSONObject(i).getInt("msgType");
                            String MessageConect = jsonarray.getJSONObject(i).getString("msgContent");
                            int msgStatus = jsonarray.getJSONObject(i).getInt("msgStatus");
                            String msgExtra = jsonarray.getJSONObject(i).getString("msgExtra");
                            String msgSendType = jsonarray.getJSONObject(i).getString("msgSendType");

                            // Server field names are remapped to the keys the adapter reads, for
                            // example msgid becomes MessageId and createTime becomes SendTime.
                            map.put("MessageId", MessageId);
                            map.put("MessageSendType", MessageSendType);
                            map.put("MessageConect", MessageConect);
                            map.put("SendTime", SendTime);
                            map.put("msgStatus", msgStatus);
                            map.put("msgExtra", msgExtra);
                            map.put("msgSendType", msgSendType);


                            listitems.add(map);
                        }
                        // Completes a pull-to-refresh only on success and only when a view was
                        // supplied.
                        if (view != null) {
                            view.onRefreshComplete();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Declared here at the end but set in the constructor alongside the other fields.
     */
    private PullToRefreshGridView view;
}
