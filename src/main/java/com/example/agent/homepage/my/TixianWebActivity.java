/*
 * Shows the withdrawal rules page in a WebView, choosing it from the intent extra flag. 1 loads
 * withDrawNullRule.html; any other value, including an absent extra read as 0, loads
 * withdrawAgreement.html.
 */
package com.example.agent.homepage.my;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;

public class TixianWebActivity extends MyBaseActivity {
	private TextView text1, text2;
	private WebView tixian_web;
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian_web);
		initView();
		initData();
		titleView();
		setData();
	}

	private void initView() {
		tixian_web = (WebView) findViewById(R.id.tixian_web);

	}

	/**
	 * Must run before setData(), which reads flag to pick the page.
	 */
	private void initData() {
		flag = getIntent().getIntExtra("flag", 0);
	}

	private void setData() {
		tixian_web.reload();
	    if (flag==1) {
	    	tixian_web.loadUrl(HttpUrlConstant.URL_STRING+"/static/template/withDrawNullRule.html");
		}else {
			tixian_web.loadUrl(HttpUrlConstant.URL_STRING+"/static/template/withdrawAgreement.html");
		}
	}

	private void titleView() {
		View stateLayout = findViewById(R.id.title_layout);
		text1 = (TextView) stateLayout.findViewById(R.id.title_name);
		text2 = (TextView) stateLayout.findViewById(R.id.title_name2);
		text1.setText("提现规则");
		text2.setVisibility(View.GONE);
	}

	/**
	 * Only the back image is handled; it closes the screen without setting a result.
	 */
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.image_back:
				finish();
				break;
			default:
				break;

			}
		}
	}
}
