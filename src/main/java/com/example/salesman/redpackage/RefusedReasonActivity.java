/*
 * Collects a refusal reason for a red packet and submits it. Checking a radio button stores that
 * button's text in reason. The confirm button requires both a choice and non-empty extra text,
 * joins them and posts them through netutils with status 4. On the handler, code -1 toasts the
 * text it carries and code 1 parses the server reply. Only result 1 sets RESULT_OK and closes the
 * screen, so after any other result the user stays and can submit again.
 */
package com.example.salesman.redpackage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

public class RefusedReasonActivity extends MyBaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Text of the checked radio button; null until one is picked.
	 */
	String reason;
	RadioGroup radioGroup1;
	RadioButton radio0;
	RadioButton radio1;
	RadioButton radio2;
	RadioButton radioButton1;
	Button btn_sure;
	EditText editText1;
	String BonusId;
    private String MerchantId;
    private int SalamanId;
    private TextView text1, text2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refused_reason);
		findUI();
        titleView();
		setaction();
		Bundle bundle = getIntent().getExtras();
		// The red packet id is read as a string and agSaleId as an int, so the caller must put
		// them with those types; a missing key gives null or 0.
		BonusId = bundle.getString("BonusId");
        MerchantId = bundle.getString("storeId");
        SalamanId = bundle.getInt("agSaleId");
	}

	void findUI() {
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radioButton1 = (RadioButton) findViewById(R.id.radioButton1);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		editText1 = (EditText) findViewById(R.id.editText1);
	}

	void setaction() {
		radioGroup1.setOnCheckedChangeListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.btn_sure:
			// A choice and extra text are both required; if either is missing the same prompt
			// toast is shown and nothing is sent.
			if (reason == null || reason.equals("")) {
				CommonUtils.showToast(this, "请选择提交原因");
			} else {
				String other_reason = editText1.getText().toString();
				if (other_reason.length() != 0) {
					// Combined locally so a retry does not append the text again
					String outReason = reason + "," + other_reason;
					getSure(BonusId, 4, outReason);
				} else {
					CommonUtils.showToast(this, "请选择提交原因");
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than these four leaves reason unchanged.
		switch (checkedId) {
		case R.id.radio0:
			reason = radio0.getText().toString();
			break;
		case R.id.radio1:
			reason = radio1.getText().toString();
			break;
		case R.id.radio2:
			reason = radio2.getText().toString();
			break;
		case R.id.radioButton1:
			reason = radioButton1.getText().toString();
			break;
		}
	}
    /**
     * Unlike the off-shelf request, this body has no statused field and is posted with
     * postToServer, without a loading dialog.
     */
    private void getSure(String rbId, int isPass, String outReasion) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("storeId",MerchantId);
            jsonObject.put("status", isPass);
            jsonObject.put("agSaleId",SalamanId);
            jsonObject.put("redbagId", rbId);
            jsonObject.put("outReasion",outReasion);

            netutils.getInstance().postToServer(HttpUrlConstant.UPDATEAPPAGENTTODO_DATA, jsonObject, handler, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the string carried in msg.obj as it is.
			case -1:
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			case 1:
				String string = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(string);
					int a = jsonObject.getInt("result");
					String b = jsonObject.getString("message");
					// On success the screen closes with RESULT_OK; on any other result it stays
					// open with the inputs intact. The server message is shown in both cases.
					if (a == 1) {
						setResult(RESULT_OK);
						RefusedReasonActivity.this.finish();
					}
					Toast.makeText(RefusedReasonActivity.this, b,
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(getApplicationContext(), "提交失败，请重试");
				}
				break;
			}
		}
	};
    /**
     * Sets the shared title bar's main title and hides its second title view.
     */
    private void titleView() {
        View titleView = findViewById(R.id.title_layout);
        text1 = (TextView) titleView.findViewById(R.id.title_name);
        text2 = (TextView) titleView.findViewById(R.id.title_name2);
        text1.setText("提交原因");
        text2.setVisibility(View.GONE);
    }
}
