/*
 * Lets the user type a province, city, area and street, prefilled from the optional "location"
 * bundle, and checks only that the street is not empty. Without tag 1 the confirm button returns
 * the four trimmed fields at once. With tag 1 it first posts them with storeId and salemanId and
 * returns only after a reply with result 1. A loading dialog in dia is shown before the post and
 * dismissed by the handler on every reply and in onDestroy.
 */
package com.example.salesman.merchant;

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
 * Picks a place: province, city, area and street, returned with RESULT_OK under those extra
 * names. The optional Bundle "location" prefills them; with tag 1 it also carries storeId and
 * salemanId, and the new address of that store is saved before returning.
 */
public class LocationActivity extends MyBaseActivity {
	private TextView text1, text2;
	private EditText location_province, location_city, location_area, location_street;
	private Dialog dia;
	private int tag;
	private int storeId;
	private int salemanId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("选择位置");
		text2.setVisibility(View.GONE);
		location_province = (EditText) findViewById(R.id.location_province);
		location_city = (EditText) findViewById(R.id.location_city);
		location_area = (EditText) findViewById(R.id.location_area);
		location_street = (EditText) findViewById(R.id.location_street);
		Bundle bundle = getIntent().getBundleExtra("location");
		if (bundle != null) {
			// getString gives null for a missing key, and setText(null) leaves the field empty.
			location_province.setText(bundle.getString("province"));
			location_city.setText(bundle.getString("city"));
			location_area.setText(bundle.getString("area"));
			location_street.setText(bundle.getString("street"));
			// Missing keys read as 0, so a bundle without tag acts as plain pick mode, and storeId
			// and salemanId stay 0.
			tag = bundle.getInt("tag");
			storeId = bundle.getInt("storeId");
			salemanId = bundle.getInt("salemanId");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.location_sure:
			// Only the street is required; a blank province, city or area is sent or returned as
			// an empty string.
			if (text(location_street).length() == 0) {
				CommonUtils.showToast(this, "地址不能为空");
			} else if (tag == 1) {
				setDialog2();
				updateAddress();
			} else {
				back();
			}
			break;
		}
	}

	/**
	 * Trimmed, so a street of only spaces counts as empty.
	 */
	private String text(EditText edit) {
		return edit.getText().toString().trim();
	}

	/**
	 * Saves the store's new address; the reply comes back on handler with what 1.
	 */
	private void updateAddress() {
		JSONObject json = new JSONObject();
		try {
			json.put("storeId", storeId);
			json.put("salemanId", salemanId);
			json.put("province", text(location_province));
			json.put("city", text(location_city));
			json.put("area", text(location_area));
			json.put("street", text(location_street));
			// dia must already be set by setDialog2, as onClick does, so the handler can close it
			// when the reply comes.
			netutils.getInstance().postToDialog(HttpUrlConstant.UPDATEADDRESS, json, handler, 1, dia, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the fields again when returning, so in tag 1 mode the caller gets exactly what was
	 * just saved.
	 */
	private void back() {
		Intent intent = new Intent();
		intent.putExtra("province", text(location_province));
		intent.putExtra("city", text(location_city));
		intent.putExtra("area", text(location_area));
		intent.putExtra("street", text(location_street));
		setResult(RESULT_OK, intent);
		finish();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dia != null) {
				dia.dismiss();
			}
			switch (msg.what) {
			case 1:
				try {
					JSONObject json = new JSONObject((String) msg.obj);
					// The server message is shown for both outcomes. On any result other than 1
					// the screen stays open, so the user can edit and retry.
					CommonUtils.showToast(getApplicationContext(), json.getString("message"));
					if (json.getInt("result") == 1) {
						back();
					}
				} catch (JSONException e) {
					// An unparseable reply also leaves the screen open with the typed values.
					CommonUtils.showToast(getApplicationContext(), "前方拥挤，请稍后再试.");
				}
				break;
			case -1:
				CommonUtils.showToast(getApplicationContext(), (String) msg.obj);
				break;
			}
		}
	};

	/**
	 * Builds a new dialog on each call, sets it to the full display width, centres it and shows it
	 * at once.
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
		// Closes a dialog still showing if the screen ends while the save is running.
		if (dia != null) {
			dia.dismiss();
		}
	}
}
