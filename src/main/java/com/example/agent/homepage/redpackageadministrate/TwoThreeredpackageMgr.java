/*
 * Fetches one page of records for an agent and a red-packet state from
 * HttpUrlConstant.HONGBAO_DATA. The results are appended to the list shared with the adapter given
 * to the constructor. getWaitdoListData builds the query string, RequestTask passes the response
 * body to the IHandlerBack callback, and the callback parses it, fills listitems, sets sum and
 * notifies the adapter. Rows are only ever added here, so pages build up in the shared list across
 * calls.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.content.Context;
import android.widget.Toast;

import com.example.util.HttpUrlConstant;
import com.example.util.HttpUtil;
import com.example.util.IHandlerBack;
import com.example.util.RequestTask;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红包管理逻辑
 */
public class TwoThreeredpackageMgr {
    private Context context;
    private Drainage_Adapter adapter;
    private List<Map<String, Object>> listitems;
    /**
     * Row count of the last response whose result was 1, i.e. the length of its data array; a
     * failed or rejected call leaves it at its previous value.
     */
    public int sum;


    public TwoThreeredpackageMgr(Context context, Drainage_Adapter adapter, List<Map<String, Object>> listitems) {
        this.context = context;
        this.adapter = adapter;
        this.listitems = listitems;
    }

    public void getWaitdoListData(int agentsId,int bonusState,int pageIndex,int pageSize,PullToRefreshGridView gv_drainage) {
        // Without network access the method returns without sending a request or showing any
        // message.
        if (HttpUtil.getInstance().isNetWorkAccess(context)) {
            String cond = null;
            try {
                // Each int is URL-encoded and appended, e.g. agentsId 5, bonusState 1, pageIndex
                // 2, pageSize 10 gives "?AgentsId=5&BonusState=1&PageIndex=2&pagesize=10".
                cond = "?AgentsId=" + URLEncoder.encode(Integer.toString(agentsId), "UTF-8");
                cond += "&BonusState=" + URLEncoder.encode(Integer.toString(bonusState), "UTF-8");
                cond += "&PageIndex=" + URLEncoder.encode(Integer.toString(pageIndex), "UTF-8");
                cond += "&pagesize=" + URLEncoder.encode(Integer.toString(pageSize), "UTF-8");
                RequestTask.getInstance().requestBase(HttpUrlConstant.HONGBAO_DATA + cond, null,
                        new IHandlerBack() {
                            @Override
                            public void iHandlerBack(String content) {
                                JSONObject object;
                                try {
                                    object = new JSONObject(content);
                                    System.out.println("result-->" + content);
                                    // The response must carry an int "result" and a string
                                    // "message"; if either is missing, a JSONException jumps to
                                    // the catch and the list is left unchanged.
                                    int code = object.getInt("result");
                                    String msg = object.getString("message");
                                    System.out.println("=========code==业务员列表=========" + code);
                                    System.out.println("=========msg===业务员列表========" + msg);
                                    if (code == 1) {
                                        JSONArray array = object.getJSONArray("data"); // 获取数组
                                        sum = array.length();
                                        System.out.println("sum--->" + sum);
                                        // Each element must hold all five Salaman fields, with
                                        // SalamanId and SalamanProportion readable as ints. A
                                        // missing field throws at that element: rows already added
                                        // from earlier elements stay in the list, but
                                        // notifyDataSetChanged is skipped.
                                        for (int i = 0; i < array.length(); i++) {
                                            Map<String, Object> map = new HashMap<String, Object>();
                                            String SalamanName = array.getJSONObject(i).getString("SalamanName");
                                            String SalamanPhone = array.getJSONObject(i).getString("SalamanPhone");
                                            String SalamanCard = array.getJSONObject(i).getString("SalamanCard");
                                            int SalamanId = array.getJSONObject(i).getInt("SalamanId");
                                            int SalamanProportion = array.getJSONObject(i).getInt("SalamanProportion");
                                            System.out.println("SalamanName--->" + SalamanName);
                                            System.out.println("SalamanPhone--->" + SalamanPhone);
                                            System.out.println("SalamanCard--->" + SalamanCard);
                                            System.out.println("SalamanId--->" + SalamanId);
                                            System.out.println("SalamanProportion--->" + SalamanProportion);
                                            map.put("SalamanName", SalamanName);
                                            map.put("SalamanPhone", SalamanPhone);
                                            map.put("SalamanCard", SalamanCard);
                                            map.put("SalamanId", SalamanId);
                                            map.put("SalamanProportion", SalamanProportion);
                                            listitems.add(map);
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // Any result other than 1 shows the server's message as a
                                        // short toast and adds nothing.
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            } catch (UnsupportedEncodingException e1) {
                // UTF-8 is a charset every Java platform supports, so this catch exists only
                // because URLEncoder.encode declares the checked exception.
                e1.printStackTrace();
            }

        }
    }
}
