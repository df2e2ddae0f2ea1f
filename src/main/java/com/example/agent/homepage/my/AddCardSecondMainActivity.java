/*
 * Verifies a bank card before adding it. The bank name and card number come from the launching
 * intent's "bundle" extra, and the user supplies a holder name, phone and SMS code. The code
 * button checks the phone, shows a loading dialog and requests a code; a success reply starts a
 * 60-second countdown that keeps the button disabled. The submit button requires all three fields,
 * then posts the card to the salesman or agent endpoint chosen by flag. Both replies arrive in
 * handler, and a successful card reply ends the screen with RESULT_OK.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCardSecondMainActivity extends MyBaseActivity implements
		TextWatcher {
	private TextView textViewname, textViewnumber, textView, text1, text2;
	private Button button_yam, button_other;
	private EditText editTextname, editTextPhone, editTextYzm;
	private ImageView imageView_back;
	private String nameString;
	/**
	 * Created in initData; started only after a code request succeeds.
	 */
	private TimeCount time;
	private int flag;
	private int salemanId;
	/**
	 * Replaced by each setDialog2 call and handed to the network call that follows it.
	 */
	private Dialog dia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card_second_main);
		// initView must run before initData, which writes into the views it finds.
		initView();
		titleView();
		initData();
		setListener();

	}

	private void setListener() {
		// TextWatcher
		editTextname.addTextChangedListener(this);
		editTextPhone.addTextChangedListener(this);
		editTextYzm.addTextChangedListener(this);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						TixianAgreeActivity.class);
				startActivity(intent);

			}
		});
		imageView_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/**
		 * 获取验证码
		 */
		button_yam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A malformed phone shows a toast and sends nothing; the dialog is created only
				// for a valid one.
				if (checkPhone(editTextPhone.getText().toString())) {
					setDialog2();
					getYZMData();
				} else {
					CommonUtils.showToast(getApplicationContext(), "请输入正确的手机号");
				}
			}
		});
		/**
		 * 验证银行卡接口
		 */
		button_other.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is prefilled in initData, so usually only the phone and code can be
				// empty here.
				if (editTextname.length() == 0 || editTextPhone.length() == 0
						|| editTextYzm.length() == 0) {
					CommonUtils.showToast(getApplicationContext(), "请填写完整信息");
					return;
				}
				setDialog2();
				getAddBankData();

			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		this.nameString = bundle.getString("name");
		String number = bundle.getString("number");
		String agentsName = bundle.getString("AgentsName");

		flag = bundle.getInt("flag");
		textViewname.setText(nameString);
		textViewnumber.setText(number);
		// An empty or missing AgentsName puts placeholder text in the name field, which then
		// counts as filled.
		if (agentsName != null && !"".equals(agentsName)) {
			editTextname.setText(agentsName);
		} else {
			editTextname.setText("暂未设置");
		}
		// 60000 ms in 1000 ms steps gives about sixty ticks.
		this.time = new TimeCount(60000, 1000);

	}

	/**
	 * 获取控件
	 */
	private void initView() {
		textViewname = (TextView) findViewById(R.id.second_name);
		textViewnumber = (TextView) findViewById(R.id.second_number);
		button_yam = (Button) findViewById(R.id.btn_bank_yzm);
		editTextname = (EditText) findViewById(R.id.edt_bank_name);
		editTextPhone = (EditText) findViewById(R.id.edt_bank_phone);
		editTextYzm = (EditText) findViewById(R.id.edt_bank_yzm);
		button_other = (Button) findViewById(R.id.add_card_second_btn);
		textView = (TextView) findViewById(R.id.agent_text);
	}

	// 验证手机号
	public static boolean checkPhone(String phone) {
		// Accepts exactly 11 digits starting with 1: "13812345678" matches, while the 10-digit
		// "1381234567" or anything with spaces fails.
		Pattern p = Pattern.compile("^((1[0-9][0-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			button_yam.setEnabled(true);
			button_yam.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			button_yam.setEnabled(false);
			// Integer division truncates, so 59800 ms left shows "59秒".
			button_yam.setText(millisUntilFinished / 1000 + "秒");// 计时过程显示
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Restyles the submit button once all three fields hold text; the click handler still does
		// its own emptiness check.
		if (editTextname.length() > 0 && editTextPhone.length() > 0
				&& editTextYzm.length() > 0) {
			button_other.setFocusable(true);
			button_other.setBackgroundResource(R.drawable.btn_round_red2);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * 验证银行卡
	 */
	private void getAddBankData() {
		JSONObject object = new JSONObject();
		try {
			// Strips the spaces that group the displayed number: "6222 0000 1111" becomes
			// "622200001111".
			String[] split = textViewnumber.getText().toString().split(" ");
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < split.length; i++) {
				buffer.append(split[i]);
			}
			object.put("bankName", nameString);
			object.put("bankNo", buffer.toString());
			object.put("code", editTextYzm.getText().toString());
			String url = null;
			// flag 1 sends the salesman id from "loginSaleman" with the typed phone and name to
			// ADDBANK; otherwise the stored agent id and name go to ADD_CARD with the typed phone.
			if (flag == 1) {
				SharedPreferences salaman = getSharedPreferences("loginSaleman",
						MODE_PRIVATE);

				salemanId = salaman.getInt("SalamanId", 0);
				object.put("bankCode", "1");
				object.put("salemanTel", editTextPhone.getText().toString());
				object.put("salemanName", editTextname.getText().toString());
				object.put("salemanId", salemanId);
				url = HttpUrlConstant.ADDBANK;
			} else {
				SharedPreferences loginAgent = getSharedPreferences("login",
						MODE_PRIVATE);
				String name = loginAgent.getString("AgentsName", "");
				int id = loginAgent.getInt("AgentsId", 0);

				object.put("bankCode", "1");
				object.put("agentPhone", editTextPhone.getText().toString());
				object.put("agentId", id);
				object.put("agentName", name);
				url = HttpUrlConstant.ADD_CARD;
			}
			netutils.getInstance().postToServerWithSession(url, object,
					handler, 1, dia);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取验证码
	 */
	private void getYZMData() {
		try {
			JSONObject object = new JSONObject();
			// Requests a code of type 6 for the typed phone; the reply comes back with what 2.
			object.put("type", 6);
			object.put("phone", editTextPhone.getText().toString());
			netutils.getInstance().postToServerWithSession(
					HttpUrlConstant.ForgetYZCODE_DATA, object, handler, 2, dia);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void setDialog2() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view
				.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth()); // 宽度设置为屏幕
		dia.getWindow().setAttributes(p); // 设置生效
		dia.show();
	}

	private void titleView() {
		View view = findViewById(R.id.title_layout);
		// 返回
		imageView_back = (ImageView) view.findViewById(R.id.image_back);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("验证银行卡");
		text2.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onTick from touching the button after the activity is gone.
		if (time != null) {
			time.cancel();
		}
		if (dia != null) {
			dia.dismiss();
		}

	}

	/**
	 * 解析验证银行卡和获取验证码的结果
	 * */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A result of 1 means the card was added; the server message is shown either way, and
			// only success closes the screen.
			case 1:
				try {
					String json = (String) msg.obj;
					JSONObject addBank = new JSONObject(json);
					int result = addBank.getInt("result");
					String message = addBank.getString("message");
					if (result == 1) {
						CommonUtils.showToast(getApplicationContext(), message);
						setResult(RESULT_OK);
						finish();
					} else {
						CommonUtils.showToast(getApplicationContext(), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:// 解析获取验证码

				try {
					String json = (String) msg.obj;
					JSONObject yzm = new JSONObject(json);
					int result = yzm.getInt("result");
					String message = yzm.getString("message");
					if (result == 1) {
						CommonUtils.showToast(getApplicationContext(), message);
						// The countdown starts only after the server confirms the code was sent,
						// so a failed request leaves the button usable.
						time.start();
					} else {
						CommonUtils.showToast(getApplicationContext(), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

}
