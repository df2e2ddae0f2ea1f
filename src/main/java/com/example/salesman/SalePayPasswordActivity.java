/*
 * Lets a logged-in salesman set, recover or change a payment password, with the mode picked by the
 * "flag" intent extra. initData loads the phone number and id from the "loginSaleman" preferences
 * and locks the phone field. setData then hides either the old-password row or the
 * verification-code row. The confirm button is enabled by onTextChanged. On click, if the two new
 * passwords match, it shows a loading dialog and posts MD5-hashed passwords. Replies come back
 * through the handler, keyed by the what codes passed with each request.
 */
package com.example.salesman;

import android.annotation.SuppressLint;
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
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售设置，忘记支付密码，修改支付密码
 */
public class SalePayPasswordActivity extends MyBaseActivity implements
		View.OnClickListener,TextWatcher {
	private TextView text1, text2;
	private EditText edt_phone, edt_yzm, edt_oldpass, edt_newpass, edt_newpass2;
	private Button btn_yzm, btn_sure;
	private TextView forget_text;
	private LinearLayout oldpass_layout, yzm_layout;
	private Dialog dia;
	/**
	 * Must come from the launching intent; setData calls equals on it without a null check.
	 */
	private String flag;// set、forget、update

	private String phone;
	/**
	 * Falls back to 0 when no id is stored under "SalamanId".
	 */
	private int salemanId;// 销售id

	/**
	 * Only created in set and forget mode, so it stays null in update mode; onDestroy checks for
	 * that.
	 */
	private TimeCount time;
	private ImageView password_of; // 密码显隐
	/**
	 * Boxed Boolean, so initData must set it to false before the first toggle unboxes it.
	 */
	protected Boolean flagBoolean; // 密码显隐标记符
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// On a reply with result 1 the screen is finished, but the rest of the case still
			// runs, so the server message is shown and the dialog dismissed in every parsed case.
			case 1:
				String str = (String) msg.obj;
				try {
					JSONObject jo = new JSONObject(str);
					int result = jo.getInt("result");
					String message = jo.getString("message");
					if (result == 1) {
						SalePayPasswordActivity.this.finish();
					}
					CommonUtils.showToast(
							SalePayPasswordActivity.this.getApplicationContext(),
							message);
					if (dia != null) {
						dia.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (dia != null) {
						dia.dismiss();
					}
					CommonUtils.showToast(SalePayPasswordActivity.this
							.getApplicationContext(), "前方拥挤，请稍后再试.");
				}
				break;
			case 2:
				try {
					String str2 = (String) msg.obj;
					JSONObject jo = new JSONObject(str2);
					int result = jo.getInt("result");
					String message = jo.getString("message");
					// Only a successful code request starts the 60-second countdown that locks the
					// code button; the server message is toasted either way.
					if (result == 1) {
						CommonUtils.showToast(SalePayPasswordActivity.this
								.getApplicationContext(), message);
						// time is non-null here because the code button is visible only in set and
						// forget mode, where setData creates the timer.
						time.start();
					} else {
						CommonUtils.showToast(SalePayPasswordActivity.this
								.getApplicationContext(), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case -1:
				if (dia != null) {
					dia.dismiss();
				}
				String s = (String) msg.obj;
				CommonUtils
						.showToast(SalePayPasswordActivity.this
								.getApplicationContext(), s);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_pay_password);
		initView();
		initData();
		setData();
		setListener();
	}

	private void initView() {
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_yzm = (EditText) findViewById(R.id.edt_yzm);
		edt_oldpass = (EditText) findViewById(R.id.edt_oldpass);
		edt_newpass = (EditText) findViewById(R.id.edt_newpass);
		edt_newpass2 = (EditText) findViewById(R.id.edt_newpass2);
		btn_yzm = (Button) findViewById(R.id.btn_yzm);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		forget_text = (TextView) findViewById(R.id.forget_text);
		oldpass_layout = (LinearLayout) findViewById(R.id.oldpass_layout);
		yzm_layout = (LinearLayout) findViewById(R.id.yzm_layout);
		password_of = (ImageView) findViewById(R.id.password_of);
	}


	private void initData() {
		flagBoolean = false;
		flag = getIntent().getStringExtra("flag");
		SharedPreferences sp = getSharedPreferences("loginSaleman", MODE_PRIVATE);
		phone = sp.getString("SalamanPhone", "");
		salemanId = sp.getInt("SalamanId", 0);
		edt_phone.setText(phone);
		edt_phone.setEnabled(false);
	}

	private void setData() {
		// Set and forget mode build the same layout: the old-password row and the forget link are
		// hidden and the code row is kept. The timer runs 60000 ms with a tick every 1000 ms.
		if (flag.equals("set")) { // 设置支付密码
			time = new TimeCount(60000, 1000);
			oldpass_layout.setVisibility(View.GONE);
			forget_text.setVisibility(View.GONE);
			titleView("设置支付密码");
		} else if(flag.equals("forget")){//忘记支付密码
			time = new TimeCount(60000, 1000);
			oldpass_layout.setVisibility(View.GONE);
			forget_text.setVisibility(View.GONE);
			titleView("忘记支付密码");
		}else if(flag.equals("update")){//修改支付密码
			yzm_layout.setVisibility(View.GONE);
			btn_yzm.setVisibility(View.GONE);
			titleView("修改支付密码");
		}
	}

	private void setListener() {
		btn_sure.setOnClickListener(this);
		btn_yzm.setOnClickListener(this);
		forget_text.setOnClickListener(this);
		edt_phone.addTextChangedListener(this);
		edt_oldpass.addTextChangedListener(this);
		edt_newpass.addTextChangedListener(this);
		edt_newpass2.addTextChangedListener(this);
		edt_yzm.addTextChangedListener(this);
	}

	private void titleView(String title) {
		View titlelayout = findViewById(R.id.title_layout);
		text1 = (TextView) titlelayout.findViewById(R.id.title_name);
		text2 = (TextView) titlelayout.findViewById(R.id.title_name2);
		text1.setText(title);
		text2.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		// Opens a second copy of this screen in forget mode; the current copy stays on the back
		// stack.
		case R.id.forget_text:
			Intent intent=new Intent(SalePayPasswordActivity.this, SalePayPasswordActivity.class);
			intent.putExtra("flag","forget");
			startActivity(intent);
			break;
		case R.id.btn_yzm:
			// The dialog is built first because getYZMData hands dia to the request.
			setDialog2();
			getYZMData();
			break;
		case R.id.btn_sure:
			String pass1 = edt_newpass.getText().toString();
			String pass2 = edt_newpass2.getText().toString();
			// Empty or mismatched new passwords end the click with no request and no message.
			if (!pass1.isEmpty() && !pass2.isEmpty() && pass1.equals(pass2)) {
				setDialog2();
				salePay();
			}
			break;
		case R.id.password_of://密码显隐
			flagBoolean=!flagBoolean;
			if (flagBoolean) {
				// 显示密码
				edt_oldpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				edt_newpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				edt_newpass2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				password_of.setSelected(true);
				// Places the cursor at the end of the confirmation field after its display mode
				// changes.
				edt_newpass2.setSelection(edt_newpass2.getText().length());
			} else {
				// 隐藏密码
				edt_oldpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				edt_newpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				edt_newpass2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				password_of.setSelected(false);
				edt_newpass2.setSelection(edt_newpass2.getText().length());
			}
			break;
		}
	}


	/**
	 * 获取验证码
	 */
	private void getYZMData() {
		JSONObject jo = new JSONObject();
		try {
			// The body carries the fixed type 12 and the locked phone number; the reply arrives as
			// what 2.
			jo.put("type", 12);
			jo.put("phone", edt_phone.getText().toString());
			netutils.getInstance().postToServerWithSession(
					HttpUrlConstant.ForgetYZCODE_DATA, jo, handler, 2, dia);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置销售支付密码
	 */
	private void salePay() {
		JSONObject jo = new JSONObject();
		String url;
		try {
			// Update mode sends the MD5 of the old password to the update URL. Set and forget mode
			// both send the typed code to the forget URL. All modes add the phone, the MD5 of the
			// new password and the salesman id, and the reply arrives as what 1.
			if (flag.equals("update")) {
				url=HttpUrlConstant.updateSalemanPayPwd;
				jo.put("oldPayPwd",
						MD5Utils.MD5(edt_oldpass.getText().toString()));
			}else {
				url=HttpUrlConstant.forgetSalemanPayPwd;
				jo.put("code", edt_yzm.getText().toString());
			}
			jo.put("salemanTel", edt_phone.getText().toString());
			jo.put("newPayPwd",
					MD5Utils.MD5(edt_newpass.getText().toString()));
			jo.put("salemanId", salemanId);
			netutils.getInstance().postToDialog(url, jo, handler, 1, dia,getApplicationContext());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds a new centered loading dialog on each call, as wide as the screen, and stores it in
	 * dia, replacing any earlier reference.
	 */
	private void setDialog2() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView ai = (AVLoadingIndicatorView) layout
				.findViewById(R.id.avi);
		BallSpinFadeLoaderIndicator indicator = new BallSpinFadeLoaderIndicator();
		ai.setIndicator(indicator);
		ai.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(layout);
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = dia.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) d.getWidth(); // 宽度设置为屏幕宽度
		dia.getWindow().setAttributes(p);
		dia.show();
	}

	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			btn_yzm.setEnabled(true);
			btn_yzm.setText("验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btn_yzm.setEnabled(false);
			// Shows whole seconds left, truncated: 59950 ms gives 59950 / 1000 = 59, shown as
			// "59秒".
			btn_yzm.setText(millisUntilFinished / 1000 + "秒");
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
								  int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String phone = edt_phone.getText().toString();
		String yzm = edt_yzm.getText().toString();
		String newpass = edt_newpass.getText().toString();
		String newpass2 = edt_newpass2.getText().toString();
		String oldpass = edt_oldpass.getText().toString();
		if ((phone.length() > 0 && yzm.length() > 0 && newpass.length() > 0 && newpass2.length() > 0)
				|| (phone.length() > 0 && oldpass.length() > 0 &&
				newpass.length() > 0 && newpass2.length() > 0)) {
			btn_sure.setEnabled(true);
			btn_sure.setBackgroundResource(R.drawable.btn_round_red2);
		} else {
			btn_sure.setBackgroundResource(R.drawable.btn_round_an);
			btn_sure.setEnabled(false);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the countdown keeps onTick from updating the button after the screen is gone.
		if (time != null) {
			time.cancel();
		}
	}
}
