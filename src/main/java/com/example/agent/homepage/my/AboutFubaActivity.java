/*
 * The 关于我们 screen: it sets the title bar, hides its right-hand action and shows the app name
 * followed by " V" and the installed version name.
 */
package com.example.agent.homepage.my;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;

/**
 * 关于我们: the app name, the installed version and a short text.
 */
public class AboutFubaActivity extends MyBaseActivity {
	private TextView text1, text2, about_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_fuba);
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("关于我们");
		text2.setVisibility(View.GONE);
		about_version = (TextView) findViewById(R.id.about_version);
		// If the package lookup fails, getVersionName returns "", so the text ends with " V".
		about_version.setText(getString(R.string.app_name) + " V" + getVersionName());
	}

	private String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public void onClick(View v) {
		// Only the back icon is handled; it closes the screen.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}
}
