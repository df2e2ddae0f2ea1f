/*
 * Collects a non-empty rejection reason and posts it together with the product, region and store
 * ids read from the "remark" bundle. A loading dialog is shown while the post runs. The handler
 * closes it on every reply and shows the server message, and it finishes with RESULT_OK only when
 * result is 1, leaving the screen open otherwise.
 */
package com.example.salesman.waitDo;

import android.app.Dialog;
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
 * The reason for rejecting a product. It submits the audit with status 3 (未通过) and the reason
 * as backup, which the detail shows as the refusal reason, and returns RESULT_OK on success.
 */
public class ShopNoActivity extends MyBaseActivity {
	private TextView text1, text2;
	private EditText shop_no_reason;
	private Dialog dia;
	private int productId;
	private int agRegionId;
	private String storeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_no);
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("拒绝原因");
		text2.setVisibility(View.GONE);
		shop_no_reason = (EditText) findViewById(R.id.shop_no_reason);
		// The "remark" extra is required: without it bundle is null and the next line throws
		// NullPointerException.
		Bundle bundle = getIntent().getBundleExtra("remark");
		productId = bundle.getInt("productId");
		agRegionId = bundle.getInt("agRegionId");
		// storeId is read and sent as a string, while the other two ids are ints.
		storeId = bundle.getString("storeId");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.shop_no_sure:
			String reason = shop_no_reason.getText().toString().trim();
			// Trimmed first, so a reason made only of spaces is refused.
			if (reason.length() == 0) {
				CommonUtils.showToast(this, "请输入拒绝原因");
			} else {
				setDialog2();
				// The dialog comes first because refuse passes the current dia to postToDialog.
				refuse(reason);
			}
			break;
		}
	}

	private void refuse(String reason) {
		JSONObject json = new JSONObject();
		try {
			json.put("productId", productId);
			json.put("status", 3);
			json.put("backup", reason);
			json.put("agRegionId", agRegionId);
			json.put("storeId", storeId);
			netutils.getInstance().postToDialog(HttpUrlConstant.SALESHOPSHEN, json, handler, 1, dia, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
					CommonUtils.showToast(getApplicationContext(), json.getString("message"));
					// RESULT_OK is set only here; leaving by the back button or after any failure
					// keeps the default RESULT_CANCELED.
					if (json.getInt("result") == 1) {
						setResult(RESULT_OK);
						finish();
					}
				} catch (JSONException e) {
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
		// Closes a dialog still showing if the screen ends while the request is running.
		if (dia != null) {
			dia.dismiss();
		}
	}
}
