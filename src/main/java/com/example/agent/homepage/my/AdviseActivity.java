/*
 * Collects a feedback form and posts it as JSON to the server. The form has a category picked from
 * a fixed list in a picker dialog, plus free text. The "tag" extra read at launch picks the
 * endpoint and whether the body carries the region id or the saleman id. The picker's handler
 * stores the chosen category in the shared problem field, which the commit click reads before
 * sending. The server reply returns through the handler field with message code 1.
 */
package com.example.agent.homepage.my;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviseActivity extends MyBaseActivity {

	private Button commit;
	private EditText edtv_type, et_content;
	private TextView text1, text2;

	private int type, agentRegionId, salemanId;
	private String problem, content;
	private int tag;

	/**
	 * The order here matches the type codes set in onClick: index 0 gives type 1 and so on, e.g.
	 * "改进意见" at index 1 gives type 2.
	 */
	private String[] options = { "客服咨询", "改进意见", "支付问题", "软件故障", "其他" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advise_main);

		titleView();
		SharedPreferences address = getSharedPreferences("address",
				Context.MODE_PRIVATE);
		// Falls back to 0 when no region id has been stored.
		agentRegionId = address.getInt("regionId", 0);
		SharedPreferences loginSaleman = getSharedPreferences("loginSaleman",
				Context.MODE_PRIVATE);
		salemanId = loginSaleman.getInt("SalamanId", 0);

		Bundle bundleExtra = getIntent().getBundleExtra("tag");
		// A tag of 0 selects the agent feedback path; any other value selects the saleman path,
		// both for the URL and for the body field.
		tag = bundleExtra.getInt("tag");

		findid();
		method();

		edtv_type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies each option into a list because the dialog takes a List rather than an
				// array.
				List<String> contents = new ArrayList<String>();
				for (int i = 0; i < options.length; i++) {
					contents.add(options[i]);
				}
				PickerViewHdlBack pickerViewHdlBack = new PickerViewHdlBack(
						edtv_type);
				PickerViewAlertDialog pickerViewAD = new PickerViewAlertDialog(
						AdviseActivity.this, contents, pickerViewHdlBack);
				pickerViewAD.show();
			}
		});
	}

	private void findid() {
		commit = (Button) findViewById(R.id.commit);
		edtv_type = (EditText) findViewById(R.id.edtv_type);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	private void method() {
	}

	public void onClick(View button) {
		switch (button.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.commit:
			// problem stays null until a value is picked in the dialog, so null here means no
			// category was chosen yet.
			if (problem != null) {
				content = et_content.getText().toString();
				// Sends nothing when either the category or the typed text is empty.
				if (problem.length() <= 0 || content.length() <= 0) {
					CommonUtils.showToast(this, "内容不能为空");
				} else {
					if (problem.equals("客服咨询")) {
						type = 1;
					} else if (problem.equals("改进意见")) {
						type = 2;
					} else if (problem.equals("支付问题")) {
						type = 3;
					} else if (problem.equals("软件故障")) {
						type = 4;
					} else if (problem.equals("其他")) {
						type = 5;
					}
					getFeedbackAddData();
				}
			} else {
				CommonUtils.showToast(this, "请选择分类");
			}
			break;
		}
	}

	private void getFeedbackAddData() {
		String url = "";
		if (tag == 0) {
			url = HttpUrlConstant.FEEDBACK_DATA;
		} else {
			url = HttpUrlConstant.SALEFEEDBACK_DATA;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", problem);
			obj.put("content", content);
			if (tag == 0) {
				obj.put("agentRegionId", agentRegionId);
			} else {
				obj.put("salemanId", salemanId);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Passes the handler and code 1, so the reply arrives in that handler's handleMessage
		// under what == 1.
		netutils.getInstance().postToServer(url, obj, handler, 1);
	}

	private void titleView() {
		View inflate = findViewById(R.id.title_layout);
		text1 = (TextView) inflate.findViewById(R.id.title_name);
		text2 = (TextView) inflate.findViewById(R.id.title_name2);
		text1.setText("意见反馈");
		text2.setVisibility(View.GONE);
	}

	// Receives the value chosen in the picker dialog and shows it in the input view.
	private class PickerViewHdlBack extends Handler {
		private EditText inputView;

		public PickerViewHdlBack(EditText inputView) {
			this.inputView = inputView;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			// Writes the outer activity's problem field, which the commit branch later reads.
			problem = bundle.getString("selectValue");
			inputView.setText(problem);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String stringjson = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(stringjson);
					int result = json.getInt("result");
					String message = json.getString("message");
					// Only a result of 1 closes the screen. The server message is shown in every
					// case, using the application context so the toast still works after finish.
					if (result == 1) {
						finish();
					}
					CommonUtils.showToast(getApplicationContext(), message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
}
