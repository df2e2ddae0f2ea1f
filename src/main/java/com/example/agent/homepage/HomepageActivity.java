/*
 * Drives the agent home screen. onCreate reads profile, region, login and version values from
 * several SharedPreferences files, loads the avatar through Picasso, and sends server requests
 * whose replies all return to one Handler. That Handler switches on codes 1 to 5, plus -1 for an
 * error text, to update the pending-count dot, the earnings line, the banner data, the feature
 * switch and the update state. onStart and onRestart re-read the region and refresh the money and
 * pending-count requests, and onStart also registers JPush tags built from the region id. Clicks
 * open feature screens, but while forceFlag is 1 every click re-requests the version check
 * instead, and the pay-password prompt follows the update check whenever one is made.
 */
package com.example.agent.homepage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.agent.homepage.advertisementrelease.AdvertisementreleaseActivity;
import com.example.agent.homepage.auth.ChangeAgentActivity;
import com.example.agent.homepage.bounty.BountyActivity;
import com.example.agent.homepage.business.BusinessanalysisActivity;
import com.example.agent.homepage.gainssystem.GainssystemActivity;
import com.example.agent.homepage.merchantadministrate.Merchantadministrate_Activity;
import com.example.agent.homepage.my.ChangepasswordActivity;
import com.example.agent.homepage.my.EditorinformationActivity;
import com.example.agent.homepage.my.FirstActivity;
import com.example.agent.homepage.my.MyActivity;
import com.example.agent.homepage.redpackageadministrate.RedpackageglActivity;
import com.example.agent.homepage.salesmanmanagement.SalesmanmanagementActivity;
import com.example.agent.homepage.waitdo.WaitdoActivity;
import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.CircleTransform;
import com.example.fubaagent.login.LoginActivity2;
import com.example.fubaagent.login.SelectidentityActivity;
import com.example.myremainsum.RechargeActivity;
import com.example.util.CommonUtils;
import com.example.util.ExampleUtil;
import com.example.util.HttpUrlConstant;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.view.CircleImageView;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class HomepageActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Set to the running instance in onCreate so other classes can reach it statically; nothing in
     * this class clears it again.
     */
    public static HomepageActivity context;


    private CircleImageView head;
    private TextView textView8;
    private ImageView image_anecdote;
    //版本更新
    private String updateUrl, isNewVersion;
    // 广告图片数组
    private String[] imgIdArray;
    // 广告链接地址
    private List<String> LinkList;
    // 放图片地址的
    private List<String> images;
    // 放圆点的View的集合
    private ImageView[] tips;
    // 放图片的View的集合
    private ImageView[] mImageViews;
    /**
     * Armed by the first call to exit() and cleared by mHandler1 two seconds later; a second
     * exit() inside that window ends the process.
     */
    boolean isExit;
    //更新升级的字符集合
    private String[] appDesc;
    // 强制更新、非强制更新、正常
    private int forceFlag;
    /**
     * tv_area shows the saved address text, and tv_moneys shows the cumulative earnings line
     * written by handler case 2.
     */
    private TextView tv_area, tv_moneys;
    /**
     * Region every request is sent for; read from the address preferences in onCreate and re-read
     * by initData on each start, so a region saved while this screen was hidden is used on the
     * next onStart.
     */
    private int regionId;
    /**
     * image_red is the pending-items dot toggled by handler case 1; tv_change is the arrow that
     * initData hides when there is only one area.
     */
    private ImageView image_red, tv_change;
    private LinearLayout linear_change;
    /**
     * Reassigned to whichever preferences file a method is reading at the moment, so it points at
     * no fixed file between calls.
     */
    private SharedPreferences sp;
    /**
     * An empty string means no pay password. It is read once in onCreate and checked before each
     * payDialog call, so a password set later is not seen until the activity is created again.
     */
    private String payPwd;
    private String area;
    /**
     * Read from the login preferences; any value other than 1 lets onCreate show the pay-password
     * prompt directly when no version check is made.
     */
    int authState;
    /**
     * Pre-stored balance formatted to two decimals by handler case 2 and kept as a string.
     */
    private String agPreloadMoney;
    /**
     * Feature switch from handler case 4: 0 sends the anecdote entry to the advertising screen and
     * any other value to FirstActivity. It starts at 1 in onCreate, so the FirstActivity route is
     * used until the reply arrives.
     */
    private int tag;



    /**
     * Order matters here: findID must run before any view is touched, and LinkList must exist
     * before handler case 3 appends to it, which is why it is created before getSrcData sends the
     * banner request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_main);
        context = this;
        tag = 1;
        findID();
        setJupsh();
        MyApplication.getInstance().addActivity(this);
        LinkList = new ArrayList<String>();
        // The avatar path comes from the upload file and the region from the address file; sp is
        // then reused for each later file.
        sp = getSharedPreferences("upload", MODE_PRIVATE);
        String ImageUrl = sp.getString("ImgPath", "");
        sp = getSharedPreferences("address", MODE_PRIVATE);
        regionId = sp.getInt("regionId", 0);
        // An empty path shows the bundled default avatar; otherwise the remote image is loaded
        // with that same drawable as the error fallback, and both are cropped round by
        // CircleTransform.
        if (ImageUrl.equals("")) {
            Picasso.with(getApplicationContext()).load(R.drawable.z12).transform(new CircleTransform()).into(head);
        } else {
            Picasso.with(getApplicationContext()).load(ImageUrl).error(R.drawable.z12).transform(new CircleTransform()).into(head);
        }
        // Stores CheckCodes = 1 in the CheckCode file; commit writes synchronously before onCreate
        // goes on.
        sp = getSharedPreferences("CheckCode", MODE_PRIVATE);
        SharedPreferences.Editor sharedata = sp.edit();
        sp = getSharedPreferences("CheckCode", MODE_PRIVATE);
        sharedata = sp.edit();
        sharedata.putInt("CheckCodes", 1);
        sharedata.commit();

        // When the login screen has set its static success flag to 1, it is closed through its
        // static context field.
        if (LoginActivity2.success == 1) {
            LoginActivity2.context.finish();
        }

        sp = getSharedPreferences("login", MODE_PRIVATE);
        payPwd = sp.getString("payPwd", "");
        // versionId 0 means no optional update has been dismissed yet (the cancel button in
        // versionDialog writes 1), so the check runs and handler case 5 decides on the pay prompt;
        // otherwise the prompt is shown here for a non-1 authState with an empty pay password.
        sp = getSharedPreferences("version", MODE_PRIVATE);
        int versionId = sp.getInt("versionId", 0);
        sp = getSharedPreferences("login", MODE_PRIVATE);
        authState = sp.getInt("authState", 0);
        if (versionId == 0) {
            version();
        } else {
            if (authState != 1) {
                if (payPwd.equals("")) {
                    payDialog();
                }
            }
        }
        // The banner request (reply code 3) and the switch request (reply code 4) are sent once
        // per creation, unlike the money and pending requests sent on every start.
        getSrcData(regionId);
        on_off();
        tv_area.setOnClickListener(this);

    }


    /**
     * Reads the saved address and region on each start. When the stored num count is 1 or less,
     * the area-change controls are hidden or disabled because there is no other area to switch to;
     * for example num 0 or 1 hides tv_change and disables tv_area and linear_change, while num 2
     * leaves them as laid out.
     */
    private void initData() {
        sp = getApplication().getSharedPreferences("address", MODE_PRIVATE);
        SharedPreferences number = getSharedPreferences("number", MODE_PRIVATE);
        int num = number.getInt("num", 0);
        if (num > 1) {
            tv_area.setText(sp.getString("address", " "));
        } else {
            tv_area.setText(sp.getString("address", " "));
            tv_change.setVisibility(View.GONE);
            tv_area.setEnabled(false);
            linear_change.setEnabled(false);
        }
        // Refreshing here lets onStart's requests use a region saved while this screen was in the
        // background.
        regionId = sp.getInt("regionId", 0);
    }

    /**
     * Stores jupshTag "1" in the jupsh preferences and commits at once; nothing in this class
     * reads it back.
     */
    private void setJupsh() {
        sp = getSharedPreferences("jupsh", MODE_PRIVATE);
        SharedPreferences.Editor sharedata = sp.edit();
        sharedata.putString("jupshTag", "1");
        sharedata.commit();

    }

    /**
     * Binds views from homepage_main. It must run right after setContentView, because later
     * methods dereference these fields without null checks.
     */
    private void findID() {
        head = (CircleImageView) findViewById(R.id.head);
        tv_area = (TextView) findViewById(R.id.tv_area);
        tv_moneys = (TextView) findViewById(R.id.tv_moneys);
        linear_change = (LinearLayout) findViewById(R.id.layout_change);
        image_red = (ImageView) findViewById(R.id.red);
        textView8 = (TextView) findViewById(R.id.textView8);
        image_anecdote = (ImageView) findViewById(R.id.image_anecdote);
        tv_change = (ImageView) findViewById(R.id.tv_change);

        head.setOnClickListener(this);
    }


    /**
     * Runs on first show and on every return, so the money and pending counts refresh each time.
     * With no network only a toast appears and the old values stay, while setTag still runs
     * whatever the network state.
     */
    @Override
    public void onStart() {
        super.onStart();
        initData();
        if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
            getAgentMoneyData(regionId);
            waitTode(regionId);
        } else {
            CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
        }
        setTag();
    }

    /**
     * Android calls onStart right after this, which repeats initData and sends waitTode again
     * along with the money request; the avatar is reloaded here to pick up a changed picture.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        sp = getSharedPreferences("upload", MODE_PRIVATE);
        String ImageUrl = sp.getString("ImgPath", "");
        if (ImageUrl.equals("")) {
            Picasso.with(getApplicationContext()).load(R.drawable.z12).transform(new CircleTransform()).into(head);
        } else {
            Picasso.with(getApplicationContext()).load(ImageUrl).error(R.drawable.z12).transform(new CircleTransform()).into(head);
        }
        initData();
        if (CommonUtils.checkNetworkInfo(getApplicationContext())) {
            waitTode(regionId);
        } else {
            CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
        }
    }

    //click响应事件
    @Override
    public void onClick(View v) {
        // While a forced update is pending (forceFlag 1), every click reopens the version check
        // instead of navigating, so no feature can be reached.
        if (forceFlag == 1) {
            version();
        } else {
            // Each feature has a text id and an image id that share one case.
            switch (v.getId()) {
                //个人
                case R.id.mine:
                case R.id.image_mine:
                    startActivity(new Intent(HomepageActivity.this, MyActivity.class));
                    break;
                //红包管理
                case R.id.seekredenvelope:
                case R.id.image_seekredenvelope:
                    startActivity(new Intent(HomepageActivity.this, RedpackageglActivity.class));
                    break;
                //业务员管理
                case R.id.myredenvelope:
                case R.id.image_myredenvelope: {
                    Intent intent_salesman = new Intent(HomepageActivity.this, SalesmanmanagementActivity.class);
                    Bundle bundle = new Bundle();
                    // The int tag 1 travels inside a Bundle stored under the extra name tag,
                    // unlike the area-change case below, which puts a plain int extra under the
                    // same name.
                    bundle.putInt("tag", 1);
                    intent_salesman.putExtra("tag", bundle);
                    startActivity(intent_salesman);
                    break;
                }
                case R.id.merchant_mgr:
                case R.id.image_merchant_mgr:
                    startActivity(new Intent(HomepageActivity.this, Merchantadministrate_Activity.class));
                    break;
                case R.id.phonerecharge:
                case R.id.image_phonerecharge:
                    startActivity(new Intent(HomepageActivity.this, BusinessanalysisActivity.class));
                    break;
                case R.id.indiana:
                case R.id.image_indiana:
                    startActivity(new Intent(HomepageActivity.this, BountyActivity.class));
                    // Sets RechargeActivity's static recharge flag to 1 right after starting
                    // BountyActivity; the flag is global and stays 1 until other code changes it.
                    RechargeActivity.recharge = 1;
                    break;
                case R.id.anecdote:
                case R.id.image_anecdote:
                    // tag comes from the switch reply: 0 opens ad publishing, and any other value,
                    // including the initial 1, opens FirstActivity.
                    if (tag == 0) {
                        Intent intent = new Intent(HomepageActivity.this, AdvertisementreleaseActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(HomepageActivity.this, FirstActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.discountpay:
                case R.id.image_discountpay:
                    startActivity(new Intent(HomepageActivity.this, GainssystemActivity.class));
                    break;
                case R.id.head:
                    startActivity(new Intent(HomepageActivity.this, EditorinformationActivity.class));
                    break;
                case R.id.layout_change:
                case R.id.tv_change:
                case R.id.tv_area:
                    Intent intent = new Intent(HomepageActivity.this, ChangeAgentActivity.class);
                    // Here tag is a plain int extra with value 1, not a Bundle.
                    intent.putExtra("tag", 1);
                    startActivity(intent);
                    break;
                case R.id.waitdo:
                case R.id.image_waitdo:
                    Intent intent_waitdo = new Intent(HomepageActivity.this, WaitdoActivity.class);
                    startActivity(intent_waitdo);
                default:
                    break;
            }
        }
    }

    /**
     * 按下键盘按键时
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the launcher with a HOME intent instead of finishing, so this
        // activity stays in the back stack; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory("android.intent.category.HOME");
            startActivity(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Double-press exit: the first call shows a toast and schedules message 0 on mHandler1 after
     * 2000 ms to reset isExit. A second call inside that window goes home, finishes the
     * identity-selection screen if it is still referenced, lets Umeng analytics save its data,
     * then ends the process with System.exit(0).
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler1.sendEmptyMessageDelayed(0, 2000);
        } else {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            startActivity(intent);
            if (SelectidentityActivity.content != null) {
                SelectidentityActivity.content.finish();
            }
            MobclickAgent.onKillProcess(context);
            System.exit(0);
        }
    }

    /**
     * 根据地区id获得地区的图片和网址
     *
     * @param regionId 地区ID
     */
    public void getSrcData(final int regionId) {

        // The body is {agRegionId, userType 0}, and the reply arrives on handler as message 3.
        JSONObject json = new JSONObject();
        try {
            json.put("agRegionId", regionId);
            json.put("userType", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.HDP_DATA, json, handler, 3);
    }


    //根据地址id获取收益和预存款金额
    public void getAgentMoneyData(int regionId) {
        Map<String, Object> param = new HashMap<String, Object>();
        // The region id is sent as a string parameter, and the reply comes back as message 2.
        param.put("regionId", Integer.toString(regionId));
        netutils.getInstance().getFromServer(HttpUrlConstant.SEARCHAGENTMONEY_DATA, param, handler, 2);
    }

    // 查询开关信息
    public void on_off() {
        // No parameters are sent; the reply is message 4.
        netutils.getInstance().getFromServer(HttpUrlConstant.ON, null, handler, 4);

    }


    /**
     * Single callback for every request in this class: each request passes its own what code (1
     * pending count, 2 money, 3 banner, 4 switch, 5 version), and -1 carries an error text. It is
     * built on the main thread, so views may be changed here, and a JSON error in any case is
     * swallowed, leaving the screen unchanged.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    String results = (String) msg.obj;
                    try {

                        JSONObject json = new JSONObject(results);
                        // A data value that is missing or not a number makes getString or getInt
                        // throw, which is caught and leaves the dot as it was. Any non-zero count
                        // shows the dot: 3 shows it and 0 hides it.
                        if (json.getString("data") != null) {
                            if (json.getInt("data") != 0) {
                                image_red.setVisibility(View.VISIBLE);
                            } else {
                                image_red.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
                break;
                case 2: {
                    String results = (String) msg.obj;
                    // Only result 1 updates the screen; other results and a null reply are
                    // ignored.
                    if (results != null) {

                        try {
                            JSONObject json = new JSONObject(results);
                            int result = json.getInt("result");
                            if (result == 1) {
                                JSONObject da = json.getJSONObject("data");
                                if (da != null) {
                                    Double agentKeepMoney = da.getDouble("agentProfit");
                                    Double m = da.getDouble("agPreloadMoney");
                                    // Pattern 0.00 with FLOOR cuts toward negative infinity:
                                    // 12.349 shows as 12.34 and -1.001 as -1.01, so amounts are
                                    // never rounded up.
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    df.setRoundingMode(RoundingMode.FLOOR);
                                    String c = df.format(agentKeepMoney);
                                    agPreloadMoney = df.format(m);
                                    tv_moneys.setText("累计总收益：" + c + "元");

                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
                break;
                case 3: {

                    String results = (String) msg.obj;
                    if (results != null) {
                        try {
                            JSONObject json = new JSONObject(results);
                            JSONObject da = json.getJSONObject("data");
                            JSONArray ImgUrlList = da.getJSONArray("ImgList");
                            // imgIdArray, mImageViews, images and tips are all sized by the
                            // ImgList length, so each reply replaces the earlier arrays.
                            imgIdArray = new String[ImgUrlList.length()];
                            mImageViews = new ImageView[imgIdArray.length];
                            images = new ArrayList<String>();
                            for (int i = 0; i < ImgUrlList.length(); i++) {
                                ImageView imageView = new ImageView(HomepageActivity.this);
                                mImageViews[i] = imageView;
                                String TempUrl = ImgUrlList.getString(i);
                                images.add(TempUrl);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                // Null, empty or one-character entries leave the view blank but
                                // still fill a slot, so the view count always equals the ImgList
                                // length.
                                if (TempUrl != null && !TempUrl.equals("") && TempUrl.length() > 1) {
                                    Picasso.with(getApplicationContext()).load(TempUrl).error(R.drawable.z12).into(imageView);
                                }
                            }

                            JSONArray LinkUrlList = da.getJSONArray("LinkList");
                            if (LinkUrlList != null) {
                                for (int i = 0; i < LinkUrlList.length(); i++) {
                                    // LinkList is created once in onCreate and only appended to
                                    // here, so each banner reply adds its links after any earlier
                                    // ones.
                                    LinkList.add(LinkUrlList.get(i).toString());
                                }
                            }
                            // tips gets one null slot per image; no dot views are created here.
                            tips = new ImageView[imgIdArray.length];
                        } catch (JSONException e) {
                        }
                    }


                }
                break;
                case 4: {
                    String results = (String) msg.obj;
                    JSONObject json;
                    try {
                        json = new JSONObject(results);
                        int result = json.getInt("result");
                        if (result == 1) {
                            // The switch value is persisted to the on file under tag, and a value
                            // of 1 relabels the anecdote entry and swaps its icon; other values
                            // leave the layout's text and icon.
                            tag = json.getInt("data");
                            SharedPreferences sp = getSharedPreferences("on", MODE_PRIVATE);
                            SharedPreferences.Editor sharedata = sp.edit();
                            sharedata.putInt("tag", tag);
                            sharedata.commit();
                            if (tag == 1) {
                                textView8.setText("合作代理商");
                                image_anecdote.setImageResource(R.mipmap.z12);
                            }

                        }
                    } catch (JSONException e2) {
                    }
                }
                break;
                // Version reply: data that is missing or JSON null means no update (forceFlag 2),
                // and so does an empty appDesc list. Otherwise the server's forceFlag picks the
                // dialog, 0 optional and 1 forced, while any other value is handled like no
                // update. Each path without a dialog shows the pay prompt if payPwd is empty.
                case 5:
                    String results = (String) msg.obj;
                    JSONObject json;
                    try {
                        json = new JSONObject(results);
                        JSONObject da = json.optJSONObject("data");
                        if (json.getInt("result") == 1) {
                            if (da == null || da.toString().equals("null")) {
                                forceFlag = 2;
                                if (payPwd.equals("")) {
                                    payDialog();
                                }
                            } else {
                                JSONArray jsonArray = da.getJSONArray("appDesc");
                                if (jsonArray.length() > 0) {
                                    appDesc = new String[jsonArray.length()];
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        appDesc[i] = jsonArray.getString(i);
                                    }
                                    // updateUrl must be set before versionDialog, whose confirm
                                    // button parses it.
                                    updateUrl = da.getString("updateUrl");
                                    forceFlag = da.getInt("forceFlag");
                                    isNewVersion = da.getString("isNewVersion");
                                    if (forceFlag == 0 || forceFlag == 1) {
                                        versionDialog(forceFlag);
                                    } else {
                                        if (payPwd.equals("")) {
                                            payDialog();
                                        }
                                    }
                                } else {
                                    forceFlag = 2;
                                    if (payPwd.equals("")) {
                                        payDialog();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                    break;
                // The message object is a ready-made text that is shown as a toast.
                case -1:
                    String info = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(), info);
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * 用于延时退出
     */
    Handler mHandler1 = new Handler() {
        // Any message clears isExit; exit() posts what 0 with a 2000 ms delay.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }

    };

    /**
     * Asks the user to set a pay password. Confirm opens ChangepasswordActivity with tag "2"
     * inside a Bundle under the extra name password, and the dialog is cancelable, so back or an
     * outside tap closes it without action.
     */
    private void payDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您的支付密码暂为空，请进行设置！");
        builder.setTitle("提示");
        // 点击确认按钮
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), ChangepasswordActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("tag", "2");
                        intent.putExtra("password", bundle);
                        startActivity(intent);
                    }

                });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog ad = builder.create();
                ad.dismiss();
            }
        });

        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The button colors are set after show(), because the dialog's buttons are only created
        // once it is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
    }


    /**
     * Builds two JPush tags from the region; for example region 37 gives A_PRELOAD_37 and
     * C_WITHDRAW_37. If either fails ExampleUtil's check, no tags are sent at all.
     */
    private void setTag() {

        String temp1 = "A_PRELOAD" + "_" + String.valueOf(regionId);
        String temp2 = "C_WITHDRAW" + "_" + String.valueOf(regionId);

        // 对 tag 进行重复过滤，去除重复的 tag。
        String[] sArrayTag = {temp1, temp2};
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArrayTag) {
            // 检查 tag 的有效性
            if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }

        // The LinkedHashSet drops duplicates and keeps insertion order, and sequence 1 is passed
        // with the tags.
        JPushInterface.setTags(getApplicationContext(), 1, tagSet);

    }

    /**
     * Posts agentRegionId for the pending-item count; the reply arrives as message 1 and drives
     * the red dot.
     */
    private void waitTode(int regionId) {
        JSONObject json = new JSONObject();
        try {
            json.put("agentRegionId", regionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        netutils.getInstance().postToServer(HttpUrlConstant.AGENTWAITCOUNT, json, handler, 1);
    }

    /**
     * Reads this app's versionName from PackageManager with flags 0; version() appends it to the
     * check URL.
     */
    private String getVersionName() {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String version = packInfo.versionName;
        return version;
    }

    /**
     * Lists each appDesc entry on a line of its own, each preceded by a newline, and cannot be
     * cancelled. Confirm opens updateUrl in whatever handles ACTION_VIEW. Only forceFlag 0 adds a
     * cancel button, which saves versionId 1 so later launches skip the check and then shows the
     * pay prompt if needed; with forceFlag 1 onClick keeps re-running the check.
     */
    private void versionDialog(int forceFlag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("版本更新");
        String msg = "";
        for (int i = 0; i < appDesc.length; i++) {
            msg += "\n" + appDesc[i];
        }
        builder.setMessage(msg);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse(updateUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        if (forceFlag == 0) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences.Editor sharedata = getSharedPreferences("version", MODE_PRIVATE).edit();
                    sharedata.putInt("versionId", 1);
                    sharedata.commit();
                    if (payPwd.equals("")) {
                        payDialog();
                    }
                }
            });
        }
        builder.setCancelable(false);
        builder.create().show();
    }

    private void version() {

        // The URL is VERSION, then the version name, then "/6"; for version name 2.1 the suffix is
        // 2.1/6. The reply is message 5.
        netutils.getInstance().getFromServer(HttpUrlConstant.VERSION + getVersionName() + "/6", null, handler, 5);
    }
}
