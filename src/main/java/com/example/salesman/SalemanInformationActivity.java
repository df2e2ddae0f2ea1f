/*
 * Shows a salesman's messages in a pull-to-refresh grid and lets the user clear them. onCreate
 * reads the salesman id from the "loginSaleman" preferences, builds the adapter and
 * SalesmanmessageMgr around one listitems list, and requests page 1. Pulling down reloads page 1
 * and pulling up asks for the next page. Network replies come back to handler under code 1 (the
 * unread count, which shows or hides SalesmanActivity.iv_dian) or code 2 (the clear result, which
 * triggers a full reload through RefreshPullRefreshAdapter). The loading dialog built by setDialog
 * is dismissed by handler or by onDestroy.
 */
package com.example.salesman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.GridView;
import android.widget.ImageView;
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

public class SalemanInformationActivity extends MyBaseActivity {

    /**
     * Assigned in findid, so findid must run before any other code in onCreate uses the grid.
     */
    private PullToRefreshGridView lv;
    /**
     * Requests pages of messages for listitems; its sum field decides whether pull-up fetches
     * another page.
     */
    public SalesmanmessageMgr salesmanmessageMgr;
    public int SalamanId;
    /**
     * 1-based number of the last requested page: reset to 1 on pull-down and on a full refresh,
     * and incremented on pull-up.
     */
    public int PageIndex = 1;
    public int pagesize = 10;
    /**
     * The same list object is given to the adapter and the manager in onCreate, and is cleared
     * here before each reload.
     */
    private List<Map<String, Object>> listitems;
    private SalesmanmessageAdapter adapter;
    private AVLoadingIndicatorView av;
    private TextView text1, text2;
    public RefreshPullRefreshAdapter refreshAdapter;
    /**
     * Loading dialog from setDialog; null until the first clear, then dismissed by the handler
     * cases and onDestroy.
     */
    private Dialog dialog;
    private View view;
    /**
     * Bound to the main looper so that RefreshPullRefreshAdapter runs its reload on the UI thread,
     * whichever thread calls it.
     */
    public Handler mHandle;

