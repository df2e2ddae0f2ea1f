/*
 * Agent registration screen: the user enters a phone, an SMS verification code, a password and an
 * optional extra code, ticks the agreement and submits. Requesting a code validates the phone,
 * shows a loading dialog and posts to the code endpoint; a successful reply starts a 60-second
 * countdown that disables the code button. Submitting hashes the password and posts the
 * registration, and on success a full-screen popup opens whose dismissal finishes the activity.
 * The submit button is enabled only while phone, code and password are non-empty and the agreement
 * is ticked, which the text watcher and the checkbox listener keep in step through checkflag.
 */
package com.example.fubaagent.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.fubaagent.MyFragActivity;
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

public class RegisterActivity extends MyFragActivity implements
		OnClickListener, TextWatcher {
	PopupWindow popupWindow = null;
	private LinearLayout outermost, r;
	private Button btn_validate;
	private CleanableEditText edt_phone;
	private EditText edt_validate, edt_password;
	private ImageView password_of;
	private Button btn_sure;
	private CheckBox check_register;
	private Boolean flagBoolean;
	private View view;
	private TextView text1, text2, text_xieyi;
	private Dialog dia;
	private String mobile, yzm, password, sqcode, pass;
	/**
	 * Being static, this field outlives the instance; onDestroy clears it only while it still
	 * belongs to this activity.
	 */
	public static EditText edt_sqcode;
    /**
     * Holds 1 when the agreement checkbox is ticked and 2 when it is not; submit is enabled only
     * at 1.
     */
    private int checkflag=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_main);
		findid();
		method();
		flagBoolean = false;
		// 60 000 ms in total with a tick every 1 000 ms, giving a 60-second lock on requesting
		// another code.
		time = new TimeCount(60000, 1000);

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks that would otherwise keep updating btn_validate after the screen
		// is gone.
		time.cancel();
		// The context check leaves alone a field that a later instance of this screen has already
		// set.
		if (edt_sqcode != null && edt_sqcode.getContext() == this) {
			edt_sqcode = null;
		}
		super.onDestroy();
	}

	private void findid() {
		outermost = (LinearLayout) findViewById(R.id.outermost);
		btn_validate = (Button) findViewById(R.id.btn_validate);
		edt_phone = (CleanableEditText) findViewById(R.id.edt_phone);
		edt_validate = (EditText) findViewById(R.id.edt_validate);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_sqcode = (EditText) findViewById(R.id.edt_sqcode);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		check_register = (CheckBox) findViewById(R.id.check_register);
		text_xieyi = (TextView) findViewById(R.id.text_xieyi);
		password_of = (ImageView) findViewById(R.id.password_of);

		titleView();

		setListener();

		text_xieyi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						AgreementActivity.class);
				startActivity(intent);
			}
		});
        System.out.println("check_register"+check_register.isChecked());
        // Captures the checkbox's initial state from the layout, since the listener below fires
        // only on changes.
        if (check_register.isChecked()) {
        	checkflag=1;
		} else {
			checkflag=2;
		}
        
		check_register
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						String phone = edt_phone.getText().toString();
						String validate = edt_validate.getText().toString();
						String password = edt_password.getText().toString();
						if (check_register.isChecked()) {
							checkflag=1;
							// The three fields are checked again here because ticking the box
							// causes no text change that would reach onTextChanged.
							if (phone.length() > 0 && validate.length() > 0
									&& password.length() > 0) {
								btn_sure.setBackgroundResource(R.drawable.btn_round_red2);
								btn_sure.setEnabled(true);

							} else {
								btn_sure.setBackgroundResource(R.drawable.btn_round_an);
								btn_sure.setEnabled(false);
							}

						} else {
							checkflag=2;
							btn_sure.setBackgroundResource(R.drawable.btn_round_an);
							btn_sure.setEnabled(false);
						}

					}
				});
		

	}

	private void setListener() {
		edt_phone.addTextChangedListener(this);
		edt_validate.addTextChangedListener(this);
		edt_password.addTextChangedListener(this);

	}

	private void method() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_validate:
			mobile = edt_phone.getText().toString();
			// An invalid number gets a toast, and no dialog or request is made.
			if (checkPhone(mobile)) {
				setDialog2();
				getYZMData();
			} else {
				CommonUtils.showToast(RegisterActivity.this, "请输入正确的手机号码");
			}

			break;
		case R.id.image_back:
			finish();
			break;
		case R.id.outermost:
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.btn_sure:
			// 注册
			mobile = edt_phone.getText().toString();
			yzm = edt_validate.getText().toString();
			password = edt_password.getText().toString();
			// Only the hashed value is sent; the plain text stays in password.
			pass = MD5Utils.MD5(password);
			// This field is not required for enabling submit, so it may be sent as an empty string
			// under "rcode".
			sqcode = edt_sqcode.getText().toString();
			// The dialog is created before the request so that it can be handed to
			// postToServerWithSession.
			setDialog2();
			getRegisterData();
			break;

		case R.id.password_of:
			flagBoolean = !flagBoolean;
			// When true the password is shown as plain text; after each switch the selection is
			// placed at the end so typing continues there.
			if (flagBoolean) {
				edt_password
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				password_of.setSelected(true);
				edt_password.setSelection(edt_password.getText().length());
			} else {
				edt_password
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				password_of.setSelected(false);
				edt_password.setSelection(edt_password.getText().length());
			}

			break;
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1 is the verification-code reply and 2 the registration reply, matching the
			// codes passed in getYZMData and getRegisterData. For -1, obj carries an error string
			// and this handler dismisses the loading dialog, which cases 1 and 2 do not do here.
			switch (msg.what) {
			case -1:
				if (dia != null) {
					dia.dismiss();
				}
				String error = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), error);
				break;
			case 1:// 验证码
				try {
					String str = (String) msg.obj;
					JSONObject js = new JSONObject(str);
					int result = js.getInt("result");
					String messages = js.getString("message");
					if (result == 1) {// true
						CommonUtils.showToast(getApplicationContext(), messages);

						// The countdown starts only after the server confirms the code, so a
						// failed request leaves the button usable.
						time.start();
					} else {// false

						CommonUtils.showToast(getApplicationContext(), messages);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(getApplicationContext(), "获取验证码失败,请稍后再试.");
				}
				break;
			case 2:
				try {
					String str = (String) msg.obj;
					JSONObject js = new JSONObject(str);
					int result = js.getInt("result");
					String messages = js.getString("message");
					if (result == 1) {// true

						CommonUtils.showToast(getApplicationContext(), messages);
						// Success shows the server message and then the popup; failure only shows
						// the message, so the user can correct the form.
						showPopupWindow();
					} else {// false

						CommonUtils.showToast(getApplicationContext(), messages);
					}

				} catch (JSONException e) {
					CommonUtils.showToast(getApplicationContext(), "前方拥挤,请稍后再试.");
				}

				break;
			}
		}
	};

	// 校验手机号码
	public static boolean checkPhone(String phone) {
		// Requires exactly 11 digits starting with 1: "12345678901" matches, while "1234567890"
		// (10 digits) and "22345678901" (wrong first digit) fail.
		Pattern p = Pattern.compile("^((1[0-9][0-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		if (m.matches())
			return true;
		else
			return false;
	}

	private TimeCount time;

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			btn_validate.setEnabled(true);
			btn_validate.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {

			btn_validate.setEnabled(false);

			// Integer division truncates, so with 45 300 ms left the button shows "45秒".
			btn_validate.setText((millisUntilFinished / 1000) + "秒");

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String phone = edt_phone.getText().toString();
		String validate = edt_validate.getText().toString();
		String password = edt_password.getText().toString();

		// Runs for each of the three watched fields; e.g. all fields filled but the agreement
		// unticked (checkflag 2) keeps submit disabled with the grey background.
		if (phone.length() > 0 && validate.length() > 0
				&& password.length() > 0 && checkflag==1) {
			btn_sure.setBackgroundResource(R.drawable.btn_round_red2);
			btn_sure.setEnabled(true);

		} else {
			btn_sure.setBackgroundResource(R.drawable.btn_round_an);
			btn_sure.setEnabled(false);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	// 注册成功后
	private void showPopupWindow() {

		view = LayoutInflater.from(this).inflate(R.layout.register_pwindow,
				null);
		r = (LinearLayout) view.findViewById(R.id.LinearLayout1);
		// Alpha 200 out of 255 leaves the background about 78% opaque.
		r.getBackground().setAlpha(200);// 0~255透明度值
		ImageView image = (ImageView) view.findViewById(R.id.imageView1);
		// The popup fills the screen and is focusable, so it takes key and touch input away from
		// the activity.
		popupWindow = new PopupWindow(view,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, true);

		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back dismisses the popup and also finishes the registration screen; returning
				// false lets the event continue.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (popupWindow != null) {
						popupWindow.dismiss();
						finish();
					}
				}
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(new PaintDrawable());
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		popupWindow.showAsDropDown(view);

		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
				finish();
			}
		});
		// Any touch on the popup content also dismisses it and finishes the activity.
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					finish();
				}

				return false;
			}
		});

	}

	/***
	 * 获取验证码
	 */
	private void getYZMData() {
		JSONObject jsonObject = new JSONObject();
		try {
			// Both requests send type 1; the phone has already passed checkPhone before this call.
			jsonObject.put("type", 1);
			jsonObject.put("phone", mobile);
			netutils.getInstance().postToServerWithSession(
					HttpUrlConstant.YZCODE_DATA, jsonObject, handler, 1, dia);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 用户注册
	 */
	private void getRegisterData() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("type", 1);
			jo.put("agentsPhone", mobile);
			jo.put("agentsPwd", pass);
			jo.put("code", yzm);
			// The password is sent as pass, the hashed value set in onClick.
			jo.put("rcode", sqcode);
			netutils.getInstance().postToServerWithSession(
					HttpUrlConstant.REGISTER_DATA, jo, handler, 2, dia);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setDialog2() {
		LayoutInflater factory = getLayoutInflater();
		View view = factory.inflate(R.layout.av_loading, null);
		// Every call creates a new dialog and replaces dia, the instance handed to netutils and
		// dismissed by the -1 case.
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) view
				.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dia.getWindow().getAttributes();
		// The dialog is widened to the full display width.
		params.width = display.getWidth();
		dia.getWindow().setAttributes(params);
		dia.show();
	}

	private void titleView() {
		View title = findViewById(R.id.title_layout);
		text1 = (TextView) title.findViewById(R.id.title_name);
		text2 = (TextView) title.findViewById(R.id.title_name2);
		text1.setText("注册");
		text2.setVisibility(View.GONE);

	}
}
