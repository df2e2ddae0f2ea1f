/*
 * Fetches one page of merchants and appends it to a list shared with an adapter. getRuZhuData
 * gathers region, category and name filters from preferences, adds paging, location and sort, and
 * posts them with the loading dialog. The handler treats message 1 as the reply: it dismisses the
 * dialog, parses the rows into maps and notifies the adapter. The static sum keeps the row count
 * of the most recent reply, and the fragment reads it to decide whether another page exists.
 * Callers clear the list themselves before asking for page 1.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlreadyinMgr {

    private Context context;
    private List<Map<String, Object>> listitems;
    private AlreadyinAdapter adapter;
    private Dialog dialog;
    /**
     * Static, so it is shared by all instances; a reply with result 1 resets it to 0 and then sets
     * it to the number of rows in that reply.
     */
    public static int sum;

    public AlreadyinMgr(Context context, AlreadyinAdapter adapter, List<Map<String, Object>> listitems,Dialog dialog) {
        this.context = context;
        this.adapter = adapter;
        this.listitems = listitems;
        this.dialog = dialog;
    }

    /**
     * Reads the filters again on each call, so changes saved to preferences apply on the next page
     * or refresh.
     */
    public void getRuZhuData(int AgentsId, int SettledState, int PageIndex, int pagesize, double localLat, double localLin, int distanceSort, PullToRefreshGridView treeView) {
        SharedPreferences preferences_salesman = context.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        String provinceId = preferences_salesman.getString("provinceId", "");
        String cityId = preferences_salesman.getString("cityId", "");
        String regionId = preferences_salesman.getString("regionId", "");
        SharedPreferences preferences = context.getSharedPreferences("type", Context.MODE_PRIVATE);
        int storeSort = preferences.getInt("storeSort", 0);
        int storeSortSmall = preferences.getInt("storeSortSmall",0);
        SharedPreferences sharedPreferences_already = context.getSharedPreferences("already", Context.MODE_PRIVATE);
        String storeName = sharedPreferences_already.getString("storeName", "");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provinceId", provinceId);
            jsonObject.put("cityId", cityId);
            jsonObject.put("areaId", regionId);
            jsonObject.put("settledState", SettledState);
            jsonObject.put("pageIndex", PageIndex);
            jsonObject.put("pageSize", pagesize);
            jsonObject.put("storeSort",storeSort);
            jsonObject.put("storeSortSmall",storeSortSmall);
            jsonObject.put("lat",localLat);
            jsonObject.put("lng",localLin);
            jsonObject.put("distanceSort",distanceSort);
            jsonObject.put("storeName",storeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is expected on handler below as message 1, and the dialog is passed along with
        // the request.
        netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSRUZHU_DATA, jsonObject, handler, 1, dialog, context);
    }


    /**
     * Created with the default constructor, so it is bound to the looper of the thread that
     * constructs the manager.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    String data = (String) msg.obj;
                    // Dismissed before any check, so a null or failed reply still closes the
                    // dialog.
                    dialog.dismiss();
                    if (data != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            int result = jsonObject.getInt("result");
                            if (result == 1) {
                                // With result 1, data that is not a JSON array adds nothing
                                // and sets sum to 0.
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                sum = 0;
                                // getString throws when "data" is absent; the catch below swallows
                                // that, and sum has already been reset to 0.
                                if (!(jsonObject.getString("data").equals("null"))) {
                                    if (jsonArray != null) {
                                        sum = jsonArray.length();
                                        // Every row needs the four string fields and a numeric
                                        // distance; a missing one throws, which leaves the rows
                                        // added so far in the list and skips the notify.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            String MerchantName = jsonArray.getJSONObject(i).getString("merchantName");
                                            String ImgURL = jsonArray.getJSONObject(i).getString("imgUrl");
                                            String MerchantId = jsonArray.getJSONObject(i).getString("merchantId");
                                            String enterTime = jsonArray.getJSONObject(i).getString("enterTime");
                                            // Stored as a boxed Double, which the adapters cast
                                            // back to double.
                                            map.put("distance", jsonArray.getJSONObject(i).getDouble("distance"));
                                            map.put("MerchantName", MerchantName);
                                            map.put("ImgURL", ImgURL);
                                            map.put("time", enterTime);
                                            map.put("MerchantId", MerchantId);
                                            // Appends rather than replaces, so page 2 rows follow
                                            // the page 1 rows.
                                            listitems.add(map);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    };
}
