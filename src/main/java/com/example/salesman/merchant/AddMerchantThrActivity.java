/*
 * Shows a package agreement page, then either opens the signature screen or registers the
 * merchant's package directly, depending on signFlag. With signFlag 0, "next" starts
 * AddMerchantTowActivity with the ids, flag and agentLinkUrl. Otherwise it shows a loading dialog
 * and posts to ADDTOW with an empty signature. The server reply arrives on the handler as message
 * 2, or as -1 with an error text. On success it opens AddMerchantFourActivity on request 1. A -1
 * result on request 1 finishes this screen with -1 too. Leaving by back key or back image first
 * asks for confirmation.
 */
package com.example.salesman.merchant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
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

public class AddMerchantThrActivity extends MyBaseActivity {
    private WebView web_View;
    private String feeName, agentLinkUrl;
    /**
     * signFlag chooses the branch in onClick. flag and agentLinkUrl are only forwarded to the
     * signature screen.
     */
    private int feeId, storeId, cpId, signFlag, flag;
    private String tag;
    private Button next_thr;
    private AVLoadingIndicatorView av;
    private Dialog dialog;
    private TextView text1,text2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_merchant_thr);
        initView();
        titleView();
        setView();
        initData();
        setData();
    }


    private void setData() {
        // isSign is 0 here, while the later agreement screen loads the same kind of URL with
        // isSign=1.
        web_View.loadUrl(HttpUrlConstant.URL_STRING + "/static/" + agentLinkUrl + "?feeId=" + feeId + "&storeId=" + storeId + "&isSign=" + 0);
    }

    private void setView() {
        WebSettings webSettings = web_View.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持js
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持内容重新布局
        webSettings.supportMultipleWindows();  //多窗口
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  //优先使用缓存
        webSettings.setAllowFileAccess(true);  //设置可以访问文件
        webSettings.setNeedInitialFocus(true); //当webview调用requestFocus时为webview设置节点
        webSettings.setBuiltInZoomControls(true); //设置是否显示缩放按钮
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过js打开新的窗口
        webSettings.setLoadWithOverviewMode(true); //自适应屏幕;
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webSettings.setBlockNetworkImage(false);//允许显示网络图像
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    private void initData() {
        // getBundleExtra returns null if the Intent lacks a "thr" extra, and the getInt calls
        // would then throw.
        Bundle bundle = getIntent().getBundleExtra("thr");
        feeId = bundle.getInt("feeId");
        feeName = bundle.getString("feeName");
        storeId = bundle.getInt("storeId");
        cpId = bundle.getInt("cpId");
        tag = bundle.getString("tag");
        signFlag = bundle.getInt("signFlag");
        agentLinkUrl = bundle.getString("agentLinkUrl");
        flag = bundle.getInt("flag");
    }

    private void initView() {
        web_View = (WebView) findViewById(R.id.web_View);
        next_thr = (Button) findViewById(R.id.next_thr);
    }

    private void titleView() {
        View auditStatus = findViewById(R.id.title_layout);
        text1 = (TextView) auditStatus.findViewById(R.id.title_name);
        text2 = (TextView) auditStatus.findViewById(R.id.title_name2);
        text1.setText("套餐协议");
        text2.setText("刷新");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                isExit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void isExit() {
        // The message warns that the shop information will be incomplete. Confirming ends this
        // screen with -1.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("退出之后您的商铺信息将不会完整，是否退出");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(-1);
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // getButton only returns the buttons once the dialog has been shown, so the colours are
        // set after show().
        Button positionButton = alertDialog.getButton(alertDialog.BUTTON_POSITIVE);
        positionButton.setTextColor(Color.BLUE);
        Button negativeButton = alertDialog.getButton(alertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(Color.BLUE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the signature screen and AddMerchantFourActivity are started with request code 1.
        // Only their -1 result closes this screen; other codes, such as 1 or 2 from the signature
        // screen, leave it open.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1 && requestCode == 1) {
            setResult(-1);
            finish();
        }
    }

    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.next_thr:
                // signFlag 0 needs a drawn signature. Any other value skips signature capture and
                // registers the package here with an empty image.
                if (signFlag == 0) {
                    intent = new Intent(this, AddMerchantTowActivity.class);
                    bundle = new Bundle();
                    bundle.putInt("feeId", feeId);
                    bundle.putInt("storeId", storeId);
                    bundle.putInt("cpId", cpId);
                    bundle.putString("tag", tag);
                    bundle.putInt("flag", flag);
                    bundle.putString("agentLinkUrl", agentLinkUrl);
                    intent.putExtra("tow", bundle);
                    startActivityForResult(intent, 1);
                } else {
                    setDialog();
                    addMerchantTow();
                }
                break;
            case R.id.image_back://退出
                isExit();
                break;
            case R.id.title_name2:
                web_View.reload();
                break;
        }
    }

    /**
     * A new Dialog is built on every call and replaces the field, so only the latest one is
     * reachable from the handler and onDestroy. Its window is stretched to the full display width
     * and centred.
     */
    private void setDialog() {
        View v = getLayoutInflater().inflate(R.layout.av_loading,null);
        dialog = new Dialog(AddMerchantThrActivity.this, R.style.Theme_Light_Dia);
        av = (AVLoadingIndicatorView)v.findViewById(R.id.avi);
        av.setIndicator(new BallSpinFadeLoaderIndicator());
        av.setIndicatorColor(Color.parseColor("#eb5e5e"));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(v);
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth();  //设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * handleMessage runs on the UI thread and may touch views and dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent;
            Bundle bundle;
            switch (msg.what) {
                // what -1 carries a plain error string in obj rather than JSON.
                case -1:
                    if (dialog != null) dialog.dismiss();
                    String str = (String) msg.obj;
                    CommonUtils.showToast(getApplicationContext(),str);
                    break;
                case 2:
                    String data = (String) msg.obj;
                    // Example: {"result":1,"message":"ok"} opens AddMerchantFourActivity and
                    // toasts "ok"; {"result":0,"message":"x"} only toasts "x". A reply missing
                    // either key throws JSONException and shows the generic busy message.
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.getInt("result");
                        String resultMsg = jsonObject.getString("message");
                        if (result == 1) {
                            if (dialog != null) dialog.dismiss();
                            intent = new Intent(getApplicationContext(), AddMerchantFourActivity.class);
                            bundle = new Bundle();
                            bundle.putInt("feeId", feeId);
                            bundle.putInt("storeId", storeId);
                            bundle.putInt("cpId", cpId);
                            bundle.putString("tag", tag);
                            intent.putExtra("four", bundle);
                            startActivityForResult(intent, 1);
                        }
                        CommonUtils.showToast(getApplicationContext(),resultMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtils.showToast(getApplicationContext(),"前方拥挤，请稍后再试.");
                        if (dialog != null) dialog.dismiss();
                    }
                    // The dialog is dismissed after every reply, whatever the outcome, so the
                    // spinner never outlives a response.
                    if (dialog != null) dialog.dismiss();
                    break;
            }
        }
    };

    public void addMerchantTow() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("feeId", feeId);
            jsonObject.put("storeId", storeId);
            // signImg is empty on this path because no signature image was uploaded.
            jsonObject.put("signImg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // what 2 makes the reply land in case 2 of the handler.
        netutils.getInstance().postToServer(HttpUrlConstant.ADDTOW, jsonObject, handler, 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog still open at destruction from outliving its window, for
        // example when a request has not yet answered.
        if (dialog != null) dialog.dismiss();
    }
}
