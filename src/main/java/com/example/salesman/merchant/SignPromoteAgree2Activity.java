/*
 * Captures a handwritten signature and submits it in two chained server calls, then moves on to
 * SignPromoteAgree3Activity. onCreate reads the fee, store, payment or contact extras and the
 * stored region id. Saving encodes the drawn strokes as a Base64 PNG, shows a loading dialog and
 * uploads the image (handler what 1). The returned imgPath is then sent with storeId, feeId and
 * agRegionId in the sign request (what 2). A single dialog field serves both steps and is closed
 * on each error path, after the sign reply and in onDestroy.
 */
package com.example.salesman.merchant;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentRelativeLayout;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.SignView;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignPromoteAgree2Activity extends MyBaseActivity{

	private SignView signView;
	private PercentRelativeLayout layout;
	private String imageStr;
	private int feeId;
	private int storeId;
	private double payMoney;
	private int iphoneFlag;
	private Double totalMoney;
	private int periods;
	private String agentLinkUrl;
	/**
	 * flag 1 selects the contact-details path (name, tel, address, addressId); any other value
	 * carries the payment extras instead.
	 */
	private int flag;
	private String imgUrl;
	private Dialog dialog;
	private String name;
	private String tel;
	private String address;
	private String addressId;
	private AVLoadingIndicatorView av;
	private int agRegionId;
	private int cpId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_promote_agree2);
		initView();
		initData();
		setData();

	}

	public void setData() {
		signView.setLineWidth(5);
		signView.setLineColor(Color.BLACK);
	}

	private void initData() {
		// 获取传过来的数据
		feeId = getIntent().getIntExtra("feeId", 0);
		storeId = getIntent().getIntExtra("storeId", 0);
		payMoney = getIntent().getDoubleExtra("payMoney", 0);
		iphoneFlag = getIntent().getIntExtra("iphoneFlag", 0);
		totalMoney = getIntent().getDoubleExtra("totalMoney", 0);
		periods = getIntent().getIntExtra("periods", 0);
		agentLinkUrl = getIntent().getStringExtra("agentLinkUrl");
		// The default is the field's current value, which is 0 at this point.
		flag = getIntent().getIntExtra("flag", flag);
		if (flag == 1) {
			name = getIntent().getStringExtra("name");
			tel = getIntent().getStringExtra("tel");
			address = getIntent().getStringExtra("address");
			addressId = getIntent().getStringExtra("addressId");
		}
		// Falls back to 0 when nothing is stored under agRegionId.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"loginSaleman", MODE_PRIVATE);
		agRegionId = sharedPreferences.getInt("agRegionId", 0);
	}

	private void initView() {
		signView = (SignView) findViewById(R.id.sign_view);
		layout = (PercentRelativeLayout) findViewById(R.id.layout);
	}

	/**
	 * 将bitmap转换成string(Base64编码)
	 */
	private String bitChangeString(Bitmap bitmap) {
		// PNG is lossless, so the quality argument has no effect on the bytes produced.
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// 参数100表示不压缩
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		// 保存图片的字符串
		String photoBuffer = null;
		try {
			bStream.flush();
			bStream.close();
			// Base64.DEFAULT wraps its output with line breaks, so the string sent as img contains
			// newlines.
			byte[] bytes = bStream.toByteArray();
			// 将字符数组内容转换成字符串string
			photoBuffer = new String(Base64.encode(bytes, Base64.DEFAULT));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 返回string
		return photoBuffer;
	}

	/**
	 * 控件点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			// The image_back button returns result 1 and the back key returns 2, so the caller can
			// tell the two exits apart.
			setResult(1);
			finish();
			break;
		case R.id.clear_sign:
			signView.clearPath();
			break;
		case R.id.save_sign:
			// A line count of 0 means nothing has been drawn, so an empty signature is never
			// uploaded.
			if (signView.getLineCount() != 0) {
				// 用SignView类中的getImage方法得到签名图片，转换成字符串后上传
				Bitmap bitmap = signView.getImage(signView.getWidth(),
						signView.getHeight());
				imageStr = bitChangeString(bitmap);
				// The dialog is shown before the upload so that it stays up across both requests
				// until a reply closes it.
				setDialog();
				updateImg();
			} else {
				CommonUtils.showToast(getApplicationContext(), "请进行签名！");
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(2);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 显示加载提示框 */
	private void setDialog() {
		View loadView = getLayoutInflater().inflate(R.layout.av_loading, null);
		dialog = new Dialog(this, R.style.Theme_Light_Dia);
		av = (AVLoadingIndicatorView) loadView.findViewById(R.id.avi);
		av.setIndicator(new BallSpinFadeLoaderIndicator());
		av.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setContentView(loadView);
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Stretches the dialog window to the full screen width; the setAttributes call below
		// applies the change.
		p.width = d.getWidth(); // 宽度设置为屏幕宽度
		dialog.getWindow().setAttributes(p); // 设置生效
		dialog.show();
	}

	/**
	 * 上传签名图片
	 */
	public void updateImg() {
		JSONObject object = new JSONObject();
		try {
			object.put("type", 14);
			object.put("img", imageStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The upload reply arrives on handler as what 1.
		netutils.getInstance().postToServer(HttpUrlConstant.UDDATE_IMG, object, handler, 1);
	}

	/**
	 * 推广签名接口
	 */
	private void promoteSign() {
		JSONObject object = new JSONObject();
		try {
			object.put("storeId", storeId);
			object.put("feeId", feeId);
			object.put("signImg", imgUrl);
			object.put("agRegionId", agRegionId);
			// postToDialog receives the loading dialog as well as the handler; the reply arrives
			// as what 2.
			netutils.getInstance().postToDialog(HttpUrlConstant.PROMOTESIGN, object, handler, 2, dialog, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			// what -1 closes the loading dialog first and then toasts the String carried in
			// msg.obj.
			case -1:
				if (dialog != null) {
					dialog.dismiss();
				}
				String data = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), data);
				break;
			case 1:
				String result = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(result);
					int result2 = json.getInt("result");
					JSONObject data2 = json.getJSONObject("data");
					String message = json.getString("message");
					// imgUrl is tested only when result2 is 1, right after it is assigned from
					// imgPath. The short-circuit in the dismiss condition below therefore never
					// reads an unset value.
					if (result2 == 1) {
						data2.getString("smallImgPath");
						imgUrl = data2.getString("imgPath");
						if (!imgUrl.isEmpty()) {
							promoteSign();
						} else {
							CommonUtils.showToast(getApplicationContext(),
									"请先保存签名,再进行上传");
						}
					} else {
						CommonUtils.showToast(getApplicationContext(), message);
					}
					// This dismiss runs only when the sign request was not started; that request keeps the dialog open.
					if (dialog != null && !(result2 == 1 && !imgUrl.isEmpty())) {
						dialog.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils.showToast(getApplicationContext(),
							"图片上传失败，请稍后再试");
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				break;
			case 2:
				String result2 = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(result2);
					int result3 = json.getInt("result");
					String sign = json.getString("message");
					// On success the next screen always gets feeId, storeId, agentLinkUrl and
					// flag. It also gets the contact fields when flag is 1, or the payment fields
					// otherwise.
					if (result3 == 1) {
						if (dialog != null) {
							dialog.dismiss();
						}
						Intent intent = new Intent(getApplicationContext(),
								SignPromoteAgree3Activity.class);
						if (flag == 1) {
							intent.putExtra("feeId", feeId);
							intent.putExtra("storeId", storeId);
							intent.putExtra("name", name);
							intent.putExtra("tel", tel);
							intent.putExtra("address", address);
							intent.putExtra("addressId", addressId);
							intent.putExtra("flag", flag);
							intent.putExtra("agentLinkUrl", agentLinkUrl);
						} else {
							intent.putExtra("feeId", feeId);
							intent.putExtra("storeId", storeId);
							intent.putExtra("payMoney", payMoney);
							intent.putExtra("iphoneFlag", iphoneFlag);
							intent.putExtra("totalMoney", totalMoney);
							intent.putExtra("periods", periods);
							intent.putExtra("agentLinkUrl", agentLinkUrl);
							intent.putExtra("flag", flag);
						}
						// Request code 1 ties the result back to onActivityResult below.
						startActivityForResult(intent, 1);
					}
					// The server message is toasted whether or not the sign request succeeded.
					CommonUtils.showToast(getApplicationContext(), sign);
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtils
							.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				// Closes the dialog after each what 2 reply, whatever its outcome.
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A RESULT_OK from SignPromoteAgree3Activity is passed to this screen's caller as
		// RESULT_OK, and this screen closes with it.
		if (resultCode == RESULT_OK && requestCode == 1) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog that is still showing from outliving the destroyed
		// activity's window.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
