/*
 * Lets a salesman pick a login region from a paged grid and then logs in for that region. The
 * phone and password from the launching intent go with every page request. Replies come back on
 * the shared handler: case 1 appends entries to the list the adapter reads, and case 2 stores the
 * login profile and opens the main salesman screen. Tapping an entry stages its region fields in
 * an uncommitted editor. showMessage commits that editor only when the switch goes ahead, either
 * directly for the first choice or after a confirm dialog. setDialog creates the loading dialog
 * before each request, and the handler dismisses it.
 */
package com.example.salesman;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.LoginActivity2;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务员切换区域页面
 */
public class SaleAutoActivity extends MyBaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Scratch editor reused for the "upload" and "CheckCode" preference files while the login
     * reply is processed.
     */
    private SharedPreferences.Editor edt1;
    /**
     * Holds the tapped region's fields, which onItemClick leaves uncommitted until showMessage
     * goes ahead with the switch. It is null when nothing is staged or the entry failed to parse.
     */
    private SharedPreferences.Editor regionEditor;
    /**
     * Reused for whichever preference file is being written at the moment, so it carries no
     * meaning from one call to the next.
     */
    SharedPreferences sprefences;

    private PullToRefreshGridView list_auto;
    private SaleAutoAdapter adapter;

    /**
     * Read once from the launching intent and sent with every page request and login request.
     */
    private String salemanPhone, salemanPwd;
    /**
     * The same list instance the adapter renders. Entries are the raw objects from each reply's
     * data array, appended page after page.
     */
    private List<Object> lists;
    /**
     * 1-based number of the last requested page. Page size is fixed at 10.
     */
    private int pageIndex;
    private TextView text1, text2;

    /**
     * Passed to each request and dismissed by the handler. Each call to setDialog replaces it with
     * a new dialog.
     */
    private Dialog dialog;
    private AVLoadingIndicatorView av;
    private View view;
    /**
     * City name plus region name of the entry last shown by showMessage. The confirm button's
     * callback reads it later.
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_auto);
        // initView must run first because initData attaches the adapter to list_auto. setData
        // needs both the adapter and the credentials before it fetches page 1.
        initView();
        titleView();
        initData();
        setData();
        setListener();
    }

    private void initView() {
        list_auto = (PullToRefreshGridView) findViewById(R.id.list_auto);
    }

    private void initData() {
        //获取参数
        Intent intent = getIntent();
        salemanPhone = intent.getStringExtra("tel");
        salemanPwd = intent.getStringExtra("pwd");

        lists = new ArrayList<>();
        // The adapter keeps this list reference, so later addAll and clear calls on lists appear
        // after notifyDataSetChanged.
        adapter = new SaleAutoAdapter(lists, this);
        list_auto.setAdapter(adapter);
    }

    private void setData() {
        //加入Activity管理
        MyApplication.getInstance().addActivity(this);

        //加载加载动画框
        setDialog();
        //加载地址（第一页）
        pageIndex = 1;
        // The dialog shown just above is handed to this request so the handler can dismiss it when
        // page 1 arrives or the request fails.
        setSalemanRegionNew(salemanPhone, salemanPwd, pageIndex);

        //上拉下载刷新
        ILoadingLayout startLabels = list_auto.getLoadingLayoutProxy(true, false);
        // The (true, false) proxy targets only the pull-down header and the (false, true) proxy
        // below targets only the pull-up footer, so each gets its own labels.
        startLabels.setPullLabel("正在下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = list_auto.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在玩命加载中...");// 刷新时
        endLabels.setReleaseLabel("放开以刷新");// 上拉达到一定距离时，显示的提示
    }

    private void setListener() {
        // Item taps go to onItemClick, and both pull directions are handled by the listener below.
        list_auto.setOnItemClickListener(this);
        list_auto.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                //下拉刷新调用的方法
                lists.clear();
                // The grid is emptied before the fetch so that page 1 is not appended after stale
                // pages.
                adapter.notifyDataSetChanged();
                pageIndex = 1;
                // Resetting to 1 means the next pull-up continues from page 2.
                setSalemanRegionNew(salemanPhone, salemanPwd, pageIndex);
                //延迟任务，关闭刷新
                list_auto.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner closes after a fixed 500 ms whether or not the reply has
                        // arrived. The grid updates later, when the handler runs.
                        list_auto.onRefreshComplete();
                    }
                }, 500);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // A full last page means more may exist. With 10 items on page 1, 10 - 1*10 = 0,
                // so page 2 is requested. With 7 items, 7 - 10 < 0, so the all-loaded toast shows.
                if (lists.size() - (pageIndex * 10) >= 0) {
                    pageIndex++;
                    setSalemanRegionNew(salemanPhone, salemanPwd, pageIndex);
                } else {
                    Toast.makeText(getApplicationContext(), "已加载所有数据了", Toast.LENGTH_SHORT).show();
                }
                //延迟任务，关闭刷新
                list_auto.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        list_auto.onRefreshComplete();
                    }
                }, 500);
            }
        });
    }

    /**
     * Only the image_back id is handled here, and it closes this screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    /*
     * 标题部分
     */
    private void titleView() {
        // Both title views are looked up inside title_layout. The second one is hidden so that
        // only the region-choice title shows.
        View title_layout = findViewById(R.id.title_layout);
        text1 = (TextView) title_layout.findViewById(R.id.title_name);
        text2 = (TextView) title_layout.findViewById(R.id.title_name2);
        text1.setText("选择登录区域");
        text2.setVisibility(View.GONE);
    }


    /**
     * 加载数据
     */
    private void setSalemanRegionNew(String salemanPhone, String salemanPwd, int pageIndex) {

        // The body carries the credentials plus the page number and a fixed page size of 10, the
        // same size the pull-up check relies on.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("salemanPhone", salemanPhone);
            jsonObject.put("salemanPwd", salemanPwd);
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", 10);

            // Tag 1 routes the reply to the handler's address-loading case. The dialog is passed
            // along so it can be dismissed there.
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.RegionNew, jsonObject, handler, 1, dialog);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 登陆业务员
     */
    private void getLoginSalemanData(int regionId) {
        //业务员登录
        try {
            // Body for logging in to the chosen region. The reply is handled as case 2.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("regionId", regionId);
            jsonObject.put("salemanPhone", salemanPhone);
            jsonObject.put("salemanPwd", salemanPwd);

            //JSON格式请求方法
            netutils.getInstance().postToServerWithSession(HttpUrlConstant.LOGINSALE_DATA, jsonObject, handler, 2, dialog);

            //存储区域id，在登陆
            SharedPreferences.Editor edt = getSharedPreferences("address",
                    Context.MODE_PRIVATE).edit();
            // The region id is written to the "address" file right after the request is sent,
            // before any reply, so it is kept even if the login fails.
            edt.putInt("regionId", regionId);
            edt.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created as a field, so it runs on the activity's thread. It dispatches on msg.what: 1 for a
     * page of regions, 2 for the login reply, and -1 for a failed request whose obj is the error
     * text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    //加载地址
                    String string = (String) msg.obj;
                    try {
                        // Any parse error lands in the catch, including a reply without a data
                        // array. The catch closes the dialog and shows a retry toast.
                        JSONObject jsonObject = new JSONObject(string);
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        if (jsonArray != null) {
                            // Entries are gathered first and then appended in one addAll, which
                            // keeps earlier pages in place.
                            List<Object> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Object object = jsonArray.get(i);
                                list.add(object);
                            }
                            //添加数据
                            lists.addAll(list);
                        }
                        //刷新
                        adapter.notifyDataSetChanged();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), "加载失败，请稍后重试");
                    }
                    break;
                case 2:
                    //登录业务员
                    try {
                        String obj = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(obj);
                        // result == 1 means success, and any other value only shows the failure
                        // toast. The message field is read but unused, yet if it is missing the
                        // read still throws and ends in the catch.
                        int result = jsonObject.getInt("result");
                        jsonObject.getString("message");
                        if (result == 1) {
                            JSONObject data = jsonObject.getJSONObject("data");

                            String salemanName = data.getString("salemanName");//姓名
                            String nickName = data.getString("nickName");//昵称
                            String headImg = data.getString("headImg");//头像
                            String phone = data.getString("salemanPhone");//电话
                            // roleFlag is cached in its own "roleFlag" preference file.
                            int roleFlag = data.getInt("roleFlag");
                            //缓存roleFlag
                            SharedPreferences.Editor roleEditor = SaleAutoActivity.this
                                    .getSharedPreferences("roleFlag",
                                            Context.MODE_PRIVATE)
                                    .edit();
                            roleEditor.putInt("roleFlag", roleFlag);
                            roleEditor.commit();
                            int id = data.getInt("salemanId");//业务员ID
                            String pwd = data.getString("salemanPwd");//业务员登录密码
                            int agentsId = data.getInt("agentsId");//代理商ID
                            int whetherAgentSale = data.getInt("whetherAgentSale");

                            sprefences = getSharedPreferences("upload", Context.MODE_PRIVATE);//头像
                            edt1 = sprefences.edit();
                            edt1.putString("SalamanImg", headImg);
                            edt1.commit();

                            // The region fields committed from onItemClick's staged editor also
                            // live in this file, so after this commit it holds both profile and
                            // region.
                            sprefences = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
                            //定义编辑器
                            SharedPreferences.Editor editor = sprefences.edit();
                            //根据editor,放入值(存储)
                            editor.putString("SalamanName", nickName);//昵称
                            editor.putString("SalamanNickname", salemanName);//姓名
                            editor.putString("SalamanImg", headImg);
                            editor.putString("SalamanPhone", phone);
                            editor.putInt("SalamanId", id);//业务员id
                            editor.putString("SalamanPwd", pwd);//密码
                            editor.putInt("AgentsId", agentsId);//代理id
                            // The logged-in mark is written here and again in the CheckCode file
                            // below.
                            editor.putInt("Salemanlogincheck", 1);//是否登录
                            editor.putInt("whetherAgentSale", whetherAgentSale);
                            editor.commit();

                            sprefences = getSharedPreferences("upload", Context.MODE_PRIVATE);//头像
                            edt1 = sprefences.edit();
                            edt1.putString("SalamanImg", headImg);
                            edt1.commit();
                            //登录成功--跳转到主页
                            if (SalesmanActivity.context != null) {
                                // A running SalesmanActivity reachable through its static context
                                // is closed before a new one starts, so the new one does not sit
                                // on top of the old one.
                                SalesmanActivity.context.finish();
                            }

                            // Both extras are 0. The same myTag value is also stored in the myTag
                            // file below.
                            Intent intent = new Intent(getApplicationContext(), SalesmanActivity.class);
                            intent.putExtra("tag", 0);
                            intent.putExtra("myTag", 0);
                            startActivity(intent);
                            if (LoginActivity2.context != null) {
                                LoginActivity2.context.finish();
                            }
                            // finish() does not stop this method, so the preference writes and the
                            // toast below still run.
                            finish();

                            sprefences = getSharedPreferences("myTag", Context.MODE_PRIVATE);
                            SharedPreferences.Editor to = sprefences.edit();
                            to.putInt("myTag", 0);
                            to.commit();

                            //登录成功标记
                            LoginActivity2.salemansuccess = 1;
                            // The static success flag on LoginActivity2 is set to 1 just before
                            // this write.
                            sprefences = getSharedPreferences("CheckCode", Context.MODE_PRIVATE);
                            edt1 = sprefences.edit();
                            edt1.putInt("Salemanlogincheck", 1);
                            edt1.commit();

                            CommonUtils.showToast(getApplicationContext(), "切换成功");
                        } else {
                            CommonUtils.showToast(getApplicationContext(), "登录失败，请稍后重试");
                        }
                        // The dialog is closed on both the success and the failure path.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(getApplicationContext(), "登录失败，请稍后重试");
                    }
                    break;
                case -1:
                    //请求失败
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // For a failed request, obj is taken as the text to show.
                    String failer = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), failer);
                    break;
            }
        }
    };


    private void setDialog() {
        // Each call inflates a fresh view and dialog, shows it at once, and replaces the reference
        // held in dialog.
        view = getLayoutInflater().inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // The dialog width is set to the full display width. The height is left to the theme.
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes lists directly, both here and in showMessage.
        if (view != null) {
            //区域信息
            JSONObject json = null;
            // Cleared first so that a parse failure leaves nothing staged and showMessage commits
            // no stale region.
            regionEditor = null;
            try {
                json = (JSONObject) lists.get(position);
                int agRegionId = json.getInt("agRegionId");
                String provinceId = json.getString("provinceId");

                String province = json.getString("provinceName");
                String cityId = json.getString("cityId");

                String cityName = json.getString("cityName");
                String regionId = json.getString("regionId");
                String regionName = json.getString("regionName");


                // Region fields go into the loginSaleman file but are only staged here. The commit
                // happens in showMessage once the switch proceeds.
                sprefences = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sprefences.edit();
                editor.putString("provinceId", provinceId);
                editor.putString("province", province);
                editor.putString("city", cityName);
                editor.putInt("agRegionId", agRegionId);
                editor.putString("area", regionName);
                editor.putString("cityId", cityId);
                editor.putString("regionId", regionId);
                regionEditor = editor;
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showMessage(position);
        }
    }

    private void showMessage(int position) {
        // The same entry is read again. A JSONException here skips both the dialog and the login.
        JSONObject jsonObject = (JSONObject) lists.get(position);

        //确认切换站点
        try {

            final int agRegionId = jsonObject.getInt("agRegionId");//区域id
            String cityName = jsonObject.getString("cityName");
            String regionName = jsonObject.getString("regionName");

            // Example: cityName A and regionName B give address AB. The adapter compares this with
            // the saved value to mark the current region.
            address = cityName + regionName;
            final SharedPreferences sp = getSharedPreferences("saleAddress", Context.MODE_PRIVATE);
            // An empty saved address means no region has been chosen yet.
            String addressShare = sp.getString("address", "");

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("切换区域");
            builder.setMessage(addressShare + "-->" + address);

            // With a saved address, the switch needs a confirmation that shows old-->new.
            // Otherwise the else branch switches at once.
            if (!addressShare.equals("")) {
                builder.setPositiveButton("确认切换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the new address, sets size to 2, commits the staged region fields,
                        // then shows the loading dialog and logs in to agRegionId.
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("address", address);
                        editor.putInt("size", 2);
                        editor.commit();
                        if (regionEditor != null) {
                            regionEditor.commit();
                        }
                        setDialog();
                        getLoginSalemanData(agRegionId);
                    }
                });
                builder.setNegativeButton("不，再想想!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The shown dialog closes on its own when a button is pressed. Choosing
                        // this button starts no switch.
                        builder.create().dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                // Button colours are set after show(), because getButton returns the buttons only
                // once the dialog has been created.
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
            } else {
                // The same steps as the confirm button, run without asking.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("address", address);
                editor.putInt("size", 2);
                editor.commit();
                if (regionEditor != null) {
                    regionEditor.commit();
                }
                setDialog();
                getLoginSalemanData(agRegionId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
