/*
 * Fetches one page of store ranking rows from the agent ranking endpoint and appends them to a
 * list shared with a StoreAdapter. getStoreRankData builds a JSON request body, posts it through
 * netutils, and handles the reply in a Handler. On success it dismisses the loading dialog, turns
 * each data entry into a map with a running rank, and notifies the adapter. On a failure message
 * it shows the returned text. The rank counter persists across calls, so pages requested in order
 * 1, 2, 3 get consecutive ranks.
 */
package com.example.agent.homepage.business;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreRankingMgr {

    private Context context;
    /**
     * Running position given to each appended row; it carries over between calls and restarts at 0
     * only when a reply for page 1 arrives.
     */
    private int rank;
    private StoreAdapter adapter;
    /**
     * Same list instance the adapter displays, so rows added here appear after
     * notifyDataSetChanged; clearing it is left to the caller.
     */
    private List<Map<String, Object>> listitems;
    /**
     * Loading dialog shown by the caller; it is dismissed when a reply arrives, not when the
     * request starts.
     */
    private Dialog dialog;
    /**
     * Number of entries in the most recent successful page, counted before any row is parsed.
     */
    public int sum;

    /**
     * Keeps references only; no request starts until getStoreRankData is called.
     */
    public StoreRankingMgr(Context context, StoreAdapter adapter, List<Map<String, Object>> listitems,Dialog dialog,int pageIndex) {
        this.context= context;
        this.adapter = adapter;
        this.listitems = listitems;
        this.dialog = dialog;
    }

    /**
     * Sends the request asynchronously and returns at once, with the result arriving later on the
     * Handler. agId is sent as a string under agRegionId, while pageIndex and pageSize go as
     * numbers. With pageSize 10, page 1 yields ranks 0 to 9 and a following page 2 yields 10 to
     * 19.
     */
    public void getStoreRankData(int agId,String conditionType,int pageIndex,final int pageSize,String startDate,String endDate){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agRegionId",Integer.toString(agId));
            jsonObject.put("conditionType",conditionType);
            jsonObject.put("pageIndex",pageIndex);
            jsonObject.put("pageSize",pageSize);
            jsonObject.put("startDate",startDate);
            jsonObject.put("endDate",endDate);

            // The anonymous Handler is bound to the calling thread's looper, so handleMessage runs
            // there; msg.what 1 carries the response body and -1 an error text, both as strings in
            // msg.obj.
            netutils.getInstance().postToDialog(HttpUrlConstant.AGENTRANKING_DATA, jsonObject, new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:// 成功

                            dialog.dismiss();
                            JSONObject json;
                            try {
                                String  results = (String) msg.obj;
                                if (results != null) {
                                    json = new JSONObject(results);
                                    // result 1 means success; any other value shows the server's
                                    // message and leaves the list unchanged.
                                    int result = json.getInt("result");
                                    String message = json.getString("message");
                                    if (result == 1) {
                                        JSONArray array = json.getJSONArray("data");
                                        sum = array.length();
                                        // Uses the pageIndex of this call, captured by the
                                        // handler, so a page 1 reply restarts numbering even after
                                        // other pages were loaded.
                                        if(pageIndex==1){
                                            rank = 0;
                                        }
                                        // If a field is missing partway through, the rows added so
                                        // far stay in the list and the catch below notifies the
                                        // adapter.
                                        for (int i = 0; i < array.length(); i++) {

                                            Map<String, Object> map = new HashMap<String, Object>();
                                            String storePic = array.getJSONObject(i).getString("storePic");
                                            String storeName = array.getJSONObject(i).getString("storeName");
                                            String storeId = array.getJSONObject(i).getString("storeId");
                                            int transactionNum = array.getJSONObject(i).getInt("transactionNum");
                                            double totalPayValue = array.getJSONObject(i).getDouble("totalPayValue");
                                            int memberCount = array.getJSONObject(i).getInt("memberCount");

                                            map.put("rank",rank);
                                            map.put("storePic",storePic);
                                            map.put("storeName",storeName);
                                            map.put("storeId",storeId);
                                            map.put("transactionNum",transactionNum);
                                            map.put("totalPayValue",totalPayValue);
                                            map.put("memberCount",memberCount);
                                            listitems.add(map);
                                            rank ++;
                                        }
                                        adapter.notifyDataSetChanged();

                                    } else {
                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        case -1:
                            if (dialog!=null) {
                                dialog.dismiss();
                            }
                            String retMsg = (String) msg.obj;

                            // Failure text from the network layer is shown as is.
                            CommonUtils.showToast(context, retMsg);
                            break;
                    }
                }

            }, 1, dialog, context);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
