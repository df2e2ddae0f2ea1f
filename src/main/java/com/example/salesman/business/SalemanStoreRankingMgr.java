/*
 * Loads one page of a salesman's store ranking and appends it to a list that the caller shares
 * with its adapter. getStoreRankData posts the query with a loading dialog. On success, each store
 * row becomes a map carrying a running rank, and the adapter is notified. The rank counter resets
 * when page 1 is requested and otherwise continues from the previous page, so pages are expected
 * in order on the same instance.
 */
package com.example.salesman.business;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.agent.homepage.business.StoreAdapter;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
业务员业务分析-商户排名页面逻辑处理
 */
public class SalemanStoreRankingMgr {
    private Context context;
    private StoreAdapter adapter;
    /**
     * Shared with the caller and with adapter; this class only appends rows to it and never
     * removes any.
     */
    private List<Map<String,Object>> listitems;
    private Dialog dialog;
    /**
     * The next rank to assign; it is kept between calls so that later pages continue the
     * numbering.
     */
    private int rank;
    /**
     * The number of rows in the most recent successful page, set before those rows are appended.
     */
    public int sum;

    /**
     * Stores references only; every later request uses this same list, adapter and dialog.
     */
    public SalemanStoreRankingMgr(Context context, StoreAdapter adapter, List<Map<String,Object>> listitems, Dialog dialog){
        this.context = context;
        this.adapter = adapter;
        this.listitems = listitems;
        this.dialog = dialog;
    }

    /*
    获取商户排名信息数据
     */
    public void getStoreRankData(int salemanId, String conditionType, final int pageIndex, int pageSize, String startDate, String endDate) {
        JSONObject param = new JSONObject();
        try {
            // salemanId is sent as a string, while pageIndex and pageSize are sent as numbers.
            param.put("salemanId",Integer.toString(salemanId));
            param.put("conditionType",conditionType);
            param.put("pageIndex",pageIndex);
            param.put("pageSize",pageSize);
            param.put("startDate",startDate);
            param.put("endDate",endDate);
            netutils.getInstance().postToDialog(HttpUrlConstant.SALESMANRANKING_DATA, param, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case -1://失败
                            if (dialog != null)
                                dialog.dismiss();
                            String error = (String) msg.obj;
                            CommonUtils.showToast(context, error);
                            break;
                        case 1://成功
                            dialog.dismiss();
                            try {
                                String content = (String) msg.obj;
                                if (content != null) {
                                    JSONObject json = new JSONObject(content);
                                    // A missing result or message key throws and lands in the
                                    // catch, so no toast is shown in that case.
                                    int result = json.getInt("result");
                                    String message = json.getString("message");
                                    if (result == 1) {
                                        JSONArray data = json.getJSONArray("data");
                                        sum = data.length();

                                        // With a pageSize of 10, page 1 gives ranks 0–9, and page
                                        // 2 then gives 10–19 because rank is not reset.
                                        if (pageIndex == 1) {
                                            rank = 0;//从0开始排
                                        }
                                        for (int i=0;i<data.length();i++) {
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            String storePic = data.getJSONObject(i).getString("storePic");
                                            String storeName = data.getJSONObject(i).getString("storeName");
                                            String storeId = data.getJSONObject(i).getString("storeId");
                                            int transactionNum = data.getJSONObject(i).getInt("transactionNum");
                                            double totalPayValue = data.getJSONObject(i).getDouble("totalPayValue");
                                            int memberCount = data.getJSONObject(i).getInt("memberCount");

                                            map.put("rank", rank);
                                            map.put("storePic", storePic);
                                            map.put("storeName", storeName);
                                            map.put("storeId", storeId);
                                            map.put("transactionNum", transactionNum);
                                            map.put("totalPayValue", totalPayValue);
                                            map.put("memberCount", memberCount);

                                            // Each row is added as soon as it is parsed, so a bad
                                            // row later in the page leaves the earlier rows in the
                                            // list.
                                            listitems.add(map);
                                            rank += 1;
                                        }
                                        adapter.notifyDataSetChanged();

                                    } else {
                                        // When result is not 1, the server message is shown and
                                        // the list is left unchanged.
                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Notifying here shows any rows that were added before the parse
                                // failure.
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }, 1,dialog,context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
