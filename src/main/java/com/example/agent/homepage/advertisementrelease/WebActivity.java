package com.example.agent.homepage.advertisementrelease;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;

/**
 * The ad's link: shows the address from the Bundle "webFrag" (key "web") in a WebView, and
 * "确定" hands the typed address back through MulMediaFragment.webAddress, which the ad form
 * shows again on resume.
 */
public class WebActivity extends MyBaseActivity {
	private TextView text1, text2;
	private EditText web_edit;
	private WebView web_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("广告链接");
		text2.setText("确定");
		web_edit = (EditText) findViewById(R.id.web_edit);
		web_view = (WebView) findViewById(R.id.web_view);
		// Links open inside this view, not in the browser.
		web_view.setWebViewClient(new WebViewClient());
		web_view.getSettings().setJavaScriptEnabled(true);
		Bundle bundle = getIntent().getBundleExtra("webFrag");
		String web = bundle != null ? bundle.getString("web") : null;
		if (web != null && web.length() > 0) {
			web_edit.setText(web);
			web_view.loadUrl(web);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.web_open:
			String url = web_edit.getText().toString().trim();
			if (url.length() > 0) {
				web_view.loadUrl(url);
			}
			break;
		case R.id.title_name2:
			MulMediaFragment.webAddress = web_edit.getText().toString().trim();
			finish();
			break;
		}
	}
}
