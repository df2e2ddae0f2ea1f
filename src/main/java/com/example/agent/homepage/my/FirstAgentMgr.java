/*
 * Fetches the partner agents for a region code and turns each JSON entry into a map that
 * FirstAgentAdapter reads. The request is sent with a Handler and code 1. The handler parses the
 * reply's "data" array, appends one map per entry to the list shared with the caller, then
 * notifies the adapter. It never clears the list, so callers clear it before fetching again.
 */
package com.example.agent.homepage.my;

import android.content.Context;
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

/*
* 代理商
* */
public class FirstAgentMgr {
    private FirstAgentAdapter adapter;
    private List<Map<String, Object>> listitems;
    private Context context;

    public FirstAgentMgr(Context mcontext, FirstAgentAdapter mAdapter, List<Map<String, Object>> mlistitems) {
        this.context = mcontext;
        this.adapter = mAdapter;
        this.listitems = mlistitems;
    }

    /**
     * 代理商接收数据
     */
    public void getFirstAgentData(String regionCode, PullToRefreshGridView refreshView) {
        Map<String, Object> talkingMap = new HashMap<String, Object>();
        talkingMap.put("regionCode", regionCode);
        // The region code is sent as a key/value parameter map, with reply code 1 routed to the
        // handler below.
        netutils.getInstance().getFromServer(HttpUrlConstant.MANAGEAGENTS_DATA, talkingMap, handler, 1);

    }

    /**
     * Set to the number of entries in the last non-empty response; an empty array leaves it
     * unchanged.
     */
    public int sum;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String result = (String) msg.obj; // 结果
                try {
                    JSONObject jsonobject = new JSONObject(result);

                    // A missing "data" key throws JSONException, so nothing is appended and the
                    // adapter is not notified.
                    JSONArray jsonarray = jsonobject.getJSONArray("data");
                    if (jsonarray != null && jsonarray.length() > 0) {
                        sum = jsonarray.length();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();

                            Double agentAProfits = jsonarray.getJSONObject(i).getDouble("recommendMoney");// 所获得得分润金额
                            String AgentsName = jsonarray.getJSONObject(i).getString("agName");// 代理商姓名
                            String ImgURL = jsonarray.getJSONObject(i).getString("headImg");// 头像
                            String AgentsPhone = jsonarray.getJSONObject(i).getString("tel");// 联系电话
                            // agName is read twice and stored under both AgentsName and agName;
                            // the adapter displays the agName key.
                            String agName = jsonarray.getJSONObject(i).getString("agName");// 用户名
                            String areaName = jsonarray.getJSONObject(i).getString("areaName");// 地区名称
                            map.put("agentAProfits", agentAProfits);// 所获得得分润金额
                            map.put("AgentsName", AgentsName);// 代理商姓名
                            map.put("ImgURL", ImgURL);// 头像
                            map.put("AgentsPhone", AgentsPhone);// 联系电话

                            map.put("agName", agName);// 用户名
                            map.put("areaName", areaName);// 地区名称

                            listitems.add(map);
                        }
                    }
                    // Runs even when the array is empty, so the adapter redraws with whatever the
                    // list holds.
                    adapter.notifyDataSetChanged();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };


}
