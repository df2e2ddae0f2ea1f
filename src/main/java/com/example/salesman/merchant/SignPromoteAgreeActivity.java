/*
 * Shows the same agreement page, with isSign=0 in its URL, and asks the server about the store as
 * soon as it starts. The store reply (what 1) sets signFlag, and signFlag decides what the next
 * button does. With signFlag 0 it forwards every extra to SignPromoteAgree2Activity with request
 * code 1. Any other value shows a loading dialog and posts the store and fee with an empty
 * signature image (what 2). A successful reply, or RESULT_OK from the next screen, finishes this
 * screen with result -1; the back image finishes it with result 1.
 */
package com.example.salesman.merchant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignPromoteAgreeActivity extends MyBaseActivity {
    private WebView web_View;
    private Button next_thr;
    private Dialog dialog;
    private AVLoadingIndicatorView av;
    //商家信息
    private int storeId;
    private int sheerFlag;
    private int signatureFlag;
    private int cpId;
    private TextView text1, text2;
    /**
     * Stays 0 until the store-info reply sets it, so a tap on next before that reply arrives takes
     * the signature path.
     */
    private int signFlag;//0：需要签名，1：不需要签名
    //推广使用的
    private int feeId;
    private double payMoney;
    private int iphoneFlag;
    /**
     * Boxed Double filled from a double extra, so a missing extra gives 0.0 and never null.
     */
    private Double totalMoney;
    private int periods;
    /**
     * 1 means receiver details are present; they are read in initData and passed on unchanged to
     * the next screen.
     */
    private int flag;
    private String tag;
    private String name, tel, address, addressId;
    private String agentLinkUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_promote_agree);

        // initView must run first because titleView, setView and setData depend on the views it
        // finds, and initData must run before setData because the URL uses its values.
        initView();
        titleView();
        setView();
        initData();
        setData();
    }

    private void setData() {
        // Example: agentLinkUrl "a.html", feeId 5, storeId 9 gives URL_STRING +
        // "/static/a.html?feeId=5&storeId=9&isSign=0".
        web_View.loadUrl(HttpUrlConstant.URL_STRING + "/static/" + agentLinkUrl + "?" + "feeId=" + feeId + "&storeId=" + storeId + "&" + "isSign=0");
        // The store id is sent as a string; the reply arrives at handler as what 1.
        salemanPerfectStoreInfo(storeId + "");
    }

    private void setView() {
        WebSettings settings = web_View.getSettings();
        settings.setJavaScriptEnabled(true);//支持JavaScript
        settings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        settings.setSupportZoom(true);// 可以缩放
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 适应内容大小
        settings.supportMultipleWindows();// 多窗口
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//缓存模式
        settings.setAllowFileAccess(false);// 不允许访问本地文件
        settings.setNeedInitialFocus(true);//当WebView调用requestFocus时为webview设置节点
        settings.setBuiltInZoomControls(true);//设置支持缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void initData() {
        feeId = getIntent().getIntExtra("feeId", 0);
        storeId = getIntent().getIntExtra("storeId", 0);
        payMoney = getIntent().getDoubleExtra("payMoney", 0);
        iphoneFlag = getIntent().getIntExtra("iphoneFlag", 0);
        totalMoney = getIntent().getDoubleExtra("totalMoney", 0);
        periods = getIntent().getIntExtra("periods", 0);
        agentLinkUrl = getIntent().getStringExtra("agentLinkUrl");
        flag = getIntent().getIntExtra("flag", 0);
        if (flag == 1) {
            name = getIntent().getStringExtra("name");
            tel = getIntent().getStringExtra("tel");
            address = getIntent().getStringExtra("address");
            addressId = getIntent().getStringExtra("addressId");
        }
    }

    private void initView() {
        web_View = (WebView) findViewById(R.id.web_View);
        next_thr = (Button) findViewById(R.id.next_thr);
    }

    private void titleView() {
        View title = findViewById(R.id.title_layout);
         text1 = (TextView) title.findViewById(R.id.title_name);
         text2 = (TextView) title.findViewById(R.id.title_name2);
        text1.setText("星联商家服务协议");
        text2.setText("刷新");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when starting SignPromoteAgree2Activity, so its success
        // ends this screen too and passes -1 back up.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                setResult(-1);
                finish();
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // Result 1 lets the caller tell a back press apart from success (-1).
                setResult(1);
                finish();
                break;
            case R.id.next_thr:
                if (signFlag == 0) {
                    Intent intent = new Intent(SignPromoteAgreeActivity.this, SignPromoteAgree2Activity.class);
                    intent.putExtra("feeId", feeId);
                    // whetherIphone and tag are fixed at 1 for this route and do not depend on any
                    // field.
                    intent.putExtra("whetherIphone", 1);
                    intent.putExtra("tag", 1);
                    intent.putExtra("storeId", storeId);

                    intent.putExtra("payMoney", payMoney);
                    // Extras with the same key replace earlier ones, so the values that arrive for
                    // iphoneFlag, totalMoney and periods are the field values put a few lines
                    // below.
                    intent.putExtra("iphoneFlag", 0);
                    intent.putExtra("totalMoney", 0);
                    intent.putExtra("periods", 0);
                    intent.putExtra("iphoneFlag", iphoneFlag);
                    intent.putExtra("totalMoney", totalMoney);
                    intent.putExtra("periods", periods);
                    intent.putExtra("flag", flag);
                    intent.putExtra("name", name);
                    intent.putExtra("tel", tel);
                    intent.putExtra("address", address);
                    intent.putExtra("addressId", addressId);
                    intent.putExtra("agentLinkUrl", agentLinkUrl);
                    // The result comes back through onActivityResult with requestCode 1.
                    startActivityForResult(intent, 1);
                }else {
                    // The dialog is shown here and not inside addMerchantTow, because postToServer
                    // does not take it; handler cases 2 and -1 dismiss it.
                    setDialog();
                    addMerchantTow();
                }
                break;
            case R.id.title_name2:
                web_View.reload();
                break;
        }
    }


    private void setDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.av_loading, null);
        dialog = new Dialog(this, R.style.Theme_Light_Dia); // 创建自定义样式dialog
        av = (AVLoadingIndicatorView) layout.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER); // 此处可以设置dialog显示的位置
        dialog.setContentView(layout);

        // 设置dialog大小
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes(); // 获取对话框当前的参数值

        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialog.getWindow().setAttributes(p);

        dialog.show();
    }

    /**
     * Sends an empty signImg, because this path is taken when the store needs no signature; the
     * reply is handled as what 2.
     */
    public void addMerchantTow() {
        JSONObject jb2 = new JSONObject();
        try {
            jb2.put("feeId", feeId);
            jb2.put("storeId", storeId);
            jb2.put("signImg", "");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        // If a put above throws, the request is still sent with whatever fields were added before
        // the failure.
        netutils.getInstance().postToServer(HttpUrlConstant.ADDTOW, jb2, handler, 2);

    }

    public void salemanPerfectStoreInfo(String storeId) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("storeId", storeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the storeId parameter, which is a string, and not the int field of the same name.
        netutils.getInstance().postToServer(HttpUrlConstant.MERCHANTPERFECT, jb, handler,
                1);
    }

    private void promote(double payMoney, int feeId) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("storeId", storeId);
            jb.put("feeId", feeId);
            jb.put("payMoney", payMoney);
            jb.put("iphoneFlag", 0);
            jb.put("totalMoney", 0);
            jb.put("periods", "");
            netutils.getInstance().postToDialog(HttpUrlConstant.PROMOTE, jb, handler, 3, dialog, SignPromoteAgreeActivity.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int tag = msg.what;
            switch (tag) {
                // Store-info reply; all five fields are updated only when result is 1, otherwise
                // the earlier values stay.
                case 1:
                    String str = (String) msg.obj;
                    JSONObject js = null;
                    try {
                        js = new JSONObject(str);
                        // getJSONObject throws when "data" is missing or not an object; the catch
                        // then only logs, so signFlag keeps its current value.
                        JSONObject jsonObject = js.getJSONObject("data");
                        if (js.getInt("result") == 1 && jsonObject != null) {
                            cpId = jsonObject.getInt("cpId");
                            storeId = jsonObject.getInt("storeId");
                            sheerFlag = jsonObject.getInt("sheerFlag");
                            signatureFlag = jsonObject.getInt("signatureFlag");
                            // A missing key throws partway through, so the fields assigned before
                            // it keep their new values and the rest keep their old ones.
                            signFlag = jsonObject.getInt("signFlag");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // What -1 carries an error string in obj; the dialog is closed before it is shown.
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String obj = (String) msg.obj;
                    CommonUtils.showToast(
                            SignPromoteAgreeActivity.this.getApplicationContext(),
                            obj);
                    break;

                case 2:
                    String rew2 = (String) msg.obj;
                    try {
                        JSONObject js2 = new JSONObject(rew2);
                        int result = js2.getInt("result");
                        String message = js2.getString("message");
                        // When result is not 1 the server message is shown; the dialog is still
                        // dismissed below.
                        if (result == 1) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            setResult(-1);
                            finish();
                        } else {
                            CommonUtils.showToast(
                                    SignPromoteAgreeActivity.this.getApplicationContext(),
                                    message);
                        }
                    } catch (JSONException e) {
                        // On a parse failure a generic retry message replaces the server text.
                        e.printStackTrace();
                        CommonUtils.showToast(
                                SignPromoteAgreeActivity.this
                                        .getApplicationContext(),
                                "前方拥挤，请稍后再试.");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    break;
                case 3:
                    String rew3 = (String) msg.obj;
                    try {
                        JSONObject js3 = new JSONObject(rew3);
                        int result = js3.getInt("result");
                        String message = js3.getString("message");
                        if (result == 1) {
                            setResult(-1);
                            finish();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(
                                SignPromoteAgreeActivity.this.getApplicationContext(),
                                message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog still shown from the no-signature path if the activity is destroyed
        // before the reply arrives.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
