/*
 * Shows a paged grid of to-do red packet entries for the agent region stored in preferences.
 * WaitdoListMgr loads each page and appends parsed rows to the list that WaitdoAdapter also reads.
 * onCreate builds the view, the loading dialog, the adapter and the manager, then requests page 1.
 * A pull requests the next page, and a tap on a row opens WaitdoDetailActivity with that row's
 * values. A RESULT_OK return, or any call to the static refreshPullRefreshAdapter, clears the list
 * and reloads page 1 on the main thread. The view, adapter, manager, handler, list and paging
 * state are static, so every instance of the screen shares them.
 */
package com.example.agent.homepage.waitdo;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//待办页面
public class WaitdoActivity extends MyBaseActivity {
    private static PullToRefreshGridView waitdoListView;
    static WaitdoAdapter adapter;
    private static List<Map<String, Object>> listitems;
    public static Handler mandle;
    /**
     * PageIndex is 1-based and counts the pages already requested: setAdapter and
     * refreshPullRefreshAdapter reset it to 1, and each pull adds 1.
     */
    private static int PageIndex = 1;// 下拉上拉用到
    private static int pagesize = 10;
    private static int AgentsId;
    private static WaitdoListMgr waitdoListMgr;
    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waitdo_main);
        // The handler is bound to the main looper so that refreshPullRefreshAdapter can post its
        // work onto the UI thread from any caller.
        mandle = new Handler(getMainLooper());
        findid();
        method();
        // The region id has to be read before setAdapter runs, because setAdapter sends the first
        // request with AgentsId; a missing key gives 0.
        SharedPreferences sp = getSharedPreferences("address", MODE_PRIVATE);
        AgentsId = sp.getInt("regionId", 0);
        setAdapter();
        waitdoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // These keys match the ones WaitdoListMgr puts into each row map, and the casts
                // unbox the Double and Integer values it stores.
                String Imageurl = (String) listitems.get(position).get("ImgPath");
                String MerchantName = (String) listitems.get(position).get("MerchantName");
                Double Account = (Double) listitems.get(position).get("Account");
                String BonusId = (String) listitems.get(position).get("BonusId");
                int BonusState = (int) listitems.get(position).get("bonusStatus");

                Bundle bundle = new Bundle();
                bundle.putString("Imageurl", Imageurl);
                bundle.putString("MerchantName", MerchantName);
                bundle.putDouble("Account", Account);
                bundle.putInt("AgentsId", AgentsId);
                bundle.putString("BonusId", BonusId);
                bundle.putInt("BonusState", BonusState);

                Intent intent = new Intent(WaitdoActivity.this,
                        WaitdoDetailActivity.class);
                intent.putExtra("waitdo", bundle);
                // Request code 1 is the value onActivityResult checks before it reloads the list.
                startActivityForResult(intent, 1);
            }

        });

        waitdoListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // sum is the row count of the most recent page the manager parsed. A page of 10
                // rows lets the next pull request PageIndex 2, while an empty page shows the
                // all-loaded toast and leaves PageIndex unchanged.
                int sum = waitdoListMgr.sum;
                int PageCount;
                if (sum % pagesize == 0) {
                    PageCount = sum / pagesize;
                } else {
                    PageCount = sum / pagesize;
                }
                if (sum > 0) {
                    PageIndex = PageIndex + 1;
                    waitdoListMgr.getWaitdoListData(AgentsId,
                            PageIndex, pagesize, null);
                } else
                    Toast.makeText(WaitdoActivity.this, "已加载所有数据了",
                            Toast.LENGTH_LONG).show();
                // The refresh indicator closes right away; the new rows arrive later through the
                // manager's handler.
                waitdoListView.onRefreshComplete();
            }


        });
    }

    private void method() {
    }

    public static void refreshPullRefreshAdapter() {
        if (mandle != null) {
            mandle.post(new Runnable() {
                @Override
                public void run() {
                    // The list is emptied and the adapter notified before the page-1 response
                    // arrives, so the grid shows no rows until the manager appends them.
                    listitems.clear();
                    PageIndex = 1;
                    waitdoListMgr.getWaitdoListData(AgentsId,
                            PageIndex, pagesize, null);
                    adapter.notifyDataSetChanged();
                    waitdoListView.onRefreshComplete();
                }
            });
        }
    }


    private void setAdapter() {
        PageIndex = 1;
        listitems = new ArrayList<Map<String, Object>>();
        adapter = new WaitdoAdapter(listitems, this);
        // setDialog2 has to run first because it creates mDialog, which the manager keeps and
        // dismisses when a response arrives.
        setDialog2();
        waitdoListMgr = new WaitdoListMgr(this, adapter, listitems,
                mDialog);
        waitdoListMgr.getWaitdoListData(AgentsId,
                PageIndex, pagesize, null);
        waitdoListView.setAdapter(adapter);
    }


    private void findid() {
        waitdoListView = (PullToRefreshGridView) findViewById(R.id.listView1);
    }

    /**
     * Finishes the screen when the view with id image_back is clicked; clicks on any other id do
     * nothing.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_back:
                finish();//后退
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            refreshPullRefreshAdapter();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void setDialog2() {
        View view = getLayoutInflater().inflate(R.layout.av_loading, null);

        // Builds the loading dialog and shows it at once, centered and as wide as the default
        // display, with a spinning indicator in the colour given as a hex string.
        mDialog = new Dialog(this, R.style.Theme_Light_Dia);
        AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view
                .findViewById(R.id.avi);
        avi.setIndicator(new BallSpinFadeLoaderIndicator());
        avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
        Window dialogWindow = mDialog.getWindow();
        WindowManager windowManager = getWindowManager();
        dialogWindow.setGravity(Gravity.CENTER);
        mDialog.setContentView(view);
        Display d = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = d.getWidth();
        mDialog.getWindow().setAttributes(lp);
        mDialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null)
            mDialog.dismiss();
        // Only release the shared fields if they still belong to this instance.
        if (waitdoListView != null && findViewById(R.id.listView1) == waitdoListView) {
            if (mandle != null)
                mandle.removeCallbacksAndMessages(null);
            mandle = null;
            waitdoListView = null;
            adapter = null;
            waitdoListMgr = null;
        }
    }

    private ContextWrapper getActivity() {
        return null;
    }

}
