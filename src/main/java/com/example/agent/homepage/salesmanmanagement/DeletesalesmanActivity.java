/*
 * Shows one partner's details from the launching Intent's extras and lets the user either edit and
 * save them or start removing the partner. onCreate reads the agent's phone and region id from
 * SharedPreferences, then fills the fields from the extras. onClick drives the rest: the title
 * toggle switches between a read-only remove mode and an edit mode. The main button either
 * validates and posts an update, or opens a dialog that leads to ChoiceSaleActivity for a
 * receiving partner. A RESULT_OK from that screen, or a successful update reply on handler, closes
 * this screen with result -1, and onTextChanged keeps the ratio text in a valid form while typing.
 */
package com.example.agent.homepage.salesmanmanagement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.percent.PercentLinearLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeletesalesmanActivity extends MyBaseActivity implements TextWatcher{
	
	private PercentLinearLayout num_layout;
	private EditText edt_name;
	private EditText edt_phone;
	private EditText edt_sign;
	private EditText edt_bili;
	private TextView edt_num;
	private Button button;
	/**
	 * Partner id from the "SalamanId" extra; sent as salemanId in the update request, to
	 * SaleMerActivity and, as a String, to ChoiceSaleActivity.
	 */
	private int SalamanId;
	
	private int regionId;
	private int signCount;
	private String phone;
	private double proportion;
	private String card;
	private String name;
	private String AgentsPhone;
	private TextView text1;
	private TextView text2;
	/**
	 * Parity picks the mode: odd (starting at 1) is remove mode, even is edit mode; each tap on
	 * title_name2 adds one.
	 */
	int toggleCount = 1;
	public DeletesalesmanActivity co;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deletesalesman_main);
		
		// findid and titleView must run before the fields are filled below and before any click,
		// since both assign the view fields used here and in onClick.
		findid();
		method();
		titleView();
		co = DeletesalesmanActivity.this;
		
		// Falls back to "" when no agent phone is stored, and regionId below falls back to 0.
		SharedPreferences sp = getSharedPreferences("login", MODE_PRIVATE);
		AgentsPhone = sp.getString("AgentsPhone", "");
		
		SharedPreferences sharedPreferences = getSharedPreferences("address", MODE_PRIVATE);
		regionId = sharedPreferences.getInt("regionId", 0);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle!=null) {
			name= bundle.getString("name");
			phone= bundle.getString("phone");
			card= bundle.getString("card");
			proportion = bundle.getDouble("proportion");
			SalamanId = bundle.getInt("SalamanId");
			signCount = bundle.getInt("signCount");
		}
		edt_name.setText(name);
		edt_phone.setText(phone);
		edt_sign.setText(card);
		// The extra holds a fraction and the field shows a percent, e.g. 0.5 is shown as "50.0".
		edt_bili.setText(""+proportion*100);
		edt_num.setText(""+signCount);
	}

	private void findid() {
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_sign = (EditText) findViewById(R.id.edt_sign);
		edt_bili = (EditText) findViewById(R.id.edt_bili);
		edt_num = (TextView) findViewById(R.id.edt_num);
		button = (Button) findViewById(R.id.button);
		edt_bili.addTextChangedListener(this);
		num_layout = (PercentLinearLayout) findViewById(R.id.num_layout);
	}

	private void method() {
		
	}

	public void onClick(View v) {
		// Dispatches on the clicked view's id.
		switch (v.getId()) {
		case R.id.num_layout:
			Intent intent = new Intent(getApplicationContext(), SaleMerActivity.class);
			intent.putExtra("salemanId", SalamanId);
			startActivity(intent);
			break;
		case R.id.image_back:
			finish();
			break;
		case R.id.title_name2:
			toggleCount++;
			// Even count is edit mode: name and ratio become editable while phone and id card stay
			// locked.
			if (toggleCount%2==0) {
				text1.setText("编辑合伙人");
				edt_name.setEnabled(true);
				edt_phone.setEnabled(false);
				edt_sign.setEnabled(false);
				edt_bili.setEnabled(true);
				button.setText("完成");
				text2.setText("取消");
			} else if (toggleCount%2==1) {
				text2.setText("编辑");
				text1.setText("移除合伙人");
				edt_name.setEnabled(false);
				edt_phone.setEnabled(false);
				edt_sign.setEnabled(false);
				edt_bili.setEnabled(false);
				button.setText("移除");
			}
			break;
		case R.id.button:
			// The path is chosen by the button's label, not by toggleCount, so any label other
			// than the remove label means save edits.
			if (!"移除".equals(button.getText().toString())) {
				sale_name = edt_name.getText().toString().trim();
				sale_phone = edt_phone.getText().toString().trim();
				sale_ids = edt_sign.getText().toString().trim();
				sale_fenrun = edt_bili.getText().toString().trim();
				// An empty ratio becomes 0 here but is still rejected below by the length check.
				double num2 = sale_fenrun.length() == 0 ? 0 : Double.parseDouble(sale_fenrun);
				if (sale_name.length()==0) {
					Toast.makeText(this, "请填写姓名", Toast.LENGTH_LONG).show();
				} else if (!checkPhone(sale_phone)) {
					Toast.makeText(this, "请正确填写手机号", Toast.LENGTH_LONG).show();
				} else if (sale_ids.length()==15 || sale_ids.length()==18) {
					if (sale_fenrun.length() == 0 ||
							num2 > 100) {
						Toast.makeText(this, "请正确填写分润比例,必须小于等于100%", Toast.LENGTH_LONG).show();
					} else {
						if (!CommonUtils.containsEmoji(sale_name)) {
							getUpdateSalemanData();
						} else {
							CommonUtils.showToast(getApplicationContext(), "合伙人名字中不能包含特殊字符");
						}
					}
				} else {
					Toast.makeText(this, "请正确填写身份证号", Toast.LENGTH_LONG).show();
				}
			} else {
				// Blocks removal when the partner's phone equals the logged-in agent's stored
				// phone.
				if (phone.equals(AgentsPhone)) {
					Toast.makeText(this, "该合伙人为代理商本人，不能删除！", Toast.LENGTH_LONG).show();
				} else {
					showbuider(""+SalamanId);
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Matches exactly 11 digits starting with 1, e.g. "13812345678" passes and the 10-digit
	 * "1381234567" fails.
	 */
	public static boolean checkPhone(String phone) {
		Pattern pattern = Pattern
				.compile("^((1[0-9][0-9]))\\d{8}$");
		Matcher matcher = pattern.matcher(phone);
		if (matcher.matches()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Code -1 shows msg.obj as a toast. Code 1 parses the update reply: result 1 sets RESULT_OK
	 * (-1) and finishes, the server message is toasted either way, and a parse failure returns
	 * silently.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				String obj = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), obj);
				break;

			case 1:
				String str= (String) msg.obj;
				if(str != null){
					try {
						JSONObject object = new JSONObject(str);
						int result = object.getInt("result");
						String message = object.getString("message");
						if(result == 1){
							setResult(-1);
							finish();
						}
						Toast.makeText(DeletesalesmanActivity.this, message, Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						return;
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	private String sale_name;
	private String sale_phone;
	private String sale_ids;
	private String sale_fenrun;
	/**
	 * Uses the sale_* fields set by onClick just before this call, and turns the percent back into
	 * a fraction, e.g. "35" is sent as 0.35 under "radio".
	 */
	private void getUpdateSalemanData() {
		JSONObject object = new JSONObject();
		try {
			object.put("salemanId", SalamanId);
			double proportion = Double.valueOf(sale_fenrun);
			object.put("salemanName", sale_name);
			object.put("salePhone", sale_phone);
			object.put("cardNo", sale_ids);
			object.put("radio", proportion/100f);
			object.put("agentRegionId", regionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The 1 passed here is the code that handleMessage's case 1 parses.
		netutils.getInstance().postToServer(HttpUrlConstant.UPDATESALEMAN_DATA, object, handler, 1);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// Keeps the ratio text valid: at most two decimals, a lone "." becomes "0.", and a leading
		// zero must be followed by a dot. setText re-enters this method, which settles once the
		// rewritten text passes every check, e.g. "05" is reset to "0" and the second pass leaves
		// it as is.
		sale_fenrun = edt_bili.getText().toString();
		if(sale_fenrun.toString().contains(".")){
			// Digits after the dot are length-1-indexOf: "12.345" gives 6-1-2=3, so it is cut to
			// substring(0,5), "12.34".
			if (sale_fenrun.length() -1 - sale_fenrun.toString().indexOf(".") > 2) {
				sale_fenrun = (String) sale_fenrun.subSequence(0, sale_fenrun.toString().indexOf(".")+3);
				edt_bili.setText(sale_fenrun);
				edt_bili.setSelection(sale_fenrun.length());
			}
		}
		if(sale_fenrun.toString().trim().substring(0).equals(".")){
			sale_fenrun = "0" + sale_fenrun;
			edt_bili.setText(sale_fenrun);
			edt_bili.setSelection(2);
		}
		
		// "0.5" is kept because its second character is the dot, while "07" is cut back to "0".
		if(sale_fenrun.toString().startsWith("0")
				&&sale_fenrun.toString().trim().length()>1){
			if(!sale_fenrun.toString().substring(1, 2).equals(".")){
				edt_bili.setText(sale_fenrun.subSequence(0, 1));
				edt_bili.setSelection(1);
				return;
			}
		}
	
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	
	/**
	 * The positive button opens ChoiceSaleActivity with request code 1, which onActivityResult
	 * checks.
	 */
	private void showbuider(final String salemanId) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择迁移合伙人");
		builder.setMessage("1.删除合伙人需把其签署商铺转移给其他合伙人才能删除；\n"+
				"2.合伙人一旦删除，不能再恢复，商户一旦迁移，不可再恢复；\n" + "3.如果确认删除，请选择需要迁移给的合伙人；");
		//设置对话框的按钮
		builder.setPositiveButton("选择合伙人", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(), ChoiceSaleActivity.class);
				intent.putExtra("salemanId", salemanId);
				startActivityForResult(intent, 1);
			}
		});
		builder.setNegativeButton("取消操作", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				builder.create().dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		// getButton is only called after show, since the dialog's buttons exist only once it is
		// shown.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLUE);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
	}
	
	private void titleView(){
		View view = findViewById(R.id.title_layout);
		text1 = (TextView) view.findViewById(R.id.title_name);
		text2 = (TextView) view.findViewById(R.id.title_name2);
		text1.setText("移除合伙人");
		text2.setText("编辑");
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// ChoiceSaleActivity returns RESULT_OK after a successful delete, and that result is
    	// passed on as -1 so this screen's caller sees it too.
    	if (resultCode == RESULT_OK && requestCode==1) {
    		setResult(-1);
			finish();
		}
    }
    
}
