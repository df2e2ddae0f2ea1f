/*
 * Shows one message's details taken from the "info" bundle extra: time, content and type. Type 1
 * is labelled as a personal message and any other value as a system message. onCreate binds the
 * views before filling them. Both the on-screen back image and the hardware back key close the
 * screen with RESULT_OK.
 */
package com.example.agent.homepage.my;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;

public class SystemInfoActivity extends MyBaseActivity {
	private TextView text1, text2, info_title, info_time, info_content;
	private String time, content;
	private int type;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_info);
		initView();
		initData();
		titleView();
		setData();
	}

	private void initData() {
		// The caller must supply the "info" bundle, or the reads below fail on null. An absent
		// "type" reads as 0, so it shows as a system message.
		bundle = getIntent().getBundleExtra("info");
		time = bundle.getString("info_time");
		content = bundle.getString("info_content");
		type = bundle.getInt("type");
	}

	private void initView() {
		info_time = (TextView) findViewById(R.id.info_time);
		info_content = (TextView) findViewById(R.id.info_message);
		info_title = (TextView) findViewById(R.id.info_title);
	}

	private void setData() {
		if (type == 1) {
			info_title.setText("消息类型：个人消息");
		} else {
			info_title.setText("消息类型：系统消息");
		}
		info_time.setText(time);
		info_content.setText(content);
	}

	private void titleView() {
		View stateLayout = findViewById(R.id.title_layout);
		text1 = (TextView) stateLayout.findViewById(R.id.title_name);
		text2 = (TextView) stateLayout.findViewById(R.id.title_name2);
		text1.setText("消息详情");
		text2.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.image_back:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;

			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key (returns true) after setting the result; any other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				setResult(RESULT_OK);
				finish();
				
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
