/*
 * Shows the registration agreement page in a WebView. It loads a fixed path appended to
 * HttpUrlConstant.URL_STRING once the layout is set up, and closes when the back image is clicked.
 */
package com.example.fubaagent.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.util.HttpUrlConstant;

public class AgreementActivity extends MyFragActivity {

	private WebView agree_web;
	private String url = HttpUrlConstant.URL_STRING + "/static/template/registerAgreement.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		// initView must run before setData, because setData calls loadUrl on the WebView that
		// initView looks up.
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
	 * Only the back image has an effect; a null view or any other id is ignored.
	 */
	public void onClick(View v) {
		if (v == null)
			return;
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		default:
			break;
		}
	}
}
