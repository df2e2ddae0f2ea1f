/*
 * Fetches one page of bonus to-do items for an agent salesman id and appends them as row maps to
 * the caller's list. The request is posted from getWaitdoListData, and the reply is handled by the
 * handler field, which parses the rows and notifies the shared adapter. The map keys written here
 * are the ones SalesmanwaitdoAdapter reads when drawing each row.
 */
package com.example.salesman.waitDo;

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

public class SalemanWaitdoListMgr {
    private Context context;
    private SalesmanwaitdoAdapter adapter;
    private List<Map<String,Object>> listitems;
    /**
     * Row count of the last reply with result 1. It is left unchanged by failures.
     */
    public int sum;


    /**
     * Keeps the caller's list and adapter, and rows are added to that same list.
     */
    public SalemanWaitdoListMgr(Context context, SalesmanwaitdoAdapter adapter,List<Map<String,Object>> listitems) {
        this.context=context;
        this.adapter=adapter;
        this.listitems=listitems;
    }

    public void getWaitdoListData( int agId, int PageIndex, final int pagesize, final PullToRefreshGridView mPuPullTo) {
        JSONObject json=new JSONObject();

        try {
            json.put("agSaleId",agId);
            json.put("pageIndex",PageIndex);
            json.put("pageSize",pagesize);
            // The post is inside the try block, so a failing put means no request is sent at all.
            netutils.getInstance().postToServer(HttpUrlConstant.SALESMANTODO_DATA,json,handler,1);
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }
    /**
     * Binds to the looper of the thread that creates this manager. Only what 1 is handled, so any
     * other code produces no message at all.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String json=(String)msg.obj;
                    try{
                        JSONObject json0 = new JSONObject(json);
                        int result = json0.getInt("result");
                        String message = json0.getString("message");
                        if (result == 1) {
                            // A missing data key throws here and goes to the catch.
                            if (json0.getString("data")!=null){
                                JSONArray data = json0.getJSONArray("data");
                                sum = data.length();
                                for (int i = 0; i < data.length(); i++) {
                                    Map<String, Object> map1 = new HashMap<String, Object>();
                                    String imagUrl = data.getJSONObject(i).getString("imageUrl");
                                    String MerchantName = data.getJSONObject(i).getString("merchantName");
                                    // Boxed as Double, because the adapter casts Account to
                                    // Double. Count, bonusStatus and bonusTypeId are likewise read
                                    // back as Integer.
                                    Double Account = data.getJSONObject(i).getDouble("account");
                                    String BouceName = data.getJSONObject(i).getString("bonusName");
                                    int Count = data.getJSONObject(i).getInt("count");
                                    int bonusStatus = data.getJSONObject(i).getInt("bonusStatus");
                                    int bonusTypeId = data.getJSONObject(i).getInt("bonusTypeId");
                                    String BounsId = data.getJSONObject(i).getString("bonusId");
                                    map1.put("ImgPath", imagUrl);
                                    map1.put("MerchantName", MerchantName);
                                    map1.put("Account", Account);
                                    map1.put("BounsName", BouceName);
                                    map1.put("Count", Count);
                                    map1.put("bonusStatus", bonusStatus);
                                    // These keys, including the spelling BounsName, must match
                                    // what SalesmanwaitdoAdapter reads.
                                    map1.put("BonusId", BounsId);
                                    map1.put("bonusTypeId", bonusTypeId);
                                    listitems.add(map1);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                        // Redraws so that rows appended before the failure are shown, then shows a
                        // toast asking the user to try again later.
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context, "前方拥挤，请稍后再试.", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

}
