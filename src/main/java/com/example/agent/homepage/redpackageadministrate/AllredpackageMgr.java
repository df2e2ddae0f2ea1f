/*
 * Sends one red-packet page request and turns the JSON reply into rows in a list it shares with
 * the fragment. getAllRedPackageData posts the region, page number, page size and an optional
 * merchant name to HONGBAO_DATA, with the shared loading dialog and this object's handler. The
 * handler parses a successful reply, appends each item as a map to the list, records the page's
 * row count in sum, dismisses the dialog and notifies the adapter. Failures show a toast instead.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

/**
 * Describe:有关所有红包管理界面的MGR类
 */
public class AllredpackageMgr {
    private Context context;
    private Drainage_Adapter adapter;
    private List<Map<String, Object>> listitems;
    private Dialog dialog;
    /**
     * Row count of the last parsed page; the fragment reads it to decide whether another page may
     * exist.
     */
    public int sum;
    /**
     * Keeps references rather than copies, so rows added here appear in the fragment's adapter and
     * the fragment's clear() empties them.
     */
    public AllredpackageMgr(Context context, Drainage_Adapter adapter, List<Map<String, Object>> listitems,Dialog dialog){
        this.context = context ;
        this.adapter = adapter ;
        this.listitems = listitems;
        this.dialog = dialog;
    }


    /****************获取红包管理界面数据************/
    public void getAllRedPackageData(int agentRegionId, int pageIndex, int pageSize, String
            merchantName, PullToRefreshGridView gvw){
        JSONObject params = new JSONObject();
        try{
            // Both branches send the same three keys; merchantName is added only when it is
            // non-null, so a null name asks for all merchants.
            if(merchantName!=null)
            {
                /*有商家名时按商家名搜索*/
                params.put("agentRegionId",agentRegionId);
                params.put("pageIndex",pageIndex);
                params.put("pageSize",pageSize);
                params.put("merchantName", merchantName);
            }else{
                params.put("agentRegionId",agentRegionId);
                params.put("pageIndex",pageIndex);
                params.put("pageSize",pageSize);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.d("tag",params.toString());
        // The reply is handled by the handler below, which acts on what codes 1 (a reply string)
        // and -1.
        netutils.getInstance().postToDialog(HttpUrlConstant.HONGBAO_DATA, params, handler, 1, dialog, context);
    }

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds this
     * manager, which is the main thread in the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    CommonUtils.showToast(context, "前方拥挤，请稍后再试...");
                    break;
                case 1:
                {
                    // A null reply string falls through without a toast or a dismiss.
                    String data = (String) msg.obj;
                    if (data != null)
                    {
                        try {
                            JSONObject obj = new JSONObject(data);
                            int result = obj.getInt("result");
                            String message = obj.getString("message");
                            // Any result other than 1 shows the server's message field as a toast.
                            if (result == 1) {
                                String s1 = obj.getString("data");
                                // The data field is compared as text, so a JSON null becomes the
                                // string "null" and is treated as no rows.
                                if (!s1.equals("null")) {
                                    JSONArray data1 = obj.getJSONArray("data");
                                    // Set before the loop, so a full 10-item page makes the
                                    // fragment allow one more pull-up.
                                    sum = data1.length();
                                    for (int i = 0; i < data1.length(); i++) {
                                        Map<String, Object> mp = new HashMap<String, Object>();
                                        /*item:BounsName:红包名称 ImageUrl:红包图片url
                                        Account:红包面额 putNum:红包投放量 receiveNum:已领 using:已用*/
                                        String ImgURL = data1.getJSONObject(i).getString("imageUrl");
                                        String BounsName = data1.getJSONObject(i).getString("bounsName");
                                        Double Account = data1.getJSONObject(i).getDouble("account");
                                        int putNum = data1.getJSONObject(i).getInt("putNum");
                                        int ReceiveNum = data1.getJSONObject(i).getInt("receiveNum");
                                        int UsingNum = data1.getJSONObject(i).getInt("usingNum");
                                        int BonusState = data1.getJSONObject(i).getInt("bonusState");
                                        int BonusId = data1.getJSONObject(i).getInt("bonusId");
                                        int BonusTypeId = data1.getJSONObject(i).getInt("bonusTypeId");
                                        mp.put("ImgURL", ImgURL);/*红包图片url*/
                                        mp.put("BounsName", BounsName);/*红包名称*/
                                        mp.put("Account", Account);/*红包面额*/
                                        mp.put("putNum", putNum);/*小红包投放量*/
                                        mp.put("ReceiveNum", ReceiveNum);/*已领*/
                                        mp.put("UsingNum", UsingNum);/*已用*/
                                        mp.put("BonusState",BonusState);/*红包状态*/
                                        mp.put("BonusId",BonusId);/*红包ID*/
                                        mp.put("BonusTypeId",BonusTypeId);/*红包TypeID*/
                                        // Rows are appended, so successive pages accumulate until
                                        // the fragment clears the list.
                                        listitems.add(mp);
                                    }
                                    dialog.dismiss();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    dialog.dismiss();
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                dialog.dismiss();
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON, or that lacks an expected key, ends
                            // here with a toast.
                            CommonUtils.showToast(context, "前方拥挤，请稍后再试.");
                        }
                    }
                }
                break;
            }
        }
    };

}
