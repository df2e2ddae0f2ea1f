/*
 * Runs the agent's recharge in two chained posts that share one Handler. The order post is
 * answered on what 1, and on result 1 its orderNum is fed into the pay post, which is answered on
 * what 2; what -1 carries an error text. Each post gets its own loading dialog stored in dia,
 * which is dismissed on a failure or on the final answer, and once more in onDestroy. The region
 * id comes from the "address" preferences read in onCreate.
 */
package com.example.myremainsum;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
 * 充值: places a recharge order for the typed amount (what 1), then asks the pay service to pay
 * that order (what 2) and shows its answer. The balance only changes once the order is paid.
 */
public class RechargeActivity extends MyBaseActivity {
	/**
	 * Set to 1 by the screens that open the balance screen.
	 */
	public static int recharge;

	private TextView text1, text2;
	private EditText recharge_money;
	private Dialog dia;
	private int regionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("充值");
		text2.setVisibility(View.GONE);
		recharge_money = (EditText) findViewById(R.id.recharge_money);
		SharedPreferences sp = getSharedPreferences("address", Context.MODE_PRIVATE);
		// 0 when no region was saved; the order is still sent with 0.
		regionId = sp.getInt("regionId", 0);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.recharge_pay:
			// Trimmed, so " 12.5 " becomes "12.5" and passes, while "1.234" and "12." fail the
			// pattern and "0.00" matches it but fails the > 0 test. Double.valueOf runs only after
			// the pattern matched, so it cannot throw NumberFormatException.
			String money = recharge_money.getText().toString().trim();
			// Yuan with at most two decimals, above 0.
			if (!money.matches("\\d+(\\.\\d{1,2})?") || Double.valueOf(money) <= 0) {
				CommonUtils.showToast(this, "请输入充值金额");
			} else {
				// The dialog is built first because postToDialog is handed the current dia.
				setDialog2();
				getRechargeOrder(money);
			}
			break;
		}
	}

	// uType 2 is the agent, as in the recharge records; rechargetype 1 is WeChat.
	private void getRechargeOrder(String money) {
		JSONObject json = new JSONObject();
		try {
			json.put("agRegionId", regionId);
			json.put("uType", 2);
			json.put("money", money);
			json.put("rechargetype", 1);
			// handler's case 1 parses the answer to this request.
			netutils.getInstance().postToDialog(HttpUrlConstant.RECHARGE_DATA, json, handler, 1, dia, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getPay(String orderNum) {
		JSONObject json = new JSONObject();
		try {
			json.put("orderNum", orderNum);
			netutils.getInstance().postToDialog(HttpUrlConstant.WEIXIN_PAY, json, handler, 2, dia, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * that thread's looper and may update views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					int result = json.getInt("result");
					String message = json.getString("message");
					// Only result 1 moves on to paying. Any other result shows the server's
					// message, and a missing data or orderNum throws JSONException and ends in the
					// busy toast.
					if (result == 1) {
						// A new loading dialog covers the pay request.
						setDialog2();
						getPay(json.getJSONObject("data").getString("orderNum"));
					} else {
						if (dia != null) {
							dia.dismiss();
						}
						CommonUtils.showToast(getApplicationContext(), message);
					}
				} catch (JSONException e) {
					if (dia != null) {
						dia.dismiss();
					}
					CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
				}
				break;
			case 2:
				// what 2 is the last step, so the dialog closes whatever the answer, and the
				// server message is shown for success and failure alike.
				if (dia != null) {
					dia.dismiss();
				}
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					CommonUtils.showToast(getApplicationContext(), json.getString("message"));
				} catch (JSONException e) {
					CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
				}
				break;
			case -1:
				if (dia != null) {
					dia.dismiss();
				}
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Builds a new dialog on each call, sets it to the full display width, centres it with the
	 * spinner layout and shows it at once.
	 */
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
		// Closes a dialog still showing when the activity ends in the middle of a request, so its
		// window does not outlive the activity.
		if (dia != null) {
			dia.dismiss();
		}
	}
}
