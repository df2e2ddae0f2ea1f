/*
 * Loads the bank agreement page from the server base URL into a WebView under a fixed title; the
 * back image closes the screen.
 */
package com.example.agent.homepage.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;

/**
 * 提现协议
 */
public class TixianAgreeActivity extends MyBaseActivity {
	private WebView web_agree;
	private TextView text1, text2;
	private ImageView imageView;
	/**
	 * The page path is appended to HttpUrlConstant.URL_STRING, so the host follows that constant.
	 */
	private String url=HttpUrlConstant.URL_STRING+"/static/template/bankAgreement.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian_agree);
		initView();
		titleView();
		initData();
		setListener();
	}

	/**
	 * Runs after initView(), so web_agree is already bound when the page loads.
	 */
	private void initData() {
		web_agree.reload();
		web_agree.loadUrl(url);
	}

	private void initView() {
		web_agree = (WebView) findViewById(R.id.web_agree);
		imageView = (ImageView) findViewById(R.id.image_back);
	}
	private void setListener() {
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Loading the tapped URL into the same view and returning true keeps link navigation
		// inside this WebView rather than handing it to another app.
		web_agree.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	private void titleView() {
		View stateLayout = findViewById(R.id.title_layout);
		text1 = (TextView) stateLayout.findViewById(R.id.title_name);
		text2 = (TextView) stateLayout.findViewById(R.id.title_name2);
		text1.setText("服务协议");
		text2.setVisibility(View.GONE);
	}
}
