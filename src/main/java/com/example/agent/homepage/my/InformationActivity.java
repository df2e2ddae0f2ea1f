/*
 * Shows a paged, pull-to-refresh grid of messages for the region id stored in the "address"
 * preferences. onCreate wires one shared row list, the InformationAdapter and an InfomationMgr,
 * which is given the adapter, list, loading dialog and grid and is asked for pages by index and
 * size. Pulling down restarts at page 1, and pulling up asks for the next page only when the list
 * looks full. Clearing all messages goes through clearInformation and the handler. A successful
 * clear, or an OK result from a screen the adapter opened, reloads everything through
 * RefreshPullRefreshAdapter on the main looper.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public class InformationActivity extends MyBaseActivity {

    /**
     * Backing rows shared by reference with the adapter and InfomationMgr, so clearing it here
     * empties the grid once notifyDataSetChanged runs.
     */
    private List<Map<String, Object>> listitems;
    private InformationAdapter adapter;
    private AVLoadingIndicatorView av;
    private PullToRefreshGridView lv;
    /**
     * Main-looper handler used by RefreshPullRefreshAdapter; it must exist before any reload is
     * posted, which is why onCreate builds it first.
     */
    public Handler mHandle;
    public InfomationMgr infomationMgr;
    /**
     * 1-based page number sent with each request; every full reload resets it to 1.
     */
    public int PageIndex = 1;
    public int pagesize = 10;
    /**
     * Current loading dialog; setDialog replaces it on each call, so dismiss calls here reach only
     * the most recent one.
     */
    private Dialog dialog;
    private View view;
    /**
     * Region id from the "address" preferences key "regionId", or 0 when missing; used for loading
     * and for clearing.
     */
    public int AgentsId;
    public String province;
    public String city;
    public String area;
    private TextView text1, text2;
    RefreshPullRefreshAdapter refreshAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);
        mHandle = new Handler(this.getMainLooper());
        findid();
        titleView();
        method();
        AgentsId = getSharedPreferences("address",
                MODE_PRIVATE).getInt("regionId", 0);
        // The list is created before the adapter and the manager so that all three hold the same
        // instance.
        listitems = new ArrayList<Map<String, Object>>();
        refreshAdapter = new RefreshPullRefreshAdapter(AgentsId);
        adapter = new InformationAdapter(listitems, this,
                refreshAdapter);
        // The dialog must exist before InfomationMgr is built because it is passed in, and it is
        // already showing while the first page loads.
        setDialog();
        infomationMgr = new InfomationMgr(this, adapter, listitems,
                dialog, lv);
        infomationMgr.getInformationData(AgentsId, PageIndex, pagesize);
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

                // Empty the grid at once so stale rows do not stay visible while page 1 is fetched
                // again.
                listitems.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                infomationMgr.getInformationData(AgentsId, PageIndex, pagesize);
                // Ends the pull animation after a fixed 500 ms, whether or not the request has
                // finished.
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        lv.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

                // Another page is requested only when the list holds at least PageIndex × 10 rows,
                // meaning the last page came back full. Example: 20 rows on page 2 gives 20 − 20 =
                // 0, so page 3 is requested; 15 rows on page 2 gives −5 and the "all loaded"
                // toast.
                int count = listitems.size();
                System.out.println("count=" + count);
                int pages = count - PageIndex * 10;
                System.out.println("pages==" + pages);
                if (pages >= 0) {
                    ++PageIndex;
                    System.out.println("当前页==" + PageIndex);
                    infomationMgr.getInformationData(AgentsId, PageIndex, pagesize);

                } else {
                    Toast.makeText(getApplicationContext(), "已加载所有数据了",
                            Toast.LENGTH_SHORT).show();
                }
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        lv.onRefreshComplete();
                    }
                }, 500);

            }

        });

    }

    /**
     * Sets the labels for the top (pull-down) and bottom (pull-up) loading layouts and attaches
     * the empty-view layout shown when the adapter has no rows.
     */
    private void findid() {
        lv = (PullToRefreshGridView) this.findViewById(R.id.listView1);
        ILoadingLayout startLabels = lv.getLoadingLayoutProxy(
                true, false);
        startLabels.setPullLabel("正在下拉刷新...");
        startLabels.setRefreshingLabel("正在玩命加载中...");
        startLabels.setReleaseLabel("放开以刷新");

        ILoadingLayout endLabels = lv.getLoadingLayoutProxy(
                false, true);
        endLabels.setPullLabel("正在上拉刷新...");
        endLabels.setRefreshingLabel("正在玩命加载中...");
        endLabels.setReleaseLabel("放开以刷新");
        View view = getLayoutInflater().inflate(R.layout.empty_view, null);
        lv.setEmptyView(view);

    }

    /**
     * The back image closes the screen. The title's second text, labelled "清空", shows a loading
     * dialog and sends a clear request with operateType 0.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.title_name2:
                setDialog();
                clearInformation(AgentsId, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates the spinner layout into a new dialog, centres it, stretches it to the display width
     * and shows it at once; callers rely on it being visible during their request.
     */
    private void setDialog() {
        view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view
                .findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        Display d = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes();
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }

    private void titleView() {
        View titleView = findViewById(R.id.title_layout);
        text1 = (TextView) titleView.findViewById(R.id.title_name);
        text2 = (TextView) titleView.findViewById(R.id.title_name2);
        text1.setText("消息");
        text2.setText("清空");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismiss any dialog still showing so it is not left attached to the destroyed activity's
        // window.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Posts agRegionId and operateType as JSON through netutils together with the dialog; the
     * reply arrives in handler as what 1, and errors arrive as what -1.
     */
    private void clearInformation(int AgentsId, int typess) {
        JSONObject data = new JSONObject();
        try {
            data.put("agRegionId", AgentsId);
            data.put("operateType", typess);
            netutils.getInstance().postToDialog(HttpUrlConstant.CLEARINFORMATION,
                    data, handler, 1, dialog, getApplicationContext());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Built with the no-argument constructor on the activity's thread, so replies are handled on
     * the main thread. what 1 carries the clear response JSON with result and message; what -1
     * carries error text to show.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String jsonString = (String) msg.obj;
                    try {
                        JSONObject jo = new JSONObject(jsonString);
                        int res = jo.getInt("result");
                        String message = jo.getString("message");
                        // Only result 1 triggers a full reload; in every parsed case the dialog is
                        // dismissed and the server message is shown.
                        if (res == 1) {
                            if (refreshAdapter != null) {
                                refreshAdapter.refreshPullRefreshAdapter();
                            }
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // When the reply cannot be parsed, dismiss the dialog and show a generic
                        // busy message instead of the server text.
                        CommonUtils.showToast(getApplicationContext(), "前面拥挤，请稍后再试...");

                    }
                    break;

                case -1: {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String event = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), event);
                    break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code the adapter uses for every detail screen it opens, so
        // returning from any of them with RESULT_OK reloads the list from page 1.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (refreshAdapter == null) {
                    new RefreshPullRefreshAdapter(AgentsId).refreshPullRefreshAdapter();
                } else {
                    refreshAdapter.refreshPullRefreshAdapter();
                }
            }
        }
    }


    private void method() {


    }

    /**
     * Reload helper handed to the adapter so that adapter callbacks and this activity can restart
     * loading from page 1.
     */
    class RefreshPullRefreshAdapter {

        int agentId;

        public RefreshPullRefreshAdapter(int agentId) {
            this.agentId = agentId;
        }

        public void refreshPullRefreshAdapter() {
            // Posting to mHandle runs the reload on the main looper. It clears the rows, resets
            // the page, shows a fresh dialog, builds a new InfomationMgr with the application
            // context and that dialog, requests page 1 for the activity's AgentsId, and ends any
            // running pull animation.
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    listitems.clear();
                    PageIndex = 1;
                    setDialog();
                    infomationMgr = new InfomationMgr(getApplicationContext(), adapter, listitems,
                            dialog, lv);
                    infomationMgr.getInformationData(AgentsId, PageIndex, pagesize);
                    adapter.notifyDataSetChanged();
                    lv.onRefreshComplete();
                }
            });
        }
    }
}
