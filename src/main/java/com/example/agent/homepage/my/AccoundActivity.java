/*
 * The balance screen. onCreate reads flag from the Intent and the region and salesman ids from
 * preferences, then loads data. The salesman sends one request (what 1), and the agent sends two:
 * what 1 for the balance and what 2 for the last card. handler fills the views from the replies
 * and keeps the balance and card for the withdrawal screen. After that screen returns, the balance
 * is loaded again and RESULT_OK is set for this screen's caller.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.ScheduleActivity;
import com.example.myremainsum.RechargeActivity;
import com.example.myremainsum.RecordActivity;
import com.example.salesman.SaleTixianActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的余额: shows the balance and the card of the last withdrawal, and opens the withdrawal,
 * its records and the bill list. The extra "flag" is 1 for the salesman and absent (0) for the
 * agent.
 */
public class AccoundActivity extends MyBaseActivity {
	private TextView text1, text2, accound_money, accound_card, accound_recharge;
	private Dialog dia;
	/**
	 * Also passed on to ScheduleActivity and the withdrawal screen, which branch on it the same
	 * way.
	 */
	private int flag;
	private int regionId;
	private int salemanId;
	/**
	 * The last balance loaded, and the value handed to the withdrawal screen; it is 0 until the
	 * first reply arrives.
	 */
	private double agentsAccount;
	/**
	 * Both stay "" for the salesman, or until a usable what 2 reply arrives.
	 */
	private String bankNo = "";
	private String bankName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accound);
		flag = getIntent().getIntExtra("flag", 0);
		initView();
		titleView();
		SharedPreferences address = getSharedPreferences("address", Context.MODE_PRIVATE);
		// 0 when no region was saved.
		regionId = address.getInt("regionId", 0);
		SharedPreferences saleman = getSharedPreferences("loginSaleman", Context.MODE_PRIVATE);
		salemanId = saleman.getInt("SalamanId", 0);
		// The salesman has no recharge and picks the card on the withdrawal screen.
		if (flag == 1) {
			accound_card.setVisibility(View.GONE);
			accound_recharge.setVisibility(View.GONE);
		}
		getAccountData();
	}

	private void initView() {
		accound_money = (TextView) findViewById(R.id.accound_money);
		accound_card = (TextView) findViewById(R.id.accound_card);
		accound_recharge = (TextView) findViewById(R.id.accound_recharge);
	}

	private void titleView() {
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("我的余额");
		text2.setText("明细");
	}

	/**
	 * what 1 is the balance. For the agent, what 2 is the card of the newest withdrawal.
	 */
	private void getAccountData() {
		// The dialog is shown before the request and dismissed by handler on what 1 or -1.
		setDialog2();
		JSONObject json = new JSONObject();
		try {
			if (flag == 1) {
				json.put("salemanId", salemanId);
				netutils.getInstance().postToDialog(HttpUrlConstant.SLESCTSALEMONEY, json, handler, 1, dia, this);
			} else {
				json.put("agentRegionId", regionId);
				netutils.getInstance().postToDialog(HttpUrlConstant.SELECTAGENTSALESACCOUNT_DATA, json, handler, 1, dia, this);
				// Runs without the dialog, and its reply can arrive before or after the balance.
				// The same json object is the body of both requests.
				netutils.getInstance().postToServer(HttpUrlConstant.AGENTTIXIAN, json, handler, 2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created as a field, so it runs on the thread that creates the activity.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (dia != null) {
					dia.dismiss();
				}
				try {
					// msg.obj must be a String holding result, message and, on success, data.
					JSONObject json = new JSONObject((String) msg.obj);
					int result = json.getInt("result");
					String message = json.getString("message");
					if (result == 1) {
						JSONObject data = json.getJSONObject("data");
						// getDouble also parses a numeric string, which suits the "…Str" key.
						agentsAccount = data.getDouble(flag == 1 ? "salemanMoney" : "agentMoneyStr");
						// FLOOR, so the shown balance never exceeds the real one.
						DecimalFormat format = new DecimalFormat("0.00");
						format.setRoundingMode(RoundingMode.FLOOR);
						// For example, 12.349 shows as "12.34" and 12.3 as "12.30". FLOOR rounds a
						// negative -1.234 down to "-1.24".
						accound_money.setText(format.format(agentsAccount));
					} else {
						CommonUtils.showToast(getApplicationContext(), message);
					}
				} catch (JSONException e) {
					// Bad text or any missing key gives this general toast.
					CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
				}
				break;
			case 2:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					if (json.getInt("result") == 1) {
						JSONObject data = json.getJSONObject("data");
						bankNo = data.getString("bankNo");
						bankName = data.getString("bankName");
						// An empty or too short number means no card was used yet.
						if (bankNo.length() >= 4 && !"null".equals(bankNo)) {
							accound_card.setText("提现银行卡：" + bankName + " 尾号"
									+ bankNo.substring(bankNo.length() - 4));
						}
					}
				} catch (JSONException e) {
					// A failed parse leaves the card line unchanged.
					e.printStackTrace();
				}
				break;
			// what -1 carries a String message that is shown as a toast; the dialog is dismissed
			// here too.
			case -1:
				if (dia != null) {
					dia.dismiss();
				}
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			}
		}
	};

	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.title_name2:
			// 账单明细
			intent = new Intent(this, ScheduleActivity.class);
			// The bill list shows agent or salesman records according to flag.
			intent.putExtra("flag", flag);
			startActivity(intent);
			break;
		case R.id.accound_record:
			if (flag == 1) {
				startActivity(new Intent(this, SaleTixianActivity.class));
			} else {
				startActivity(new Intent(this, RecordActivity.class));
			}
			break;
		case R.id.accound_recharge:
			startActivity(new Intent(this, RechargeActivity.class));
			break;
		case R.id.accound_tixian:
			intent = new Intent(this, AgentsTiXianActivity.class);
			// The withdrawal screen receives the balance and card exactly as last loaded here.
			intent.putExtra("agentsAccount", agentsAccount);
			intent.putExtra("flag", flag);
			intent.putExtra("bankNo", bankNo);
			intent.putExtra("bankName", bankName);
			// Request 2: on return the balance is reloaded.
			startActivityForResult(intent, 2);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The withdrawal screen is finished by the invoice screens without a result, so any
		// return reloads, and the caller (BountyActivity, request 1) reloads on RESULT_OK.
		if (requestCode == 2) {
			getAccountData();
			// Set after every return from the withdrawal screen, whether or not anything changed.
			setResult(RESULT_OK);
		}
	}

	private void setDialog2() {
		// Each call builds and shows a new dialog and replaces the dia reference.
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dia.getWindow().getAttributes();
		// The dialog window spans the full display width.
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
