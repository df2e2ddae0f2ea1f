/*
 * Shows the user agreement and privacy policy page in a WebView loaded from a fixed URL constant,
 * and closes when the back image is tapped.
 */
package com.example.fubaagent.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;

/**
 * 用户协议
 */
public class UserAgreeActivity extends MyBaseActivity {
    private WebView agree_web;
    private String url = HttpUrlConstant.YINSHIXIEYI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agree);
        initView();
        setData();
    }

    private void setData() {
        agree_web.loadUrl(url);
    }

    private void initView() {
        agree_web = (WebView) findViewById(R.id.agree_web);
    }

    /**
     * Click handler; only image_back acts, finishing the activity, and a null view is ignored.
     */
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.image_back:
                    finish();
                    break;
            }
        }
    }
}
