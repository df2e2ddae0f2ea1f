/*
 * Lets the user pick a start and end date, then saves or returns that range according to the
 * static mode in datedetail. onCreate binds the views and routes every clickable view to the one
 * onClick handler. It then fills both date views from the launching intent's extras and, for some
 * modes, writes that incoming range to a SharedPreferences file right away. Tapping a date view
 * opens a DatePickerDialog whose callback writes a zero-padded year-month-day string back into
 * that view. Submit and confirm store the current text in a mode-specific file or result intent
 * and close the screen, while cancel clears the range in the "time" file.
 */
package com.example.agent.homepage.gainssystem;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.salesman.merchant.SalesmanMerchantActivity;
import com.example.util.CommonUtils;
import com.example.util.DateUtil;

import java.util.Calendar;

public class DateDetailActivity extends MyBaseActivity implements
		OnClickListener {
	private TextView tv_start_date, tv_end_date;
	private LinearLayout linearLayout;
	private Button btn_ok;
	private Button btn_no;
	private Editor edt;

	/**
	 * Selects how both onCreate and onClick behave. Because it is static, one value is shared by
	 * every instance and stays set after this screen closes.
	 */
	public static int datedetail = 0;
	private Button btn;

	private TextView text1, text2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_date_detail);
		findid();
		titleView();
		// 添加监听器
		method();
		// 获取intent里面的bundle 对象
		Bundle bundle = getIntent().getExtras();
		// getExtras returns null when the intent has no extras, so the launching screen must
		// supply them. A missing key gives a null string, which the view shows as empty text.
		String startDate = bundle.getString("start_date");
		String endDate = bundle.getString("end_date");
		// 把日期传给编辑框
		tv_start_date.setText(startDate);
		tv_end_date.setText(endDate);

		GainssystemActivity.skip = 1;

		String startDate2 = tv_start_date.getText().toString();
		String endDate2 = tv_end_date.getText().toString();

		// Stores the incoming range before any edit, under the start_date and end_date keys. Modes
		// 1 and 10 write to "login", mode 2 to "loginSaleman" and mode 3 to "guideTime". Modes 3
		// and 10 also show the confirm layout and hide the submit button, and modes 4, 5, 7 and 8
		// change nothing here.
		if (datedetail == 1) {
			edt = getSharedPreferences("login", MODE_PRIVATE).edit();
			edt.putString("start_date", startDate2);
			edt.putString("end_date", endDate2);
			edt.commit();
		} else if (datedetail == 2) {
			edt = getSharedPreferences("loginSaleman", MODE_PRIVATE).edit();
			edt.putString("start_date", startDate2);
			edt.putString("end_date", endDate2);
			edt.commit();
		} else if (datedetail == 3) {
			linearLayout.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			edt = getSharedPreferences("guideTime", MODE_PRIVATE).edit();
			edt.putString("start_date", startDate2);
			edt.putString("end_date", endDate2);
			edt.commit();
		} else if (datedetail == 4) {

		} else if (datedetail == 5) {

		} else if (datedetail == 7) {

		} else if (datedetail == 8) {

		} else if (datedetail == 10) {
			linearLayout.setVisibility(View.VISIBLE);
			btn.setVisibility(View.GONE);
			edt = getSharedPreferences("login", MODE_PRIVATE).edit();
			edt.putString("start_date", startDate2);
			edt.putString("end_date", endDate2);
			edt.commit();
		} else {
			// Any unlisted mode shows the confirm layout but leaves the submit button visible, and
			// hides the second title view prepared by titleView.
			linearLayout.setVisibility(View.VISIBLE);
			text2.setVisibility(View.GONE);
		}

	}

	/**
	 * The field names cross over the layout ids: btn_ok holds R.id.button_ok (confirm) and btn
	 * holds R.id.btn_ok (submit). onClick dispatches on the ids, not the fields.
	 */
	private void findid() {
		tv_start_date = (TextView) findViewById(R.id.tv_start_date);
		tv_end_date = (TextView) findViewById(R.id.tv_end_date);
		linearLayout = (LinearLayout) findViewById(R.id.lin);
		btn_ok = (Button) findViewById(R.id.button_ok);
		btn = (Button) findViewById(R.id.btn_ok);
		btn_no = (Button) findViewById(R.id.button_clock);
	}

	/** 监听器的使用方法 */
	private void method() {
		tv_start_date.setOnClickListener(this);
		tv_end_date.setOnClickListener(this);
		btn_no.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both dates are read as text on each click, so every branch uses whatever the views show
		// at that moment, including earlier picker results.
		String startDate = tv_start_date.getText().toString();
		String endDate = tv_end_date.getText().toString();
		/** 点击取消按钮、直接绑定时间段 */
		SharedPreferences sharePreferences = getSharedPreferences("time",
				Context.MODE_PRIVATE);
		switch (v.getId()) {
		case R.id.btn_ok: // 提交
			// Submit goes on only when DateUtil.getDaySub returns a value above zero for the two
			// strings. Otherwise a toast appears and the early return keeps the screen open. Mode
			// 10 and unlisted modes pass the check but write nothing and set no result before
			// finish.
			long time = DateUtil.getDaySub(startDate, endDate);
			if (time > 0) {
				if (datedetail == 1) {
					edt = getSharedPreferences("login", MODE_PRIVATE).edit();
					edt.putString("start_date", startDate);
					edt.putString("end_date", endDate);
					edt.commit();
					setResult(RESULT_OK);
				} else if (datedetail == 2) {
					// Mode 2 writes to "timeSaleman" here, which is not the "loginSaleman" file
					// that onCreate fills.
					edt = getSharedPreferences("timeSaleman", MODE_PRIVATE)
							.edit();
					edt.putString("start_date", startDate);
					edt.putString("end_date", endDate);
					edt.commit();
					setResult(RESULT_OK);

				} else if (datedetail == 3) {
					// Mode 3 stores under startTime and endTime here, while onCreate wrote
					// start_date and end_date into the same file.
					edt = getSharedPreferences("guideTime", MODE_PRIVATE)
							.edit();
					edt.putString("startTime", startDate);
					edt.putString("endTime", endDate);
					edt.commit();
					setResult(RESULT_OK);
				} else if (datedetail == 4) {
					edt = getSharedPreferences("time", MODE_PRIVATE).edit();
					edt.putString("start_date", startDate);
					edt.putString("end_date", endDate);
					edt.commit();
					setResult(RESULT_OK);
				} else if (datedetail == 5) {
					edt = getSharedPreferences("Sale_time", MODE_PRIVATE)
							.edit();
					edt.putString("start_date", startDate);
					edt.putString("end_date", endDate);
					edt.commit();
					setResult(RESULT_OK);
				} else if (datedetail == 7) {
					edt = getSharedPreferences("time", MODE_PRIVATE).edit();
					edt.putString("start_date", startDate);
					edt.putString("end_date", endDate);
					edt.commit();
					// The result intent names SalesmanMerchantActivity as its component, but
					// setResult only hands it back to the caller and does not start it.
					Intent intent = new Intent(DateDetailActivity.this,
							SalesmanMerchantActivity.class);
					setResult(RESULT_OK, intent);
				} else if (datedetail == 8) {
					// Mode 8 stores nothing and returns the dates to the caller as start_date and
					// end_date extras.
					Intent result = new Intent();
					result.putExtra("start_date", startDate);
					result.putExtra("end_date", endDate);
					setResult(RESULT_OK, result);

				}
			} else {
				CommonUtils.showToast(getApplicationContext(), "结束时间不能小于开始时间");
				return;
			}

			finish();
			break;
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_start_date:
			// 开始日期
			Calendar calendar = Calendar.getInstance();
			new DatePickerDialog(DateDetailActivity.this,
					new OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int dayOfMonth) {
							// DatePickerDialog months are zero-based, so one is added, then a
							// leading zero pads single digits. For example, month 2 and day 5
							// become "03" and "05". The dialog opens on today's date from
							// Calendar.
							String str1 = String.valueOf(month + 1);
							String str2 = String.valueOf(dayOfMonth);
							if (str2.length() == 1) {
								str2 = "0" + str2;
							}
							if (str1.length() == 1) {
								str1 = "0" + str1;
							}
							String time = year + "-" + str1 + "-" + str2;
							tv_start_date.setText(time);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.tv_end_date:
			// 结束日期
			Calendar calendar3 = Calendar.getInstance();
			new DatePickerDialog(DateDetailActivity.this,
					new OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int month, int dayOfMonth) {
							// Formats the date the same way as the start picker but writes to the
							// end view. Date order is checked only when submitting.
							String str1 = String.valueOf(month + 1);
							String str2 = String.valueOf(dayOfMonth);
							if (str2.length() == 1) {
								str2 = "0" + str2;
							}
							if (str1.length() == 1) {
								str1 = "0" + str1;
							}
							String time = year + "-" + str1 + "-" + str2;
							tv_end_date.setText(time);
						}
					}, calendar3.get(Calendar.YEAR),
					calendar3.get(Calendar.MONTH),
					calendar3.get(Calendar.DAY_OF_MONTH)).show();
			break;
		// Confirm saves without the date-order check and only acts in modes 1, 10 and 3. It closes
		// the screen in every mode.
		case R.id.button_ok: // 指导考察   确定按钮
			// Mode 10 shares the "login" file with mode 1.
			if (datedetail == 1 || datedetail == 10) {
				edt = getSharedPreferences("login", MODE_PRIVATE)
						.edit();
				edt.putString("start_date", startDate);
				edt.putString("end_date", endDate);
				edt.commit();
				setResult(RESULT_OK);
			} else if (datedetail == 3) {
				edt = getSharedPreferences("guideTime", MODE_PRIVATE).edit();
				edt.putString("startTime", startDate);
				edt.putString("endTime", endDate);
				edt.commit();
				setResult(RESULT_OK);
			}
			finish();
			break;
		case R.id.button_clock: // 取消
			// Passing null to putString removes the key. Cancel therefore clears the range in the
			// "time" file, the file modes 4 and 7 write on submit, and sets no result.
			edt = sharePreferences.edit();
			edt.putString("start_date", null);
			edt.putString("end_date", null);
			edt.commit();
			finish();
			break;

		default:
			break;

		}
	}

	/**
	 * Must run before onCreate's mode branch, which may hide text2. text1 always shows the fixed
	 * title.
	 */
	private void titleView() {
		View title_layout = findViewById(R.id.title_layout);
		text1 = (TextView) title_layout.findViewById(R.id.title_name);
		text2 = (TextView) title_layout.findViewById(R.id.title_name2);
		text1.setText("选择日期");
	}

}
