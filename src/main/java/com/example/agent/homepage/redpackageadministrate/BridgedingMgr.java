/*
 * Builds the JSON body for one page of bonus data and posts it through netutils to
 * HttpUrlConstant.HONGBAO_DATA. The caller's handler and the loading dialog given at construction
 * are passed along with it. The context and dialog are fixed per instance, so callers create a new
 * manager when they need a different dialog.
 */
package com.example.agent.homepage.redpackageadministrate;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.netutils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgedingMgr {
    private Context context;
    private Drainage_Adapter adapter;
    private List<Map<String, Object>> listitems;
    public int sum;
    private Dialog dialog;
    public BridgedingMgr(Context context, Drainage_Adapter adapter, List<Map<String, Object>> listitems, Dialog dialog) {
        this.context = context;
        this.adapter = adapter;
        this.listitems = listitems;
        this.dialog = dialog;
    }
    public void setListitems(List<Map<String, Object>> listitems) {
        this.listitems = listitems;
    }
    /**
     * 获得待审核的数据
     */
    public void getDaiShenHeData(int regionId, int state, int PageIndex, int pageSize,
                                 String merchantPYName, final PullToRefreshGridView gridView, Handler mHandle) {
        JSONObject jObject = new JSONObject();
        try {
            // merchantName is added only for a non-null name; otherwise the body carries just
            // agentRegionId, pageIndex, state and pageSize. For example, region 5, page 2 and no
            // name give {"agentRegionId":5,"pageIndex":2,"state":1,"pageSize":10}.
            if (merchantPYName != null) {
                jObject.put("agentRegionId", regionId);
                jObject.put("pageIndex", PageIndex);
                jObject.put("pageSize", pageSize);
                jObject.put("state", state);
                jObject.put("merchantName", merchantPYName);
            } else {
                jObject.put("agentRegionId", regionId);
                jObject.put("pageIndex", PageIndex);
                jObject.put("state", state);
                jObject.put("pageSize", pageSize);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The 1 passed here matches the case that BridgedingFragment's handler parses as a JSON
        // reply.
        netutils.getInstance().postToDialog(HttpUrlConstant.HONGBAO_DATA,
                jObject, mHandle,1, dialog,context);


    }


}
