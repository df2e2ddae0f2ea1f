/*
 * Fetches one page of merchants and appends its rows to the list it shares with the fragment and
 * the adapter. getDaiHuifuData gathers filters from SharedPreferences, adds the caller's paging,
 * location and sort values, and posts them together with the loading dialog. The reply comes back
 * to handler with what 1, or with -1 on error. handler turns each entry of the data array into a
 * map and records the page's row count in the static sum, which the fragment uses to decide
 * whether to request another page. Because sum is static, every ResetMgr instance reads and writes
 * the same value.
 */
package com.example.agent.homepage.merchantadministrate;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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

/**
 * The context is used for preferences and toasts; the list, adapter and dialog are the caller's
 * own objects, held by reference.
 */
public class ResetMgr {
    private Context context;
    private List<Map<String, Object>> listitems;
    private ResetAdapter adapter;
    private Dialog dialog;
    public ResetMgr(Context context,ResetAdapter adapter,List<Map<String, Object>> listitems,Dialog dialog){
        this.context=context;
        this.adapter=adapter;
        this.listitems=listitems;
        this.dialog=dialog;
    }
    /**
     * Row count of the last successful page. It is reset to 0 on each result-1 reply, so an empty
     * or null data field stops further paging.
     */
    public static int sum;
    /**
     * Sends the filters of getDaiRuzhuData plus pageIndex, pageSize, lat, lng and distanceSort.
     * Rows arrive later and are appended, so a caller starting again at page 1 must clear the list
     * first.
     */
    public void getDaiHuifuData(int AgentsId, int SettledState,int PageIndex,int PageSize,double locaLat,double locaLin,int distanceSort,PullToRefreshGridView lv){
        //业务员
        int SalamanId = Merchantadministrate_Activity.SalamanId;
        //时间段
        SharedPreferences time = context.getSharedPreferences("time", Context.MODE_PRIVATE);
        // As in the fragment, start_date becomes overTime and end_date becomes lessTime, and the
        // range is sent only when end_date exists.
        String overTime = time.getString("start_date", null);
        String lessTime = time.getString("end_date", null);
        //商家种类
        SharedPreferences type = context.getSharedPreferences("type", Context.MODE_PRIVATE);
        int storeSort= type.getInt("storeSort", 0);
        int storeSortSmall = type.getInt("storeSortSmall", 0);
        //门店名称
        SharedPreferences resetName = context.getSharedPreferences("reset",Context.MODE_PRIVATE);
        String storeName = resetName.getString("storeName", "");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agentRegionId", AgentsId);        //地址
            jsonObject.put("settledState", SettledState);   //状态
            jsonObject.put("salemanId", SalamanId);       //业务员id
            jsonObject.put("storeSort", storeSort);        //商家种类
            jsonObject.put("storeSortSmall", storeSortSmall);   //商家小种类
            jsonObject.put("pageIndex", PageIndex);
            jsonObject.put("pageSize", PageSize);
            // Coordinates are sent even when they are 0.0 because no location was given.
            jsonObject.put("lat", locaLat);
            jsonObject.put("lng", locaLin);
            jsonObject.put("distanceSort", distanceSort);
            jsonObject.put("storeName", storeName);
            if (lessTime!=null){
                jsonObject.put("lessTime", lessTime);           //大时间
                jsonObject.put("overTime", overTime);             //小时间
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs the full request body under the tag "tag".
        Log.d("tag",jsonObject.toString());

        // The dialog and context are handed over with the request, and the reply is delivered to
        // handler with what 1.
        netutils.getInstance().postToDialog(HttpUrlConstant.AGENTSRUZHU_DATA, jsonObject, handler, 1, dialog, context);

    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs this manager.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String errormga=(String)msg.obj;
                    CommonUtils.showToast(context, errormga);
                    break;
                case 1:
                    String str=(String)msg.obj;
                    // Closes the loading dialog for every reply with what 1, including one with a
                    // null body.
                    dialog.dismiss();
                    if(str!=null){
                        try {
                            JSONObject jsonObject=new JSONObject(str);
                            int result=jsonObject.getInt("result");
                            if (result==1) {
                                JSONArray jsonData=jsonObject.optJSONArray("data");
                                // Cleared before parsing, so a reply whose data is JSON null or
                                // not an array leaves sum at 0 and the next pull-up stops.
                                sum = 0;
                                // getString on a JSON null returns the text "null", which this
                                // check catches; optJSONArray returning null covers any other
                                // value that is not an array.
                                if (!(jsonObject.getString("data").equals("null"))) {
                                    if (jsonData!=null){
                                        // Counts only this page's rows, not the running total: a
                                        // first page of 10 followed by a second page of 4 leaves
                                        // sum at 4.
                                        sum = jsonData.length();
                                        for (int i = 0; i <jsonData.length() ; i++) {
                                            // These keys match the ones StayinAdapter.getView
                                            // reads. distance is stored as a Double and time as
                                            // the raw enterTime string.
                                            Map<String, Object> map = new HashMap<String, Object>();

                                            String MerchantName=jsonData.getJSONObject(i).getString("merchantName");
                                            String ImgURL=jsonData.getJSONObject(i).getString("imgUrl");
                                            String MerchantId=jsonData.getJSONObject(i).getString("merchantId");
                                            String time=jsonData.getJSONObject(i).getString("enterTime");
                                            String SalamanName=jsonData.getJSONObject(i).getString("salemanName");
                                            double distance=jsonData.getJSONObject(i).getDouble("distance");
                                            map.put("distance",distance);
                                            map.put("MerchantName",MerchantName);
                                            map.put("ImgURL",ImgURL);
                                            map.put("SalamanName",SalamanName);
                                            map.put("time",time);
                                            map.put("MerchantId",MerchantId);
                                            // Rows are appended rather than replaced, so pages
                                            // build up in the shared list until the fragment
                                            // clears it.
                                            listitems.add(map);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }

                                }
                            }

                        } catch (JSONException e) {
                            // A malformed entry stops the loop, and the rows already appended stay
                            // in the list.
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    } ;
}
