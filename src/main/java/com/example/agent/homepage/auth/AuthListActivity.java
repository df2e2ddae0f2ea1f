/*
 * Lists the area authorizations of the logged-in agent, whose id is read from the "login"
 * preferences key "AgentsId" (0 if absent). onCreate order matters: initView sets context, which
 * initData needs to build the adapter, and setData then shows the loading dialog and requests the
 * list. The handler turns each element of the "data" array into a map, appends it to the list
 * shared with AuthAdapter and attaches the adapter. A RefreshPullRefreshAdapter handed to the
 * adapter lets a successful delete clear the list and fetch it again.
 */
package com.example.agent.homepage.auth;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthListActivity extends MyBaseActivity {
    public PullToRefreshListView listView;
    private ImageView image_back;
    public AuthAdapter adapter;
    /**
     * Owned here and shared by reference with AuthAdapter; the handler only appends to it, so a
     * reload must clear it first.
     */
    public List<Map<String, Object>> list;
    /**
     * The application context, assigned in initView; initData reads it, so initView must run
     * first.
     */
    public Context context;
    private int agentId;
    //头部---------------
    private TextView text1;
    private TextView text2;
    private Dialog dia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_list);
        initView();
        titleView();
        initData();
        setData();
        setListener();
    }

    private void setData() {
        setDialog2();// 加载loading
        getData(agentId);
    }

    private void initData() {
        SharedPreferences preferences = getSharedPreferences("login", MODE_PRIVATE);
        agentId = preferences.getInt("AgentsId", 0);
        RefreshPullRefreshAdapter refreshPullRefreshAdapter = new RefreshPullRefreshAdapter(agentId);
        list = new ArrayList<>();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        // Each row is 0.9 × 0.12 of the screen height: for example, 1920 px gives (int) 207.36 =
        // 207 px, and rows span the full width.
        int height2 = (int) (height * 0.9 * 0.12);
        adapter = new AuthAdapter(list, this, width, height2, refreshPullRefreshAdapter);
    }

    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.auth_list);
        context = getApplicationContext();
        ILoadingLayout startLabels = listView.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("正在下拉刷新...");
        startLabels.setRefreshingLabel("正在玩命加载中...");
        startLabels.setReleaseLabel("放开以刷新");
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");
        endLabels.setRefreshingLabel("正在玩命加载中...");
        endLabels.setReleaseLabel("放开以刷新");
        View emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
        // The empty view is shown when the adapter reports no rows.
        listView.setEmptyView(emptyView);
    }


    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.image_back:
                    // Returns -1 (Activity.RESULT_OK) to the caller before closing.
                    setResult(-1);
                    finish();
                    break;
            }
        }

    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Every array element needs all nine fields, or a JSONException ends the loop with
                // the earlier elements already appended. Ids are stored as Integer, which the
                // adapter reads back with toString and parseInt.
                case 1:
                    String response = (String) msg.obj;
                    dia.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getJSONArray("data") != null) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Map<String, Object> map = new HashMap<>();
                                String agentAuthPhone = jsonArray.getJSONObject(i).getString("agentAuthPhone");
                                String agentAuthName = jsonArray.getJSONObject(i).getString("agentAuthName");
                                String provinceName = jsonArray.getJSONObject(i).getString("provinceName");
                                String cityName = jsonArray.getJSONObject(i).getString("cityName");
                                String areaName = jsonArray.getJSONObject(i).getString("areaName");
                                String headImg=jsonArray.getJSONObject(i).getString("headImg");
                                int agentAuthId=jsonArray.getJSONObject(i).getInt("agentAuthId");
                                int agentRegionId=jsonArray.getJSONObject(i).getInt("agentRegionId");
                                int agentId=jsonArray.getJSONObject(i).getInt("agentId");
                                map.put("agentAuthPhone", agentAuthPhone);
                                map.put("agentAuthName", agentAuthName);
                                map.put("provinceName", provinceName);
                                map.put("cityName", cityName);
                                map.put("areaName", areaName);
                                map.put("headImg",headImg);
                                map.put("agentAuthId",agentAuthId);
                                map.put("agentRegionId",agentRegionId);
                                map.put("agentId",agentId);
                                list.add(map);
                                listView.setAdapter(adapter);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }

    };

    /**
     * The request completes asynchronously, so notifyDataSetChanged runs on the list as it is now,
     * for example empty right after a refresh clears it, and the handler later appends the new
     * rows.
     */
    public void getData(int agentId) {
        JSONObject object = new JSONObject();
        try {
            object.put("agentId", agentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToDialog(HttpUrlConstant.AGENTAUTH, object, handler, 1, dia, context);
        adapter.notifyDataSetChanged();

    }

    /**
     * Carries the agentId captured in initData, so each refresh reloads the same agent's entries.
     */
    class RefreshPullRefreshAdapter {
        int agentId;

        public RefreshPullRefreshAdapter(int agentId) {
            this.agentId = agentId;
        }

        public void refreshPullRefreshAdapter() {
            // Cleared first so that the appending handler replaces the old rows instead of
            // duplicating them.
            list.clear();
            getData(agentId);
            // Ends the pull-to-refresh indicator after one second, whether or not the reply has
            // arrived.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 1000);
        }
    }

    /**
     * Builds and shows a new centered loading dialog as wide as the display; later refreshes reuse
     * this dia reference.
     */
    private void setDialog2() {
        View view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dia = new Dialog(this, R.style.Theme_Light_Dia);
        //获得整个布局中的圆形进度条
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        //将布局添加到对话框中
        dia.setContentView(view);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dia.getWindow().getAttributes();
        p.width = (int) (d.getWidth());
        dia.getWindow().setAttributes(p);
        //显示对话框
        dia.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the activity is destroyed.
        if (dia != null) {
            dia.dismiss();
        }
    }

    /**
     * Sets the fixed title and hides the second title view.
     */
    private void titleView() {
        View top = findViewById(R.id.title_layout);
        text1 = (TextView) top.findViewById(R.id.title_name);
        text2 = (TextView) top.findViewById(R.id.title_name2);
        text1.setText("授权区域");
        text2.setVisibility(View.GONE);
    }

    private void setListener(){


    }
}
