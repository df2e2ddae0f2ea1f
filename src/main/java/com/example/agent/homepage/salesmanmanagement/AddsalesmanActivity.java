/*
 * Collects a new partner's name, phone, ID number and profit-share percentage, validates them, and
 * posts them to the add-salesman endpoint along with the agent region id from shared preferences.
 * onClick validates the fields, shows a loading dialog via setDialog, then calls
 * getAddSalemanData, whose reply comes back through handler on message code 1. The text watcher
 * keeps the percentage field to at most two decimals and strips leading zeros as the user types.
 * On a result of 1 the activity returns RESULT_OK to its caller and closes.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.example.util.MD5Utils;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddsalesmanActivity extends MyBaseActivity implements
		TextWatcher {

	private EditText et_name, et_phone, et_id, et_fenrun;
	/**
	 * Snapshots of the form fields taken on the add click; fenrun is also rewritten by
	 * onTextChanged while typing.
	 */
	private String name, phone, ids, fenrun;
	private TextView text1, text2;
	private Dialog dialog;
	private View view;
	private AVLoadingIndicatorView av;
	/**
	 * Region id read from the "address" preferences under "regionId"; it is 0 when never stored,
	 * and it is sent as agentRegionId.
	 */
	private  int  AgentsId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addsalesman_main);
		findid();
		titleView();
		method();
		SharedPreferences pref = getSharedPreferences("address",
				MODE_PRIVATE);
		AgentsId = pref.getInt("regionId", 0);
	}

	private void findid() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_id = (EditText) findViewById(R.id.et_id);
		et_fenrun = (EditText) findViewById(R.id.et_fenrun);
		// The activity itself watches the percentage field so onTextChanged can reshape the input.
		et_fenrun.addTextChangedListener(this);
	}



	private void method() {

		
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == org.devio.takephoto.R.id.add) {
			name = et_name.getText().toString().trim();
			phone = et_phone.getText().toString().trim();
			ids = et_id.getText().toString().trim();
			fenrun = et_fenrun.getText().toString().trim();
			// An empty percentage leaves f at 0; the empty case is then rejected by the length
			// check below, not by the parse.
			double f=0;
			if (fenrun!=null&&fenrun.length()>0) {
			 f = Double.parseDouble(fenrun);
			}
			if (name.length() == 0) {
				CommonUtils.showToast(this, "请填写姓名");
				return;
			}else if (checkPhone(phone) != true) {
				CommonUtils.showToast(this, "请正确填写手机号");
				return;
			}
			else if (fenrun.length() == 0 || f > 100) {
				CommonUtils.showToast(this, "请正确填写分润比例,必须小于等于100%");
				return;
			}

			else {
					// Emoji in the name are checked only after all the other checks pass.
					if(CommonUtils.containsEmoji(name)){
						CommonUtils.showToast(getApplicationContext(), "合伙人名字中不能包含特殊字符");
						   return;  
					}else{
				// The dialog must exist before the request, since it is handed to postToDialog and
				// dismissed in handler.
				setDialog();
				getAddSalemanData();
					}
			}
		} else if (id == R.id.image_back) {
			finish();
		}
	}

	/**
	 * Accepts exactly 11 digits starting with 1: "1", two more digits, then eight, so 13800000000
	 * matches and a 10-digit number does not.
	 */
	public static boolean checkPhone(String phone) {
		Pattern p = Pattern
				.compile("^((1[0-9][0-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	private void getAddSalemanData() {
		JSONObject body = new JSONObject();
		try {
			// The percentage is sent as a fraction, so 25 becomes 0.25 under radio.
			double s = Double.parseDouble(fenrun);
			double b=s/100;
			body.put("salemanName", name);
			body.put("salePhone", phone);
			body.put("cardNo", ids);
			body.put("radio", b);
			body.put("agentRegionId", AgentsId);
			// New partners get a fixed default password, sent only as its MD5Utils hash.
			body.put("salemanPwd", MD5Utils.MD5("123456"));
		} catch (JSONException e) {
			e.printStackTrace();
		}			
		// Message code 1 ties this request to the matching branch in handler.
		netutils.getInstance().postToDialog(HttpUrlConstant.ADDSALEMAN_DATA,
				body, handler, 1,dialog,getApplicationContext());

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String jsonArray = (String) msg.obj;
				// The dialog is dismissed before the body is checked; a null body just leaves the
				// screen open.
				dialog.dismiss();
				if (jsonArray != null) {

					try {
						JSONObject json = new JSONObject(jsonArray);
						int r = json.getInt("result");
						String list = json.getString("message");
						// Result 1 means the partner was added: the caller gets RESULT_OK and the
						// screen closes, and the server message is toasted in every case.
						if (r == 1) {
							setResult(RESULT_OK);
							finish();
						}
						CommonUtils.showToast(getApplicationContext(), list);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
	};

	/**
	 * Builds a centred spinner dialog as wide as the display and shows it at once; each call
	 * replaces the dialog field.
	 */
	private void setDialog() {
		view = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		av = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(view);
		Display dis = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = dis.getWidth();
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a still-open loading dialog so it does not outlive the activity window.
		if (dialog != null) {
			dialog.dismiss();
		}
	}


	private void titleView() {
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("添加合伙人");
		text2.setVisibility(View.GONE);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Reads the field directly; the setText calls below fire this method again, and that
		// nested pass finds nothing left to change.
		fenrun=et_fenrun.getText().toString();
		if(fenrun.toString().contains(".")) {
			// More than two digits after the point are cut. For "12.345" the point is at 2 and the
			// length is 6, so 6-1-2=3>2 and the text becomes "12.34", with the cursor at the end.
			if(fenrun.length()-1-fenrun.toString().indexOf(".")>2) {
				fenrun = fenrun.subSequence(0,fenrun.toString().indexOf(".")+3).toString();
				et_fenrun.setText(fenrun);
				et_fenrun.setSelection(fenrun.length());
			}
		}
		// substring(0) is the whole trimmed text, so this fires only when the field is just ".",
		// turning it into "0." with the cursor after the point.
		if(fenrun.toString().trim().substring(0).equals(".")){
			fenrun="0"+fenrun;
			et_fenrun.setText(fenrun);
			et_fenrun.setSelection(2);
		}
		
		// A leading zero not followed by a point is reduced to "0", so "05" becomes "0" while
		// "0.5" stays.
		if(fenrun.toString().startsWith("0")&&fenrun.toString().trim().length()>1){
			if(!fenrun.toString().substring(1,2).equals(".")){
				et_fenrun.setText(fenrun.subSequence(0,1));
				et_fenrun.setSelection(1);
				return;
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	
}
