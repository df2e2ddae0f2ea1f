/*
 * Fetches one page of merchants in a given settlement state and appends them to a list shared with
 * SaleAuditingAdapter. getYiRuZhuData assembles the request from its arguments plus filters saved
 * in SharedPreferences, then posts it along with the dialog. The Handler parses the reply, adds
 * one map per merchant to the list and notifies the adapter. Rows are never cleared here, so
 * callers clear the list themselves before requesting page 1.
 */
package com.example.salesman.merchant;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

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

public class SaleAuditingMgr {

    private Context context;
    private SaleAuditingAdapter adapter;
    private List<Map<String,Object>> listitems;
    private Dialog dialog;
    /**
     * Static, so all managers share one value: the number of rows in the most recent successful
     * page, which the fragment reads to decide whether to fetch more.
     */
    public static int sum;

    /**
     * Keeps the caller's list and adapter by reference; the adapter must read this same list for
     * new rows to appear.
     */
    public SaleAuditingMgr(Context context, SaleAuditingAdapter adapter,
                           List<Map<String,Object>> listitems, Dialog dialog) {

        this.context = context;
        this.adapter = adapter;
        this.dialog = dialog;
        this.listitems = listitems;
    }

    /**
     * Example payload: salemanId, settledState 2, pageIndex 1, pageSize 10, lat and lng,
     * distanceSort 0 and storeName. storeSort and storeSortSmall are added when storeSort is
     * nonzero, and lessTime and overTime when an end date is saved.
     */
    public void getYiRuZhuData(int SalamanId, int SettledState, int pageIndex,
                               int pagesize, double locaLat, double locaLin, int distanceSort, PullToRefreshGridView listView) {

        SharedPreferences sharedPreferences1 = context.getSharedPreferences("saleType", Context.MODE_PRIVATE);
        int storeSort = sharedPreferences1.getInt("storeSort", 0);
        int storeSortSmall = sharedPreferences1.getInt("storeSortSmall", 0);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "time", Context.MODE_PRIVATE);
        String lessdate = sharedPreferences.getString("end_date", null);//获取本地保存的结束时间
        String overdate = sharedPreferences.getString("start_date", null);//获取本地保存的开始时间
        //销售商店名称
        SharedPreferences sp = context.getSharedPreferences("saleAudi", 0);
        String storeName = sp.getString("storeName", "");//店名(第一个value填上面的key,第二个用于默认值)
        JSONObject parmas = new JSONObject();
        try {
            parmas.put("salemanId", SalamanId);
            parmas.put("settledState", SettledState);
            parmas.put("pageIndex", pageIndex);
            parmas.put("pageSize", pagesize);
            parmas.put("lat", locaLat);
            parmas.put("lng", locaLin);
            parmas.put("distanceSort", distanceSort);
            parmas.put("storeName",storeName);
            // A zero storeSort means no category filter, so neither category key is sent.
            if (storeSort != 0) {//面板传上来的
                parmas.put("storeSort", storeSort);
                parmas.put("storeSortSmall", storeSortSmall);
            }
            // lessTime comes from end_date and overTime from start_date; only the end date's
            // presence is checked.
            if (lessdate != null) {//本地存起来的
                parmas.put("lessTime", lessdate);
                parmas.put("overTime", overdate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToDialog(HttpUrlConstant.SALESMANSRUZHU_DATA,
                parmas, handler, 1, dialog,context);
    }

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that built this manager.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String data = (String) msg.obj;
                    CommonUtils.showToast(context, data);
                    break;
                // The dialog is dismissed before parsing. An absent message or data field, or an
                // absent row field, throws JSONException; that stops the loop at that row, while
                // rows added before it stay in the list.
                case 1:
                    String stringData = (String) msg.obj;
                    dialog.dismiss();
                    try {
                        JSONObject jo = new JSONObject(stringData);
                        int result = jo.getInt("result");
                        jo.getString("message");
                        switch (result) {
                            case 0:
                                break;
                            case 1:
                                JSONArray jar = jo.getJSONArray("data");
                                if (jar != null){
                                    // sum counts the rows in this page only, not a running total,
                                    // and is also copied into each row map under the key sum.
                                    sum = jar.length();
                                    for (int i = 0; i < jar.length(); i++) {
                                        Map<String,Object> maps = new HashMap<>();
                                        String merchantName = jar.getJSONObject(i).getString("merchantName");
                                        String imgURL = jar.getJSONObject(i).getString("imgUrl");
                                        String merchantId = jar.getJSONObject(i).getString("merchantId");
                                        String time = jar.getJSONObject(i).getString("enterTime");
                                        String salamanName = jar.getJSONObject(i).getString("salemanName");
                                        String Address = jar.getJSONObject(i).getString("address");
                                        // distance is stored as a boxed Double, which the adapter
                                        // casts back to double.
                                        double distance =jar.getJSONObject(i).getDouble("distance");
                                        maps.put("MerchantName", merchantName);
                                        maps.put("ImgURL", imgURL);
                                        maps.put("sum",sum);
                                        maps.put("MerchantId", merchantId);
                                        maps.put("time", time);
                                        maps.put("SalamanName", salamanName);
                                        maps.put("Address",Address);
                                        maps.put("distance",distance);
                                        listitems.add(maps);
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }

                    break;
            }
        }
    };
}
