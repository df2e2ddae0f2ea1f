/*
 * The first step of adding a card. It needs a non-empty holder name and card number, shows a
 * loading dialog and asks the server for the card's bank. handler dismisses the dialog for any
 * reply. On success it opens AddCardSecondMainActivity for result, passing the bank name, number,
 * holder name and flag in a Bundle. When that screen returns RESULT_OK, this one passes RESULT_OK
 * on and closes, so its caller can reload.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of adding a card: the holder name and the card number. The server names the bank,
 * then AddCardSecondMainActivity verifies the phone and saves the card.
 */
public class AddCardFristMainActivity extends MyBaseActivity {
	private TextView text1, text2;
	private EditText card_name, card_number;
	private Dialog dia;
	/**
	 * Stays 0 when no Bundle was sent, which is the agent's value.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card_frist_main);
		card_name = (EditText) findViewById(R.id.card_name);
		card_number = (EditText) findViewById(R.id.card_number);
		titleView();
		// The caller sends the Bundle "AgentsName" with AgentsName and flag (1 for the salesman).
		Bundle bundle = getIntent().getBundleExtra("AgentsName");
		if (bundle != null) {
			// A missing name leaves the field empty.
			card_name.setText(bundle.getString("AgentsName"));
			flag = bundle.getInt("flag");
		}
	}

	private void titleView() {
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("添加银行卡");
		text2.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.card_next:
			// Only emptiness after trim is checked here; the number's format is left to the
			// server's reply.
			if (card_name.getText().toString().trim().length() == 0) {
				CommonUtils.showToast(this, "请输入持卡人姓名");
			} else if (card_number.getText().toString().trim().length() == 0) {
				CommonUtils.showToast(this, "请输入银行卡号");
			} else {
				// The dialog must exist before the request, because it is passed to postToDialog
				// and dismissed by handler.
				setDialog2();
				getBankName(card_number.getText().toString().trim());
			}
			break;
		}
	}

	/**
	 * The reply (what 1) names the bank of the card.
	 */
	private void getBankName(String bankNo) {
		JSONObject json = new JSONObject();
		try {
			json.put("bankNo", bankNo);
			netutils.getInstance().postToDialog(HttpUrlConstant.BANKNAME, json, handler, 1, dia, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the switch, so any reply, success or error, closes it.
			if (dia != null) {
				dia.dismiss();
			}
			switch (msg.what) {
			case 1:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					int result = json.getInt("result");
					String message = json.getString("message");
					if (result == 1) {
						String bankName = json.getJSONObject("data").getString("bankName");
						Intent intent = new Intent(AddCardFristMainActivity.this, AddCardSecondMainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("name", bankName);
						// The number and name are read from the fields when the reply arrives.
						bundle.putString("number", card_number.getText().toString().trim());
						bundle.putString("AgentsName", card_name.getText().toString().trim());
						bundle.putInt("flag", flag);
						intent.putExtra("bundle", bundle);
						// Request 1 is what onActivityResult checks.
						startActivityForResult(intent, 1);
					} else {
						CommonUtils.showToast(getApplicationContext(), message);
					}
				} catch (JSONException e) {
					// Bad text or a missing key gives this general toast.
					CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
				}
				break;
			case -1:
				// what -1 carries a String message that is shown as a toast.
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The card was saved in step 2: the card list reloads on RESULT_OK.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			// Any other result keeps this screen open so the user can edit and try again.
			finish();
		}
	}

	private void setDialog2() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dia.getWindow().getAttributes();
		p.width = d.getWidth();
		dia.getWindow().setAttributes(p);
		dia.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dia != null) {
			// Closes the dialog with the activity so its window is not leaked.
			dia.dismiss();
		}
	}
}
