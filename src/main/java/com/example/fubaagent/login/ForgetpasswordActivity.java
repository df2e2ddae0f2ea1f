/*
 * Runs a password-reset screen: the user enters a phone number, requests an SMS code, then submits
 * the code with a new password typed twice. Both requests are posted through netutils with the
 * shared Handler, which tells the replies apart by what code: 2 for the code request, 1 for the
 * reset, and -1 for a failure string. A successful code request starts a 60-second countdown on
 * the code button. A successful reset can clear saved login state and reopen
 * SelectidentityActivity. Which endpoint and code type are used depends on
 * SelectidentityActivity.i and on CheckCodes, which onCreate reads from preferences.
 */
package com.example.fubaagent.login;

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
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.agent.homepage.my.ChangepasswordActivity;
import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CleanableEditText;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetpasswordActivity extends MyBaseActivity implements
		View.OnClickListener, TextWatcher {

	private Button btn_sure;
	private ImageView password_of;
	private TextView text1;
	private TextView text2;

	private LinearLayout outermost;
	private CleanableEditText edt_phone;
	private EditText edt_validate;
	private EditText edt_newpassword;
	private EditText edt_newpassword2;
	private TextView btn_validate;
	private TimeCount time;
	/**
	 * Read once in onCreate from the "CheckCode" preferences (default 0). A value of 1 or 2
	 * selects the preference file, the endpoint and the SMS type when SelectidentityActivity.i is
	 * 0.
	 */
	private int CheckCodes;
	private SharedPreferences.Editor edt;
	/**
	 * Taken from the launching intent: 1 makes onCreate prefill the phone number, and any non-zero
	 * value makes a successful reset clear the saved state and restart the flow.
	 */
	private int tag;

	private String yzm;
	private String mobile;
	private String password;
	private String password2;
	/**
	 * MD5 hashes of the two password entries; these, not the raw text, are sent to the server.
	 */
	private String pass;
	private String pass2;
	private Dialog dia;
	private int type;
	private String phone;
	/**
	 * True while the passwords are shown as plain text; each click on password_of flips it.
	 */
	private Boolean flagBoolean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpassword_main);
		// findid must run before method, since method attaches listeners to the views findid looks
		// up.
		findid();
		method();
		flagBoolean = false;
		SharedPreferences a = getSharedPreferences("CheckCode", MODE_PRIVATE);
		CheckCodes = a.getInt("CheckCodes", 0);
		time = new TimeCount(60000, 1000);
		Intent intent = getIntent();
		// The intent must carry a Bundle extra named "tag" holding an int; without it b is null
		// and getInt throws.
		Bundle b = intent.getBundleExtra("tag");
		tag = b.getInt("tag");
		// With tag 1, the phone comes from the "loginSaleman" file when CheckCodes is 2, or from
		// the "login" file when it is 1. The field is locked only if a non-empty number was
		// stored.
		if (tag == 1) {
			if (CheckCodes == 2) {
				SharedPreferences b2 = getSharedPreferences("loginSaleman",
						MODE_PRIVATE);
				phone = b2.getString("SalamanPhone", "");
				edt_phone.setText(b2.getString("SalamanPhone", ""));
				if (phone != null && phone.length() > 0) {
					edt_phone.setEnabled(false);
				}
			} else if (CheckCodes == 1) {
				SharedPreferences b2 = getSharedPreferences("login",
						MODE_PRIVATE);
				phone = b2.getString("AgentsPhone", "");
				edt_phone.setText(phone);
				if (phone != null && phone.length() > 0) {
					edt_phone.setEnabled(false);
				}
			}
		}
	}

	private void findid() {
		outermost = (LinearLayout) findViewById(R.id.outermost);
		btn_validate = (TextView) findViewById(R.id.btn_validate);
		edt_phone = (CleanableEditText) findViewById(R.id.edt_phone);
		edt_validate = (EditText) findViewById(R.id.edt_validate);
		edt_newpassword = (EditText) findViewById(R.id.edt_newpassword);
		edt_newpassword2 = (EditText) findViewById(R.id.edt_newpassword2);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		password_of = (ImageView) findViewById(R.id.password_of);
		titleView();
	}

	private void method() {
		// 设置 监听器
		edt_phone.addTextChangedListener(this);
		edt_validate.addTextChangedListener(this);
		edt_newpassword.addTextChangedListener(this);
		edt_newpassword2.addTextChangedListener(this);
		btn_validate.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		case R.id.outermost:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;

		// The shake animation plays on every click, before the network and number checks.
		case R.id.btn_validate:// 获取验证码
			mobile = edt_phone.getText().toString();
			edt_phone.setShakeAnimation();
			if (CommonUtils
					.checkNetworkInfo(getApplicationContext())) {
				// Only a number that passes checkPhone gets the loading dialog and the SMS
				// request.
				if (ForgetpasswordActivity.checkPhone(mobile) == true) {
					setDialog2();
					getForgetPassYZMData();
				} else {
					CommonUtils.showToast(this, "请输入正确的手机号码");
				}

			} else {
				CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
			}
			break;

		case R.id.btn_sure:
			mobile = edt_phone.getText().toString();
			yzm = edt_validate.getText().toString();
			password = edt_newpassword.getText().toString();
			password2 = edt_newpassword2.getText().toString();
			// Both entries are hashed before sending.
			pass = MD5Utils.MD5(password);// 密码加密
			pass2 = MD5Utils.MD5(password2);// 确认密码加密
			if (CommonUtils
					.checkNetworkInfo(getApplicationContext())) {
				// The loading dialog is shown before the endpoint is chosen.
				// SelectidentityActivity.i of 1 or 2 picks the endpoint directly, and 0 defers to
				// CheckCodes.
				setDialog2();
				if (SelectidentityActivity.i == 1) {
					getForgetPassData(HttpUrlConstant.FORGETPWD_DATA);
				} else if (SelectidentityActivity.i == 2) {
					getForgetPassData(HttpUrlConstant.SALEFORGETPWD_DATA);
				} else if (SelectidentityActivity.i == 0) {
					if (CheckCodes == 1) {
						getForgetPassData(HttpUrlConstant.FORGETPWD_DATA);
					} else if (CheckCodes == 2) {
						getForgetPassData(HttpUrlConstant.SALEFORGETPWD_DATA);
					}
				}
			}else {
				CommonUtils.showToast(getApplicationContext(), "网络连接异常，请检查网络");
			}
			break;

		case R.id.password_of:
			// Both password fields switch together.
			flagBoolean = !flagBoolean;
			if (flagBoolean) {
				// 显示密码
				edt_newpassword
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				edt_newpassword2
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				password_of.setSelected(true);
				// Changing the transformation method moves the cursor, so it is put back after the
				// last character.
				edt_newpassword.setSelection(edt_newpassword.getText().length());

			} else {
				// 隐藏密码为暗文
				edt_newpassword
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				edt_newpassword2
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				password_of.setSelected(false);
				edt_newpassword.setSelection(edt_newpassword.getText().length());
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 验证手机号码
	 * 
	 * @param phone
	 * @return
	 */
	public static boolean checkPhone(String phone) {
		// Accepts exactly 11 digits starting with 1: "13812345678" matches, while "1381234567" (10
		// digits) and "23812345678" fail. A null argument makes matcher throw
		// NullPointerException.
		Pattern pattern = Pattern.compile("^((1[0-9][0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(phone);
		if (matcher.matches()) {
			return true;
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// All four fields share this watcher, so every edit re-checks all of them. For example, if
		// the phone, code and first password are filled but the confirmation is empty, the button
		// stays disabled and grey.
		String phone = edt_phone.getText().toString();
		String sm = edt_validate.getText().toString();
		String pwd = edt_newpassword.getText().toString();
		String pwd2 = edt_newpassword2.getText().toString();
		if (phone.length() > 0 && sm.length() > 0 && pwd.length() > 0
				&& pwd2.length() > 0) {
			btn_sure.setBackgroundResource(R.drawable.btn_round_red2);
			btn_sure.setEnabled(true);
		} else {
			btn_sure.setBackgroundResource(R.drawable.btn_round_an);
			btn_sure.setEnabled(false);
		}
	}

	// 忘记密码设置预处理
	private void getForgetPassData(String s) {
		// Sends the SMS code, the phone and both hashes. The reply returns to handler with what 1.
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("code", yzm);
			jsonObject.put("agaccount", mobile);
			jsonObject.put("agpass", pass);
			jsonObject.put("againpwd", pass2);
			netutils.getInstance().postToServerWithSession(s, jsonObject, handler, 1,dia);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 忘记密码获取短信验证码
	private void getForgetPassYZMData() {
		try {
			// SMS type 2 goes with SelectidentityActivity.i 1, or with i 0 and CheckCodes 1. Type
			// 8 goes with i 2, or with i 0 and CheckCodes 2. The reply returns with what 2.
			JSONObject jsonObject = new JSONObject();
			if (SelectidentityActivity.i == 1) {
				jsonObject.put("type", 2);
				jsonObject.put("phone", mobile);
			} else if (SelectidentityActivity.i == 2) {
				jsonObject.put("phone", mobile);
				jsonObject.put("type", 8);
			} else if (SelectidentityActivity.i == 0) {

				if (CheckCodes == 1) {
					jsonObject.put("type", 2);
					jsonObject.put("phone", mobile);

				} else if (CheckCodes == 2) {
					jsonObject.put("phone", mobile);
					jsonObject.put("type", 8);
				}
			}

			netutils.getInstance().postToServerWithSession(HttpUrlConstant.ForgetYZCODE_DATA,
					jsonObject, handler, 2,dia);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created with the no-argument constructor during activity construction, so messages run on
	 * the main thread and can touch views directly.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				if (dia != null) {
					dia.dismiss();
				}
				// For what -1, obj is shown as-is, so it is expected to be a String.
				String error = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), error);
				break;
			case 1:
				try {
					String response = (String) msg.obj;
					JSONObject result = new JSONObject(response);
					int responseResult = result.getInt("result");
					String responseMessage = result.getString("message");
					// Only result 1 counts as success. Any other value just shows the server's
					// message, and a malformed reply or missing key lands in the JSONException
					// toast.
					if (responseResult == 1) {
						finish();
						if (tag != 0) {
							SharedPreferences abc = getSharedPreferences(
									"CheckCode", MODE_PRIVATE);
							edt = abc.edit();
							// Zeroing CheckCodes in preferences does not change the field, so the
							// key choice below still uses the value read in onCreate.
							edt.putInt("CheckCodes", 0);
							edt.putInt("Salemanlogincheck", 0);
							edt.commit();
							SharedPreferences sharedPreferences = getSharedPreferences(
									"phone", MODE_PRIVATE);
							edt = sharedPreferences.edit();
							// The phone is saved under "Salamanphone" when CheckCodes was 2,
							// otherwise under "phone". This phone field is only set when onCreate
							// prefilled it with tag 1.
							edt.putString(CheckCodes == 2 ? "Salamanphone" : "phone", phone);
							edt.commit();
							finish();
							// Also closes ChangepasswordActivity through its static context when
							// one is held.
							if (ChangepasswordActivity.context != null) {
								ChangepasswordActivity.context.finish();
							}
							Intent abc1 = new Intent(
									getApplicationContext(),
									SelectidentityActivity.class);
							startActivity(abc1);
							MyApplication.getInstance().exit();
						}
						CommonUtils.showToast(getApplicationContext(),
								responseMessage);
					} else {
						CommonUtils.showToast(getApplicationContext(),
								responseMessage);
					}
				} catch (JSONException e) {
					CommonUtils.showToast(getApplicationContext(),
							"前方拥挤，请稍后再试.");
				}
				break;
			case 2:
				try {
					String response1 = (String) msg.obj;
					JSONObject results = new JSONObject(response1);
					int responseResults = results.getInt("result");
					String responseMessage1 = results.getString("message");
					// The countdown starts only on result 1, so a refused request leaves the
					// button usable right away.
					if (responseResults == 1) {
						CommonUtils.showToast(getApplicationContext(),
								responseMessage1);
						time.start();
					} else {
						CommonUtils.showToast(getApplicationContext(),
								responseMessage1);
					}
				} catch (JSONException e) {
					CommonUtils.showToast(getApplicationContext(),
							"获取验证码失败，请稍后再试.");
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops onTick and onFinish from updating the button after the screen
		// is gone. Dismissing the dialog keeps its window from leaking past the activity.
		if (time != null) {
			time.cancel();
		}
		if (dia != null) {
			dia.dismiss();
		}
	}

	/**
	 * Each call builds a new dialog and overwrites dia, so onDestroy and the -1 case act on the
	 * latest one. The dialog is centred and widened to the full display width.
	 */
	private void setDialog2() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view
				.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lay = dia.getWindow().getAttributes();
		lay.width = d.getWidth();
		dia.getWindow().setAttributes(lay);
		dia.show();
	}

	/**
	 * Uses the shared title layout: the main title is set and the second title is hidden.
	 */
	private void titleView() {
		View v = findViewById(R.id.title_layout);
		text1 = (TextView) v.findViewById(R.id.title_name);
		text2 = (TextView) v.findViewById(R.id.title_name2);
		text1.setText("忘记密码");
		text2.setVisibility(View.GONE);
		
	}

	/**
	 * Drives the 60-second lock on the code button. It is created in onCreate and started only by
	 * a successful SMS reply.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Re-enables the button and restores its label once the full minute has passed.
			btn_validate.setEnabled(true);
			btn_validate.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_validate.setEnabled(false);
			// Integer division drops the fraction, so 45300 ms remaining shows as 45.
			btn_validate.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
