/*
 * Lists the agent's published ads for the stored region, ten rows per page, in a pull-to-refresh
 * list. onCreate builds the list and the adapter, shows a loading dialog and requests page 1.
 * handler parses each reply, appends rows to listitems and notifies the adapter. Pulling down
 * clears the list and reloads page 1. Pulling up requests the next page only while the list holds
 * at least ten rows. listitems and pageIndex are shared between the refresh callbacks and handler.
 */
package com.example.agent.homepage.advertisementrelease;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.myremainsum.TxRecordAdapter;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

/**
 *  发布明细
 */
public class MediaActivity extends MyBaseActivity implements View.OnClickListener {

    private List<Map<String, Object>> listitems;
    private TxRecordAdapter adapter;
    private PullToRefreshListView listView;
    private Dialog dia;
    private TextView  text1, text2;
    /**
     * pageIndex is the last page requested, starting at 1 and reset to 1 on pull-down.
     */
    private int regionId,pageIndex,storeId;
    private int tag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        initView();
        titleView();
        // initData must run before setData, which attaches the adapter and starts loading rows
        // into listitems.
        initData();
        setData();
        setListenter();
    }
    //初始化view
    private void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.media_list);
        //设置下拉刷新显示文字
        ILoadingLayout startLabels = listView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉，第一阶段时调用
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下拉到一定程度，第二阶段时调用

        //设置上拉刷新显示文字
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");// 刚上拉，第一阶段时调用
        endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新");// 上拉到一定程度，第二阶段时调用

        // The empty view shows while listitems has no rows.
        listView.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
    }

    private void initData() {
        listitems = new ArrayList<Map<String, Object>>();
        // The adapter is given listitems itself, so rows added later appear once
        // notifyDataSetChanged is called.
        adapter = new TxRecordAdapter(listitems, getApplicationContext(),tag);
    }

    private void setData() {
        SharedPreferences sp = getSharedPreferences("address", 0);
        regionId = sp.getInt("regionId", 0);
        pageIndex = 1;
        // The dialog is created and shown before the first request because getData hands dia to
        // postToDialog, and handler dismisses it.
        setDialog2();
        getData(regionId,0,pageIndex);
        listView.setAdapter(adapter);
    }

    //列表的刷新监听
    private void setListenter(){
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first means a pull-down replaces the list instead of appending a second
                // copy of page 1.
                listitems.clear();
                adapter.notifyDataSetChanged();
                pageIndex=1;
                getData(regionId,0,pageIndex);
                // onRefreshComplete runs 500 ms later whether or not the reply has arrived; rows
                // appear whenever handler adds them.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 任务完成调用，刷新列表数据
                        listView.onRefreshComplete();
                    }
                }, 500);
            }
            // 上拉
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Integer division: 7 rows give 0 and show the all-loaded toast, while 10 or 23
                // rows give 1 or 2 and request the next page.
                int page = (int) listitems.size()/10;
                if (page > 0) {
                    pageIndex++;
                    getData(regionId, 0, pageIndex);
                }else{
                    Toast.makeText(getApplicationContext(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                }
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 任务完成调用，刷新列表数据
                        listView.onRefreshComplete();
                    }
                }, 500);
            }
        });
    }
    private void getData(int regionId,int storeId,int pageIndex) {
        JSONObject object = new JSONObject();
        try {
            object.put("agRegionId",regionId);
            object.put("storeId", storeId);
            object.put("pageIndex", pageIndex);
            // Pages hold 10 rows, the same divisor the pull-up check uses.
            object.put("pageSize", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToDialog(HttpUrlConstant.MEDIA,object, handler, 1, dia, getApplicationContext());
    }
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String json = (String) msg.obj;
                // The dialog is dismissed on every what-1 reply, including later page loads after
                // it has already closed.
                dia.dismiss();
                try {
                    JSONObject json1 = new JSONObject(json);
                    // A reply without a "data" array throws JSONException into the outer catch,
                    // leaving the list unchanged.
                    JSONArray list2 = json1.getJSONArray("data");
                    if (list2 == null) {

                    } else {
                        try {
                            // A missing or mistyped field ends the loop in the inner catch. Rows
                            // already added stay in the list, and the adapter is still notified.
                            for (int i=0;i<list2.length();i++){
                                // Server fields are stored under the map keys given to
                                // TxRecordAdapter: createDate as toAccountTime, alluser as
                                // withdrawtime, money as withdrawmoney, pass as withdrawmode and
                                // adStatus as withdrawal_state, while sendArea and adType keep
                                // their names.
                                Map<String, Object> map = new HashMap<String, Object>();
                                String toAccountTime = list2.getJSONObject(i).getString("createDate");
                                String withdrawtime = list2.getJSONObject(i).getString("alluser");
                                Double withdrawmoney = list2.getJSONObject(i).getDouble("money");
                                String withdrawmode = list2.getJSONObject(i).getString("pass");
                                String sendArea = list2.getJSONObject(i).getString("sendArea");
                                int withdrawal_state = list2.getJSONObject(i).getInt("adStatus");
                                int adType = list2.getJSONObject(i).getInt("adType");
                                map.put("toAccountTime", toAccountTime);
                                map.put("withdrawtime", withdrawtime);
                                map.put("withdrawmoney", withdrawmoney);
                                map.put("withdrawmode", withdrawmode);
                                map.put("sendArea", sendArea);
                                map.put("withdrawal_state", withdrawal_state);
                                map.put("adType", adType);
                                listitems.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    //按钮的点击事件
    public void onClick(View v) {
        if (v != null && v.getId() == R.id.image_back) {
            finish();
        }
    }

    //模拟弹出的旋转的圆背景
    private void setDialog2() {
        LayoutInflater inflater = getLayoutInflater();
        View myView = inflater.inflate(R.layout.av_loading, null);
        dia = new Dialog(this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) myView.findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(myView);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dia.getWindow().getAttributes();
        // The loading dialog spans the full display width and sits centered.
        params.width = display.getWidth();
        dia.getWindow().setAttributes(params);
        dia.show();
    }
    //销毁页面时关闭对话框
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the loading dialog from outliving the activity's window.
        if (dia!=null){dia.dismiss();}
    }
    //创建页面上的TitleView
    private void titleView() {
        View TitleView = findViewById(R.id.title_layout);
        text1 = (TextView) TitleView.findViewById(R.id.title_name);
        text2 = (TextView) TitleView.findViewById(R.id.title_name2);
        text1.setText("广告明细");
        // This screen has no second title action, so that label is hidden.
        text2.setVisibility(View.GONE);
    }
}
