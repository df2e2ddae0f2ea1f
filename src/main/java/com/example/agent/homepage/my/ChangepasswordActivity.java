/*
 * Lets a salesman or agent change the login password, and lets an agent change, reset or first set
 * a six-digit payment password. onCreate reads the role from the CheckCode preferences and the
 * screen mode from the launching intent's tag, then hides the rows that mode does not use. The
 * confirm button checks the fields, MD5-hashes the passwords and sends one of four requests.
 * Login-password and payment-password changes go through a Volley queue that is built on first
 * use. The verification-code and forgot-payment-password requests go through netutils and report
 * back through the handler.
 */
package com.example.agent.homepage.my;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.ForgetpasswordActivity;
import com.example.fubaagent.login.SelectidentityActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangepasswordActivity extends MyBaseActivity implements OnClickListener, TextWatcher {
	private EditText edt_phone, edt_oldpass, edt_newpass, edt_newpass2, edt_yzm;
	private TextView textView, text1, text2, text3, text4, tView_pass,text01,text02;
	private ImageView image1, image2, image3, image4,password_of;
	private Button btn_sure, buttonYzm;
	private LinearLayout layout, old_layout;
	private RelativeLayout layout2;
	private View view, view02;
	/**
	 * oldpass, newpass and newpass2 hold the raw field text taken on each confirm tap. oldpass1,
	 * pass and pass2 hold their MD5 digests, which the request builders read. tag is the screen
	 * mode read in onCreate.
	 */
	private String oldpass, newpass, newpass2, pass, pass2, phone, oldpass1,tag;
	private int CheckCodes,type; // 2 销售端，1 代理商端
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points at the instance being
	 * destroyed.
	 */
	public static ChangepasswordActivity context;
	private LinearLayout outermost;
	/**
	 * Starts false, so the password fields open masked, and the eye toggle flips it on each tap.
	 */
	protected Boolean flagBoolean;
	/**
	 * The most recent loading dialog from setDialog2, which is handed to netutils along with each
	 * request.
	 */
	private Dialog dia;
	/**
	 * Shared editor reused by the Volley success callbacks, which point it at each preferences
	 * file in turn.
	 */
	private Editor edt;
	private RequestQueue volleyQueue;
	/**
	 * Built on the main thread with the no-argument constructor, so handleMessage runs on the UI
	 * thread. It receives what 1 replies from getAgentForgetPayPassData, what 2 replies from
	 * getYZMData, and what -1 with a text to show.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String json;
			switch (msg.what) {
			case -1:
				if (dia != null) {
					dia.dismiss();
				}
				json = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), json);
				break;
			case 1:
				String js01;
				try {
					js01 = (String) msg.obj;
					JSONObject js =new JSONObject(js01);
					int res = js.getInt("result");
					String message = js.getString("message");
					// A result of 1 finishes the screen and stores the new payment-password digest
					// under payPwd in the login preferences. The server message is shown on
					// success and on failure alike.
					if(res==1){
						finish();
						SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
						Editor edt = sp.edit();
						edt.putString("payPwd", pass);
						edt.commit();
					}
					CommonUtils.showToast(getApplicationContext(), message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 2:
				try {
					String ResultJosonObject=(String) msg.obj;
					JSONObject jsonobject=new JSONObject(ResultJosonObject);
					int status=jsonobject.getInt("result");
					String statusMessage=jsonobject.getString("message");

					// The 60-second countdown on the code button starts only when the server
					// accepts the code request. time exists only for tags other than 0 and 1,
					// which are the modes that show the code button.
					if(status==1){
						CommonUtils.showToast(getApplicationContext(), statusMessage);
						time.start();//开始验证码在线倒计时
					}else{
						CommonUtils.showToast(getApplicationContext(), statusMessage);
					}
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword_main);
		findid();
		titleView();
		context = this;
		flagBoolean = false;
		
		// CheckCodes is 2 for the salesman side and 1 for the agent side. Any other value leaves
		// the confirm button doing nothing.
		SharedPreferences pe = getSharedPreferences("CheckCode", MODE_PRIVATE);
		CheckCodes = pe.getInt("CheckCodes", 0);// 2 销售端，1 代理商端
		// Either way the phone field is filled from saved preferences and locked, so requests
		// always use the stored account number.
		if (CheckCodes == 2) {// 说明销售端
			SharedPreferences sp = getSharedPreferences("loginSaleman", MODE_PRIVATE);
			phone = sp.getString("SalamanPhone", "");
			edt_phone.setText(phone);
			edt_phone.setEnabled(false);
		} else {
			SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
			phone =sharedPreferences.getString("AgentsPhone", "");
			edt_phone.setText(phone);
			edt_phone.setEnabled(false);
		}
		//tag 0:支付密码改密码界面,1：代理商登录密码改密码界面，2:代理商支付密码忘记密码界面，3：代理商支付密码忘记密码界面
				Bundle bunde = getIntent().getBundleExtra("password");
				tag = bunde.getString("tag");
				System.out.println("tag" + tag);
				// Listeners are attached only after tag is read, because onTextChanged calls
				// tag.equals. The earlier setText on the phone field therefore triggers nothing.
				method();
				// Tag 1 is the login-password change, so the verification-code row is hidden. Tag
				// 2 hides the old-password row and the forgot link. Tag 0 keeps the old password
				// but asks for six digits. Any other tag, such as the 3 sent by the forgot link,
				// hides the old password and the labels and shows the four images.
				if (tag.equals("1")) {
					textView.setText("设置新密码");
					buttonYzm.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
				} else if (tag.equals("2")) {
					time = new TimeCount(60000, 1000);
					textView.setText("设置支付密码");
					view02.setVisibility(View.GONE);
					old_layout.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
				} else if (tag.equals("0")) {
					textView.setText("设置支付密码");
					buttonYzm.setVisibility(View.GONE);
					layout.setVisibility(View.GONE);
					view.setVisibility(View.GONE);
					edt_oldpass.setHint("请输入6位数原密码");
					edt_newpass.setHint("请输入6位数新密码");
					edt_newpass2.setHint("请再次输入6位数新密码");
				} else {
					textView.setText("设置支付密码");
					time = new TimeCount(60000, 1000);
					old_layout.setVisibility(View.GONE);
					layout2.setVisibility(View.GONE);
					view02.setVisibility(View.GONE);
					text01.setVisibility(View.GONE);
					text02.setVisibility(View.GONE);
					text3.setVisibility(View.GONE);
					text4.setVisibility(View.GONE);
					
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
					image4.setVisibility(View.VISIBLE);
				}
				tView_pass.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// From tag 2 or 0 the link reopens this screen with tag 3 under the
						// password bundle. Every other tag opens ForgetpasswordActivity with an
						// int tag 1 under a bundle keyed tag.
						if (tag.equals("2") || tag.equals("0")) {
							Intent intent = new Intent(ChangepasswordActivity.this, ChangepasswordActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("tag", "3");
							intent.putExtra("password", bundle);
							startActivity(intent);
						} else {
							Intent intent = new Intent(ChangepasswordActivity.this,ForgetpasswordActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("tag", 1);
							intent.putExtra("tag", bundle);
							startActivity(intent);
						}
					}
				});
				btn_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						oldpass = edt_oldpass.getText().toString();
						newpass = edt_newpass.getText().toString();
						newpass2 = edt_newpass2.getText().toString();
						// The salesman path returns silently on an empty old password and only
						// compares the old password with the new one. The check runs on plain text
						// before hashing, so the same text yields the same digest.
						if (CheckCodes == 2) {
							if(oldpass.length()==0){
								return;
							}
							if (!oldpass.equals(newpass)) {
								oldpass1 = MD5Utils.MD5(oldpass);
								pass = MD5Utils.MD5(newpass);
								pass2 = MD5Utils.MD5(newpass2);
								getSalemanChangePassData();
							} else {
								CommonUtils.showToast(ChangepasswordActivity.this, "旧密码与新密码不能相同");
							}

						} else if (CheckCodes == 1) {// 代理商登录
							// The agent login-password path hashes first and then runs the same
							// checks as the salesman path. The only difference is the request it
							// sends.
							if (tag.equals("1")) {
								oldpass1 = MD5Utils.MD5(oldpass);
								pass = MD5Utils.MD5(newpass);// 新密码
								pass2 = MD5Utils.MD5(newpass2);// 重复密码
								if(oldpass.length()==0){
									return;
								}
								if (!oldpass.equals(newpass)) {
									getAgentChangePassData();
								} else {
									CommonUtils.showToast(ChangepasswordActivity.this, "旧密码与新密码不能相同");
								}
							} else if (tag.equals("0")) {
								oldpass1 = MD5Utils.MD5(oldpass);
								pass = MD5Utils.MD5(newpass);// 新密码
								pass2 = MD5Utils.MD5(newpass2);// 重复密码
								if(oldpass.length()==0){
									return;
								}
								// A new payment password must be exactly six characters and differ
								// from the old one. For example, old 123456 and new 12345 fails
								// the first test, is not equal to the old one, and has length 5,
								// so the six-digit toast appears.
								if (!oldpass.equals(newpass) && !newpass.equals("") && newpass.length() == 6) {
									getAgentChangePayPassData();
								} else if (oldpass.equals(newpass)) {
									CommonUtils.showToast(ChangepasswordActivity.this, "旧密码与新密码不能相同");
								} else if (newpass.length() != 6) {
									CommonUtils.showToast(ChangepasswordActivity.this, "请输入6位数密码");
								} else {
									CommonUtils.showToast(ChangepasswordActivity.this, "该密码为空，请重新设置密码！");
								}
							}else if (tag.equals("2")) {//代理商支付密码忘记密码界面设置
								pass = MD5Utils.MD5(newpass);// 新密码
								pass2 = MD5Utils.MD5(newpass2);// 重复密码
								// Tag 2 needs a six-character new password, a matching
								// confirmation and a non-empty code. The loading dialog is created
								// first so that dia is set when netutils receives it.
								if (newpass.length() == 6 && newpass.equals(newpass2) && edt_yzm.getText().toString().length() > 0) {
									setDialog2();
									getAgentForgetPayPassData();
								} else if (!newpass.equals(newpass2)) {
									CommonUtils.showToast(ChangepasswordActivity.this, "两次输入的密码不用");
								} else if (newpass.length() != 6) {
									CommonUtils.showToast(ChangepasswordActivity.this, "请输入6位数密码");
								} else if (edt_yzm.getText().toString().length() == 0) {
									CommonUtils.showToast(ChangepasswordActivity.this, "验证码不能为空");
								} else {
									CommonUtils.showToast(ChangepasswordActivity.this, "该密码为空，请重新设置密码！");
								}
							}else {//代理商支付密码初次设置密码时
								// Used for tag 3 and any other tag. The checks match tag 2, but
								// when none of them fails there is no final fallback toast.
								oldpass1 = MD5Utils.MD5(oldpass);
								pass = MD5Utils.MD5(newpass);// 新密码
								pass2 = MD5Utils.MD5(newpass2);// 重复密码
								if (newpass.length() == 6 && newpass.equals(newpass2) && edt_yzm.getText().toString().length() > 0) {//初次设置或忘记密码都输入的是新密码
									setDialog2();
									getAgentForgetPayPassData();
								} else if (!newpass.equals(newpass2)) {
									CommonUtils.showToast(ChangepasswordActivity.this, "两次输入的密码不用");
								} else if (newpass.length() != 6) {
									CommonUtils.showToast(ChangepasswordActivity.this, "请输入6位数密码");
								} else if (edt_yzm.getText().toString().length() == 0) {
									CommonUtils.showToast(ChangepasswordActivity.this, "验证码不能为空");
								} 
							}

							
						}

					}
				});
	}

	/**
	 * Must run before titleView and method(), since every later step reads these fields.
	 */
	private void findid() {
		password_of = (ImageView)findViewById(R.id.password_of);//密码眼睛
		outermost = (LinearLayout) findViewById(R.id.outermost);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_oldpass = (EditText) findViewById(R.id.edt_oldpass);
		edt_newpass = (EditText) findViewById(R.id.edt_newpass);
		edt_newpass2 = (EditText) findViewById(R.id.edt_newpass2);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		layout = (LinearLayout) findViewById(R.id.yzm_layout);
		buttonYzm = (Button) findViewById(R.id.btn_yzm);
		view = findViewById(R.id.yam_view);
		view02 = findViewById(R.id.view);
		edt_yzm = (EditText) findViewById(R.id.edt_yzm);
		old_layout = (LinearLayout) findViewById(R.id.oldpass_layout);
		text01 = (TextView)findViewById(R.id.text1);
		text02 = (TextView)findViewById(R.id.text2);
		text3 = (TextView)findViewById(R.id.text3);
		text4 = (TextView)findViewById(R.id.text4);
		image1 = (ImageView) findViewById(R.id.image1);
		image2 = (ImageView) findViewById(R.id.image2);
		image3 = (ImageView) findViewById(R.id.image3);
		image4 = (ImageView) findViewById(R.id.image4);
		tView_pass = (TextView) findViewById(R.id.forget_text);
		layout2 = (RelativeLayout) findViewById(R.id.forgetPasss);
		
	}

	private void method() {

		edt_phone.addTextChangedListener(this);
		edt_oldpass.addTextChangedListener(this);
		edt_newpass.addTextChangedListener(this);
		edt_newpass2.addTextChangedListener(this);
		edt_yzm.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * The button turns on when the phone and both new passwords are filled and either the code or
	 * the old password is present. Tag 2 counts as having an old password. So on tag 2, entering
	 * phone, new and confirm is enough even with no code.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		String name = edt_phone.getText().toString();
		String oldpassword = edt_oldpass.getText().toString();
		String newpassword = edt_newpass.getText().toString();
		String newpassword2 = edt_newpass2.getText().toString();
		String yzmString = edt_yzm.getText().toString();
		int oldPass = 0;
		if (tag.equals("2")) {
			oldPass = 1;
		} else {
			oldPass = oldpassword.length();
		}
		if (name.length() > 0 && yzmString.length() > 0 && newpassword.length() > 0 && newpassword2.length() > 0
				|| name.length() > 0 && oldPass > 0 && newpassword.length() > 0 && newpassword2.length() > 0) {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.outermost:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		// The dialog is built before the request so the same dia is passed to netutils. The
		// handler's what 2 case then starts the countdown.
		case R.id.btn_yzm:
				setDialog2();
				getYZMData();
			break;
		// The three password fields share one visibility state. The cursor is moved to the end of
		// the confirmation field after each switch.
		case R.id.password_of:
			flagBoolean = !flagBoolean;
			if (flagBoolean) {
				
				edt_oldpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				edt_newpass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				edt_newpass2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				password_of.setSelected(true);
				edt_newpass2.setSelection(edt_newpass2.getText().length());
			} else {
				edt_oldpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				edt_newpass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				edt_newpass2.setTransformationMethod(PasswordTransformationMethod.getInstance());
				password_of.setSelected(false);
				edt_newpass2.setSelection(edt_newpass2.getText().length());
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the account, the hashed old password, then the new digest under againpwd and the
	 * confirmation digest under agpass. On result 1 it clears the role and salesman login flag,
	 * saves the phone and returns to identity selection.
	 */
	private void getSalemanChangePassData(){

		final RequestQueue requestQueue = getVolleyQueue();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agaccount", phone );
			jsonObject.put("oldpwd", oldpass1);
			jsonObject.put("againpwd", pass);
			jsonObject.put("agpass", pass2);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
					,HttpUrlConstant.SALEUPWD_DATA,jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {

					try {
						int res=jsonObject.getInt("result");
						String message = jsonObject.getString("message");
						if(res==1){
							SharedPreferences pe = getSharedPreferences("CheckCode", MODE_PRIVATE);
							edt = pe.edit();
							edt.putInt("CheckCodes", 0);
							edt.commit();
							SharedPreferences sp  = getSharedPreferences("loginSaleman", MODE_PRIVATE);
							edt =sp.edit();
							edt.putInt("Salemanlogincheck", 0);
							edt.commit();
							SharedPreferences phon = getSharedPreferences("phone", MODE_PRIVATE);
							edt = phon.edit();
							edt.putString("Salamanphone", phone);
							edt.commit();
							finish();
							Intent in = new Intent(getApplicationContext(),
									SelectidentityActivity.class);
							startActivity(in);
							// 结束掉所有的Activity
							MyApplication.getInstance().exit();
						}
						CommonUtils.showToast(getApplicationContext(), message);
					} catch (JSONException e) {
						e.printStackTrace();
					}


				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					CommonUtils.showToast(getApplicationContext(), "网络异常，请稍后重试");
				}
			});
			requestQueue.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the same body to the agent login endpoint. On success it resets the same preference
	 * flags but saves the phone under the key phone rather than Salamanphone.
	 */
	private void getAgentChangePassData(){

		final RequestQueue requestQueue = getVolleyQueue();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agaccount", phone );
			jsonObject.put("oldpwd", oldpass1);
			jsonObject.put("againpwd", pass);
			jsonObject.put("agpass", pass2);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,HttpUrlConstant.UPWD_DATA,jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {

					try {
						int res=jsonObject.getInt("result");
						String message = jsonObject.getString("message");
						if(res==1){
							SharedPreferences pe = getSharedPreferences("CheckCode", MODE_PRIVATE);
							edt = pe.edit();
							edt.putInt("CheckCodes", 0);
							edt.commit();
							SharedPreferences sp  = getSharedPreferences("loginSaleman", MODE_PRIVATE);
							edt =sp.edit();
							edt.putInt("Salemanlogincheck", 0);
							edt.commit();
							SharedPreferences phon = getSharedPreferences("phone", MODE_PRIVATE);
							edt = phon.edit();
							edt.putString("phone", phone);
							edt.commit();
							finish();
							Intent in = new Intent(getApplicationContext(),
									SelectidentityActivity.class);
							startActivity(in);
							// 结束掉所有的Activity
							MyApplication.getInstance().exit();
						}
						CommonUtils.showToast(getApplicationContext(), message);
					} catch (JSONException e) {
						e.printStackTrace();
					}


				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					CommonUtils.showToast(getApplicationContext(), "网络异常，请稍后重试");
				}
			});
			requestQueue.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Unlike the two login-password requests, this one sends the new digest under agpass and the
	 * confirmation under againpwd. On result 1 it only closes the screen.
	 */
	private void getAgentChangePayPassData(){

		final RequestQueue requestQueue = getVolleyQueue();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("agaccount", phone );
			jsonObject.put("oldpwd", oldpass1);
			jsonObject.put("agpass", pass);
			jsonObject.put("againpwd", pass2);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST
					,HttpUrlConstant.PAYUPWD_DATA,jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {

					try {
						int res=jsonObject.getInt("result");
						String message = jsonObject.getString("message");
						if(res==1){
							finish();
						}
						CommonUtils.showToast(getApplicationContext(), message);
					} catch (JSONException e) {
						e.printStackTrace();
					}


				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					CommonUtils.showToast(getApplicationContext(), "网络异常，请稍后重试");
				}
			});
			requestQueue.add(jsonObjectRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Carries the typed code as plain text next to the two digests. The reply reaches the handler
	 * as what 1, and dia is passed through with it.
	 */
	private void getAgentForgetPayPassData() {
		JSONObject js = new JSONObject();
		try {
			js.put("agaccount", phone);
			js.put("code", edt_yzm.getText().toString());
			js.put("agpass", pass);
			js.put("againpwd", pass2);
			netutils.getInstance().postToServerWithSession(HttpUrlConstant.FORGETPAYPWD_DATA, js, handler, 1, dia);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Type 4 is sent with the phone field's text. The reply comes back as what 2, which starts the
	 * countdown on success.
	 */
	private void getYZMData(){
		
		try {
			JSONObject jb = new JSONObject();
			jb.put("type", 4);
			jb.put("phone", edt_phone.getText().toString());
			netutils.getInstance().postToServerWithSession(HttpUrlConstant.ForgetYZCODE_DATA, jb, handler,2, dia);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	
	}
	/**
	 * Builds a new dialog on every call and replaces dia, so only the latest one is reachable from
	 * this class. The window is set to the full display width and centred.
	 */
	private void setDialog2() {
		View view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dia = new Dialog(this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avLoadingIndicatorView = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		avLoadingIndicatorView.setIndicator(new BallSpinFadeLoaderIndicator());
		avLoadingIndicatorView.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(view);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dia.getWindow().getAttributes();
		lp.width = display.getWidth(); // 设置宽度
		dia.getWindow().setAttributes(lp);
		dia.show();
	}
	/**
	 * Null for tags 0 and 1, so onDestroy checks it before cancelling.
	 */
	private TimeCount time;

	/**
	 * For example, with 45300 ms left the button reads 45秒 and stays disabled. onFinish restores
	 * the label and enables it again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			buttonYzm.setEnabled(true);
			buttonYzm.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			buttonYzm.setEnabled(false);
			buttonYzm.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	/**
	 * Creates the queue once, on first use, from the application context. Later calls reuse it
	 * until onDestroy stops it.
	 */
	private RequestQueue getVolleyQueue() {
		if (volleyQueue == null) {
			volleyQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return volleyQueue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (time != null) {
			time.cancel();
		}
		if (volleyQueue != null) {
			volleyQueue.stop();
		}
		// The guard keeps a newer instance, such as the tag 3 copy opened from the forgot link,
		// from having its reference cleared when an older one is destroyed.
		if (context == this) {
			context = null;
		}
	}

	/**
	 * Assigns the title view that onCreate later fills with the mode's heading, and hides the
	 * second title label.
	 */
	private void titleView() {
		View view = findViewById(R.id.title_layout);
		textView = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text2.setVisibility(View.GONE);
	}
	
}
