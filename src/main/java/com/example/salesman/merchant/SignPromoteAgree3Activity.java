/*
 * Shows a service agreement page in a WebView and, when the user confirms, sends one of two
 * requests to the server. The page URL and the request fields both come from the launching Intent,
 * read once in initData. The confirm tap first shows a full-width loading dialog and then posts
 * the request, passing both that dialog and the handler to netutils. The handler reads the reply
 * with what 2, or an error string with what -1, and closes the dialog. A reply with result 1
 * finishes the activity with result -1; back, by tap or key, finishes it with result 2.
 */
package com.example.salesman.merchant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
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

public class SignPromoteAgree3Activity extends MyBaseActivity {

    private WebView webView;
    private Dialog dialog;
    private AVLoadingIndicatorView av;
    /**
     * All of these are copied from Intent extras in initData; numeric extras that are missing read
     * as 0.
     */
    private int storeId, feeId, iphoneFlag;
    private Double totalMoney;
    private TextView text1, text2;
    /**
     * Selects the request promote builds: 1 sends the upgrade with receiver details, any other
     * value sends the promotion fields.
     */
    private int flag;
    /**
     * Read only when flag is 1, otherwise left null; they are put into the upgrade request as they
     * are.
     */
    private String name, tel, address, addressId;
    private double payMoney;
    private int periods;
    private String agentLinkUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_promote_agree3);


        // webView is found first because setView and initData both use it; running them before
        // initView would throw a NullPointerException.
        initView();
        setView();
        titleView();
        initData();
    }

    private void initData() {
        feeId = getIntent().getIntExtra("feeId", 0);
        storeId = getIntent().getIntExtra("storeId", 0);
        payMoney = getIntent().getDoubleExtra("payMoney", 0);
        iphoneFlag = getIntent().getIntExtra("iphoneFlag", 0);
        // The double extra is autoboxed into the Double field, so it is never null here; a missing
        // extra gives 0.0.
        totalMoney = getIntent().getDoubleExtra("totalMoney", 0);
        periods = getIntent().getIntExtra("periods", 0);
        // The default passed is the field's own initial value, which is 0 at this point.
        flag = getIntent().getIntExtra("flag", flag);

        agentLinkUrl = getIntent().getStringExtra("agentLinkUrl");
        if (flag == 1) {
            name = getIntent().getStringExtra("name");
            tel = getIntent().getStringExtra("tel");
            address = getIntent().getStringExtra("address");
            addressId = getIntent().getStringExtra("addressId");
        }
        // Example: agentLinkUrl "a.html", feeId 5, storeId 9 gives URL_STRING +
        // "/static/a.html?feeId=5&storeId=9&isSign=01"; a missing agentLinkUrl is written into the
        // path as "null".
        webView.loadUrl(HttpUrlConstant.URL_STRING + "/static/" + agentLinkUrl + "?" + "feeId=" + feeId + "&storeId=" + storeId + "&" + "isSign=01");


    }

    private void setView() {
        WebSettings settings = webView.getSettings();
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
        // setMixedContentMode exists only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.five_web_View);
    }


    /**
     * Dispatches on the tapped view's id; any id not listed here does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                // Result code 2 tells the caller the user left without confirming; onKeyDown sends
                // the same code.
                setResult(2);
                finish();
                break;
            case R.id.next_five:
                //开通服务
                setDialog();
                // setDialog must run first because promote hands the new dialog to postToDialog,
                // and the handler later dismisses it through the same field.
                promote(payMoney, feeId);
                break;
            case R.id.title_name2:
                webView.reload();
                break;
        }
    }

    /**
     * Creates a fresh Dialog on every call and overwrites the field, so only the most recent one
     * can be dismissed by the handler or onDestroy.
     */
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
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialog.getWindow().setAttributes(p);

        dialog.show();
    }

    /**
     * The parameters shadow the fields of the same names; the caller passes those same field
     * values.
     */
    private void promote(double payMoney, int feeId) {
        JSONObject jb = new JSONObject();
        try {
            String uri;
            if (flag == 1) {
                SharedPreferences salemanSP = getSharedPreferences("loginSaleman", MODE_PRIVATE);
                // Reads the salesperson id saved under this preferences file and key; it is 0 when
                // nothing was stored.
                int salemanid = salemanSP.getInt("SalamanId", 0);
                uri = HttpUrlConstant.upgradeStoreMeal;
                jb.put("storeId", storeId);
                jb.put("mealId", feeId);
                jb.put("receiveName", name);
                jb.put("receivePhone", tel);
                jb.put("receiveAddress", address);
                jb.put("addressId", addressId);
                jb.put("salemanId", salemanid);
            } else {
                uri = HttpUrlConstant.PROMOTE;
                jb.put("storeId", storeId);
                jb.put("feeId", feeId);
                jb.put("payMoney", payMoney);
                jb.put("iphoneFlag", iphoneFlag);
                jb.put("totalMoney", totalMoney);
                jb.put("periods", periods);
            }
            // The reply comes back to handler as message what 2 with the response text in obj.
            netutils.getInstance().postToDialog(uri, jb, handler, 2, dialog, SignPromoteAgree3Activity.this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request code 1 is handled; it is passed up as -1, which
        // equals RESULT_OK, and this screen closes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                setResult(-1);
                finish();
            }
        }
    }


    /**
     * 对用户按键动作进行处理，主要是针对返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the default finish does not run; the caller sees result 2, as
        // with the back image.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(2);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the thread that created the activity, so it can touch the dialog and show toasts
     * directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int tag = msg.what;
            switch (tag) {
                // What -1 carries a message string in obj; it is shown after the loading dialog is
                // closed.
                case -1:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String obj = (String) msg.obj;
                    CommonUtils.showToast(
                            SignPromoteAgree3Activity.this.getApplicationContext(),
                            obj);
                    break;
                case 2:
                    String rew3 = (String) msg.obj;
                    try {
                        JSONObject js3 = new JSONObject(rew3);
                        // getInt and getString throw if a key is missing; the catch below then
                        // dismisses the dialog and shows a generic toast.
                        int result = js3.getInt("result");
                        String message = js3.getString("message");
                        // finish() does not return early, so the dialog is still dismissed and the
                        // server message is still shown after a successful result.
                        if (result == 1) {
                            setResult(-1);
                            finish();
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(
                                SignPromoteAgree3Activity.this.getApplicationContext(),
                                message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        CommonUtils.showToast(
                                SignPromoteAgree3Activity.this.getApplicationContext(),
                                "提交失败，请稍后重试");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void titleView() {
        View title = findViewById(R.id.title_layout);
        text1 = (TextView) title.findViewById(R.id.title_name);
        text2 = (TextView) title.findViewById(R.id.title_name2);
        // Sets the fixed page title and labels the second title view as refresh; onClick reloads
        // the page when that view is tapped.
        text1.setText("星联商家服务协议");
        text2.setText("刷新");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that may still be showing when the activity is destroyed before a reply
        // arrives.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
