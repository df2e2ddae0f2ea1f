/*
 * Shows a web-hosted service agreement in a WebView and relays the final step of the
 * merchant-adding flow back to its caller. The page URL is built from the "five" bundle that
 * AddMerchantTowActivity passes after a successful signature upload. "Next" opens
 * AddMerchantFourActivity on request code 1, and a -1 (RESULT_OK) result from there, or from the
 * "next" button, finishes this screen with -1. Each earlier screen reacts to -1 on request 1 by
 * finishing itself, so the whole flow closes.
 */
package com.example.salesman.merchant;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;

public class AddMerchantFiveActivity extends MyBaseActivity {
    private WebView webView;
    private TextView text1,text2;
    private int flag,feeId,storeId,cpId;
    private String agentLinkUrl, tag;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_merchant_five);
        initView();
        setView();
        titleView();
        initData();
    }

    private void initData() {
        // getBundleExtra returns null when the launching Intent has no "five" extra, and the
        // following getInt calls would then throw.
        Bundle bundle = getIntent().getBundleExtra("five");
        feeId = bundle.getInt("feeId");
        storeId = bundle.getInt("storeId");
        cpId = bundle.getInt("cpId");
        tag = bundle.getString("tag");
        flag = bundle.getInt("flag");
        agentLinkUrl = bundle.getString("agentLinkUrl");
        if(flag == 1){
            // The page path is the base URL plus "/static/" plus agentLinkUrl. For example,
            // agentLinkUrl "a.html", feeId 3 and storeId 7 give base +
            // "/static/a.html?feeId=3&storeId=7&isSign=1"; a null agentLinkUrl is concatenated as
            // the text "null".
            webView.loadUrl(HttpUrlConstant.URL_STRING+"/static/"+agentLinkUrl+"?feeId="+feeId+"&storeId="+storeId+"&isSign="+1);
        }else{
            webView.loadUrl(HttpUrlConstant.URL_STRING+"/static/"+agentLinkUrl+"?feeId="+feeId+"&storeId="+storeId+"&isSign="+1);
        }
    }

    private void setView() {
        WebSettings webSettings = webView.getSettings();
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
        // setMixedContentMode exists only from API 21, so older devices skip it.
        if(Build.VERSION.SDK_INT>=21){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.five_web_View);
    }


    public void onClick(View v) {
        Intent intent;
        Bundle bundle;
        switch (v.getId()) {
            // Result 2 is not -1, so AddMerchantTowActivity's onActivityResult, which only reacts
            // to -1, stays open.
            case R.id.image_back:
                setResult(2);
                finish();
                break;
            case R.id.title_name2://刷新界面
                webView.reload();
                break;
            case R.id.next_five://下一步
                // The bundle for the next screen carries only the ids and tag, not flag or
                // agentLinkUrl. Request code 1 is the one onActivityResult matches.
                intent = new Intent(this,AddMerchantFourActivity.class);
                bundle = new Bundle();
                bundle.putInt("feeId",feeId);
                bundle.putInt("storeId",storeId);
                bundle.putInt("cpId",cpId);
                bundle.putString("tag",tag);
                intent.putExtra("four", bundle);
                startActivityForResult(intent,1);
                break;
            case R.id.next:
                setResult(-1);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 equals Activity.RESULT_OK; passing it on lets each caller in the chain finish as
        // well.
        if(resultCode == -1 && requestCode == 1){
            setResult(-1);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key is consumed and ends the screen with result 2, the same as the back
            // image.
            case KeyEvent.KEYCODE_BACK:
                setResult(2);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void titleView() {
        View auditStatus = findViewById(R.id.title_layout);

        text1 = (TextView) auditStatus.findViewById(R.id.title_name);
        // title_name2 is both this label and the click target that reloads the page in onClick.
        text2 = (TextView) auditStatus.findViewById(R.id.title_name2);
        text1.setText("示例商家服务协议");
        text2.setText("刷新");
    }
}
