/*
 * Lists the logged-in salesman's withdrawal records in a pull-to-refresh list, fetched page by
 * page. setData shows a loading dialog and requests page 1. The handler appends each returned
 * record as a map to listitems, the list shared with TxRecordAdapter, and then refreshes the
 * adapter. Pull-down clears the list and reloads page 1. Pull-up asks for the next page only while
 * the list holds at least PageIndex times ten items. Every request reads the salesman id from the
 * "loginSaleman" preferences.
 */
package com.example.salesman;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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
import com.example.util.CommonUtils;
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
 * 提现记录
 *
 */
public class SaleTixianActivity extends MyBaseActivity {
    private TextView text1, text2;
    private PullToRefreshListView lv;// 显示提现记录
    private Dialog dia;
    /**
     * The same list object is given to the adapter. The handler only appends to it and pull-down
     * clears it, so the adapter always sees the current contents.
     */
    private List<Map<String, Object>> listitems;
    private TxRecordAdapter adapter;

    private int salemanId;
    /**
     * One-based page number sent as pageIndex; pull-up increments it and pull-down resets it to 1.
     */
    private int PageIndex = 1; // 开始的页码
    /**
     * Sent as pageSize; pull-up's check uses the literal 10, which equals this value.
     */
    private int pagesize = 10;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String result = (String) msg.obj;
                    try {
                        JSONObject jo = new JSONObject(result);
                        int Result = jo.getInt("result");

                        // Each record is copied into a map under the keys the adapter reads.
                        // rawMoney fills the requested, received and service amount keys alike,
                        // and piaoType is always 2.
                        if (Result == 1) {
                            JSONArray data = jo.getJSONArray("data");
                            if (data != null) {
                                for (int i = 0; i < data.length(); i++) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    String foreCastTime = data.getJSONObject(i)
                                            .getString("foreCastTime");
                                    String createDate = data.getJSONObject(i).getString(
                                            "createDate");
                                    String orderId = data.getJSONObject(i).getString(
                                            "orderId");
                                    String bankNum = data.getJSONObject(i).getString(
                                            "bankNum");

                                    Double rawMoney = data.getJSONObject(i).getDouble(
                                            "rawMoney");

                                    String bankName = data.getJSONObject(i).getString(
                                            "bankName");
                                    int withdrawState = data.getJSONObject(i).getInt(
                                            "withdrawState");

                                    map.put("toAccountTime", foreCastTime);
                                    map.put("withdrawtime", createDate);
                                    map.put("withdrawid", orderId);
                                    map.put("withdrawmodeNO", bankNum);
                                    map.put("withdrawmoney", rawMoney);// 提交提现时的提现金额和实际到账金额显示的一样
                                    map.put("realMoney", rawMoney);
                                    map.put("withdrawmode", bankName);
                                    map.put("YesOrNo", withdrawState);
                                    map.put("piaoType", 2);
                                    map.put("serviceMoney", rawMoney);

                                    listitems.add(map);
                                }
                            }
                        }
                        // Runs even when result is not 1, in which case the list is unchanged and
                        // only the loading dialog is closed.
                        adapter.notifyDataSetChanged();

                        if (dia != null) {
                            dia.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -1:
                    if (dia != null) {
                        dia.dismiss();
                    }
                    String s = (String) msg.obj;
                    CommonUtils.showToast(SaleTixianActivity.this.getApplicationContext(),
                            s);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_tixian);
        initView();
        initData();
        setData();
        setListener();
        titleView();
    }

    private void initView() {
        lv = (PullToRefreshListView) findViewById(R.id.sale_tixian_list);
        // The two proxies set the labels separately for the top (pull-down) and bottom (pull-up)
        // ends.
        ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);// 刚开始刷新时显示在上拉刷新的Listview上
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = lv.getLoadingLayoutProxy(false, true);// 刚开始刷新时显示在上拉刷新的Listview下
        endLabels.setPullLabel("正在上拉刷新...");
        endLabels.setRefreshingLabel("正在玩命加载中...");
        endLabels.setReleaseLabel("放开以刷新");

        lv.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
    }

    private void initData() {
        listitems = new ArrayList<Map<String, Object>>();
        adapter = new TxRecordAdapter(listitems, this, 1);
    }

    private void setData() {
        // 获取提现记录
        setDialog2();
        getTxRecord();
        lv.setAdapter(adapter);
    }

    private void setListener() {
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing first matters because the handler only appends; without it, page 1
                // would be added on top of the old rows.
                listitems.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                setDialog2();
                getTxRecord();
                // The refresh spinner is closed after a fixed 500 ms whether or not the reply has
                // arrived; the loading dialog covers the rest of the wait.
                lv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A full last page means more may exist. With PageIndex 1 and 10 items, a = 0 and
                // page 2 is requested. With 7 items, a = -3 and the "all loaded" toast is shown.
                int a = listitems.size() - PageIndex * 10;
                if (a >= 0) {
                    PageIndex++;
                    setDialog2();
                    getTxRecord();
                } else {
                    Toast.makeText(SaleTixianActivity.this.getApplicationContext(),
                            "已加载所有数据了", Toast.LENGTH_LONG)
                            .show();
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

    private void getTxRecord() {
        SharedPreferences share = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
        // Re-read on every request; 0 is sent if no id is stored.
        salemanId = share.getInt("SalamanId", 0);

        JSONObject jo = new JSONObject();
        try {
            jo.put("salemanId", salemanId);
            jo.put("pageIndex", PageIndex);
            jo.put("pageSize", pagesize);
            // The reply arrives as what 1, along with the dialog just shown by the caller.
            netutils.getInstance().postToDialog(HttpUrlConstant.salemanWithdrawRecord, jo,
                    handler, 1, dia, getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void titleView() {
        View title = findViewById(R.id.title_layout);
        text1 = (TextView) title.findViewById(R.id.title_name);
        text2 = (TextView) title.findViewById(R.id.title_name2);
        text1.setText("提现记录");
        text2.setVisibility(View.GONE);
    }

    /**
     * Finishes the screen for the back image id and ignores every other id.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Creates a new centered loading dialog at full screen width on each call and keeps only the
     * latest one in dia.
     */
    private void setDialog2() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.av_loading, null);
        dia = new Dialog(this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView ai = (AVLoadingIndicatorView) layout
                .findViewById(R.id.avi);
        BallSpinFadeLoaderIndicator indicator = new BallSpinFadeLoaderIndicator();
        ai.setIndicator(indicator);
        ai.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dia.getWindow().setGravity(Gravity.CENTER);
        dia.setContentView(layout);
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) d.getWidth(); // 宽度设置为屏幕宽度
        dia.getWindow().setAttributes(p);
        dia.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the most recent dialog can be dismissed here, because setDialog2 overwrites dia on
        // each call.
        if (dia != null) {
            dia.dismiss();
        }
    }
}