    //1：未读消息数量，2：清空消息结果
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    CommonUtils.showToast(getApplicationContext(), "前面拥挤，请稍后再试...");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case 1:
                    String data = (String) msg.obj;
                    try {
                        JSONObject jsobject1 = new JSONObject(data);
                        // Only result 1 changes anything. Any other result leaves the dot as it
                        // is, and a body that is not JSON or lacks a key goes to the catch and is
                        // only logged.
                        int result = jsobject1.getInt("result");
                        if (result == 1) {
                            int data1 = jsobject1.getInt("data");
                            // Example: data 3 shows the dot; 0 or a negative count hides it.
                            if (data1 > 0) {
                                SalesmanActivity.iv_dian.setVisibility(View.VISIBLE);
                            } else {
                                SalesmanActivity.iv_dian.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    String data2 = (String) msg.obj;
                    try {
                        JSONObject jsobject2 = new JSONObject(data2);
                        int result2 = jsobject2.getInt("result");
                        String message1 = jsobject2.getString("message");
                        // The dialog is dismissed before result is checked, so it closes on
                        // success and on failure alike.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // On success the whole list is reloaded from page 1, so the cleared
                        // messages leave the grid.
                        if (result2 == 1 && refreshAdapter != null) {
                            refreshAdapter.refreshPullRefreshAdapter();
                        }
                        CommonUtils.showToast(getApplicationContext(), message1);
                    } catch (JSONException e) {
                        if (dialog != null)
                            dialog.dismiss();
                        e.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(), "前面拥挤，请稍后再试.");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information);
        //得到一个主线程的handler，就可以开始从子线程开始更新ui线程的内容了!
        mHandle = new Handler(getMainLooper());
        findid();
        titleView();
        //默认空数据显示
        lv.setEmptyView(getLayoutInflater().inflate(R.layout.empty_view, null));
        method();
        SharedPreferences setPreferences = getSharedPreferences("loginSaleman", MODE_PRIVATE);
        // Defaults to 0 when no id has been stored, and that 0 is then sent in every request.
        SalamanId = setPreferences.getInt("SalamanId", 0);
        listitems = new ArrayList<>();
        // The refresher copies SalamanId when it is built, so it must be created after the
        // preference read.
        refreshAdapter = new RefreshPullRefreshAdapter(SalamanId);
        adapter = new SalesmanmessageAdapter(listitems, SalemanInformationActivity.this, refreshAdapter);
        salesmanmessageMgr = new SalesmanmessageMgr(SalemanInformationActivity.this, adapter, listitems);
        // First load: page 1 of pagesize rows for this salesman.
        salesmanmessageMgr.getInformationData(SalamanId, PageIndex, pagesize, null);
        //adapter 加载
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            /*************** 下拉刷新数据****************/
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The list is emptied and the adapter notified before the request, so old rows are
                // not shown alongside the reloaded page.
                listitems.clear();
                adapter.notifyDataSetChanged();
                PageIndex = 1;
                salesmanmessageMgr.getInformationData(SalamanId, PageIndex, pagesize, null);
                // The spinner stops after a fixed 500 ms, whether or not the reply has arrived.
                lv.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }
            /*************** 向上滚动****************/
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Integer division: a sum of 25 gives 2, so the page number goes up and the next
                // page is requested. A sum of 7 gives 0, so a toast is shown and PageIndex stays
                // the same.
                if (salesmanmessageMgr.sum / 10 > 0) {
                    PageIndex++;
                    salesmanmessageMgr.getInformationData(SalamanId, PageIndex, pagesize, null);
                } else Toast.makeText(getApplicationContext(), "已加载所有数据了", Toast.LENGTH_LONG).show();
                lv.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        lv.onRefreshComplete();
                    }
                }, 500);
            }
        });
    }

    private void method() {
    }

    private void findid() {
        lv = (PullToRefreshGridView) findViewById(R.id.listView1);
        // (true, false) returns the labels for the pull-down header; the (false, true) proxy below
        // sets the pull-up footer.
        ILoadingLayout startLabels = lv.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下来达到一定距离时，显示的提示

        ILoadingLayout loadingLayoutProxy = lv.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("正在上拉刷新...");
        loadingLayoutProxy.setRefreshingLabel("正在玩命加载中...");
        loadingLayoutProxy.setReleaseLabel("放开以刷新");
    }

    /**
     * 获取未读消息数量
     *
     * @param iSaleId 业务员id
     */
    public void getInformationData(int iSaleId) {
        // agSaleId is sent as a string. A JSONException from put is only logged, and the request
        // is still sent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("agSaleId", iSaleId + "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The reply reaches handler as what 1, which sets the unread dot.
        netutils.getInstance().postToServer(HttpUrlConstant.SALEMESSAG_DATA, obj, handler, 1);
    }

    /**
     * 返回上一层按钮 设计
     */
    private void titleView() {
        View view = findViewById(R.id.title_layout);
        text1 = (TextView) view.findViewById(R.id.title_name);
        text2 = (TextView) view.findViewById(R.id.title_name2);
        ImageView back = (ImageView) findViewById(R.id.image_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text1.setText("消息");
        text2.setText("清空");
        // The second title text works as the clear button and opens a confirmation first.
        text2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMessage();
            }
        });
    }

    /**
     * 加载动画效果
     */
    private void setDialog() {

        LayoutInflater layoutinflater = getLayoutInflater();
        // Each call builds a new dialog and overwrites the field, so the handler and onDestroy can
        // dismiss only the latest one.
        view = layoutinflater.inflate(R.layout.av_loading, null);
        //  创建对象
        dialog = new Dialog(SalemanInformationActivity.this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        //设置加载动画效果类型。环形
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        //居中显示
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        Display d = getWindowManager().getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // Only the width is set, to the display width; the height stays as the theme gives it.
        p.width = d.getWidth();//宽度设置为全屏
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }

    /**
     * 清空消息提示
     */
    private void clearInformation(int agSaleId, final int operateType) {
        JSONObject obj1 = new JSONObject();
        try {
            // Sent as numbers here, while getInformationData sends the id as a string.
            obj1.put("agSaleId", agSaleId);
            obj1.put("operateType", operateType);
            // The dialog is passed along with reply code 2, so setDialog must have run first or
            // dialog may be null.
            netutils.getInstance().postToDialog(HttpUrlConstant.CLEARINFORMATION, obj1, handler, 2, dialog, getApplicationContext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reload helper that adapters are given, so they can trigger a full refresh of this screen
     * after changing data.
     */
    class RefreshPullRefreshAdapter {
        int SalamanId;
        //初始化
        public RefreshPullRefreshAdapter(int SalamanId) {
            this.SalamanId = SalamanId;
        }
        public void refreshPullRefreshAdapter() {
            // Posted to mHandle, so the reload runs later on the UI thread and not inside the
            // caller.
            mHandle.post(new Runnable() {
                @Override
                public void run() {
                    listitems.clear();
                    PageIndex = 1;
                    // Refreshes the unread-count dot as well as the list.
                    getInformationData(SalamanId);
                    salesmanmessageMgr.getInformationData(SalamanId, PageIndex, pagesize, null);
                    adapter.notifyDataSetChanged();
                    lv.onRefreshComplete();
                }
            });
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only RESULT_OK for request code 1 triggers a reload; all other results are ignored.
            if (requestCode == 1) {
                if (refreshAdapter == null) {
                    // Fallback when refreshAdapter is null, using the current SalamanId.
                    new RefreshPullRefreshAdapter(SalamanId).refreshPullRefreshAdapter();
                } else {
                    refreshAdapter.refreshPullRefreshAdapter();
                }
            }
        }
    }


    private void showMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否要清空消息提示");
        builder.setNegativeButton("点错了!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        builder.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setDialog must come first, because clearInformation hands the dialog to
                // postToDialog.
                setDialog();
                clearInformation(SalamanId, 1);
            }
        });
        AlertDialog d = builder.create();
        d.show();
        // AlertDialog.getButton returns buttons only once the dialog is shown, so the colours are
        // set after d.show().
        d.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        d.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it does not outlive the activity's window.
        if (dialog != null)
            dialog.dismiss();
    }
}
