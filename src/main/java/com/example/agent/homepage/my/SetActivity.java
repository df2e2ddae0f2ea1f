/*
 * Settings screen: it shows the cache size, opens the profile, about, agreement and saleman
 * pay-password pages, and runs the version check and logout. Network replies come back through the
 * shared handler, keyed by message what: 2 is the version reply from version(), 1 is the logout
 * reply from getOutLoginData(), and -1 carries an error string. Logout first saves the stored
 * phone number according to the login kind kept in the "CheckCode" prefs. It then shows the
 * loading dialog held in dia and posts to one of two endpoints. The reply resets the check flags
 * and returns to identity selection.
 */
package com.example.agent.homepage.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.fubaagent.login.SelectidentityActivity;
import com.example.fubaagent.login.UserAgreeActivity;
import com.example.salesman.SalePayPasswordActivity;
import com.example.util.CommonDialog;
import com.example.util.CommonUtils;
import com.example.util.DataCleanManager;
import com.example.util.HttpUrlConstant;
import com.view.loading.AVLoadingIndicatorView;
import com.view.loading.BallSpinFadeLoaderIndicator;
import com.view.loading.netutils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetActivity extends MyBaseActivity {
	private SetActivity context=null;
	private LinearLayout sale_pay;
	private String isNewVersion, updateUrl, phone;// 版本更新地址
	/**
	 * forceFlag is set only from the version reply. flag is the intent extra (0 when absent): 1
	 * keeps the pay-password row visible, and the value is forwarded to the profile editor.
	 */
	private int forceFlag, flag;// 0 版本非强制更新 1强制更新 2 不需要更新
	private String[] appDesc;// 版本更新描述
	private TextView text1, text2, text_phone, tv_size;
	/**
	 * Loading dialog built by setDialog2(); it is passed to netutils with the logout request and
	 * is dismissed on the error path or in onDestroy.
	 */
	private Dialog dia;
	private String AgentsPhone;
	public static int i;
	private LinearLayout getaddress;
	private SharedPreferences.Editor edt;
	/**
	 * Read from the intent only when flag is 1; otherwise it stays null, and the row that uses it
	 * is hidden.
	 */
	private String salemanPayPwd;

	/**
	 * Created with the activity on the main thread, so its messages run on the main looper and may
	 * touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Error path: closes the loading dialog and toasts the string carried in obj.
			case -1:
				if (dia != null) {
					dia.dismiss();
				}
				String str = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), str);
				break;
			// Logout reply; setResult(-1) is RESULT_OK. A result other than 1 finishes this
			// screen, but finish() does not return from the method, so the flags below are still
			// cleared and identity selection still opens.
			case 1:
				try {
					String str1 = (String) msg.obj;
					JSONObject json = new JSONObject(str1);
					int result = json.getInt("result");
					String message = json.getString("message");
					setResult(-1);
					if (result != 1) {
						finish();
					}
					SharedPreferences gsp = getSharedPreferences("CheckCode",
							Context.MODE_PRIVATE);	
					 edt = gsp.edit();
					int checkCode=gsp.getInt("CheckCodes", 0);
					// Both branches store 0, so CheckCodes ends at 0 whatever it held.
					// Salemanlogincheck is also cleared, and commit() writes synchronously before
					// the next screen starts.
					if (checkCode==2) {
						edt.putInt("CheckCodes",0);
					}else {
						edt.putInt("CheckCodes",0);
					}
					
					edt.putInt("Salemanlogincheck",0);
					edt.commit();

					Intent intent=new Intent(getApplicationContext(), SelectidentityActivity.class);
					intent.putExtra("exit", 1);
					startActivity(intent);
					Toast.makeText(getApplicationContext(), "成功退出",0).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				;
				break;
			// Version reply: data must be an object, since getJSONObject throws otherwise and the
			// catch below drops it silently. With result 1 and a non-empty appDesc, the notes, URL
			// and flags are stored. forceFlag 0 or 1 then opens versionDialog, and any other value
			// toasts that the app is already current. An empty appDesc or a result other than 1
			// only sets forceFlag to 2 and shows nothing.
			case 2:
				String str2 = (String) msg.obj;
				try {
					JSONObject json = new JSONObject(str2);
					JSONObject data = json.getJSONObject("data");
					if (data != null) {
						int result = json.getInt("result");
						if (result == 1) {
							JSONArray arr = data.getJSONArray("appDesc");
							if (arr.length() > 0) {
								appDesc = new String[arr.length()];
								for (int i = 0; i < arr.length(); i++) {
									appDesc[i] = arr.getString(i);
								}

								updateUrl = data.getString("updateUrl");
								forceFlag = data.getInt("forceFlag");
								isNewVersion = data.getString("isNewVersion");
								if (forceFlag == 0 || forceFlag == 1) {
									versionDialog(forceFlag);
								} else {
									CommonUtils
											.showToast(
													getApplicationContext(),
													"当前已是最新版本");
								}
							} else {
								forceFlag = 2;
							}

						} else {
							forceFlag = 2;
						}

					}
				} catch (JSONException e) {
				}

				break;
			}
		}

	};

	/**
	 * findid() must run before method(), which hides sale_pay, and before phone is read from
	 * text_phone's layout text. If the cache-size lookup throws, tv_size keeps its layout text.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_main);
		context=this;
		MyApplication.getInstance().addActivity(this);
		findid();
		titleView();
		 phone=text_phone.getText().toString();
		 method();
		try {
			String cacheSize = DataCleanManager.getTotalCacheSize(context);
			tv_size.setText(cacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findid() {
		tv_size = (TextView) findViewById(R.id.tv_size);
		text_phone = (TextView) findViewById(R.id.tv_phone);
		sale_pay=(LinearLayout) findViewById(R.id.sale_pay);
		
	}
	/**
	 * Only flag 1 keeps the pay-password row and reads salemanPayPwd from the intent.
	 */
	private void method() {
	    flag=getIntent().getIntExtra("flag", 0);
	    if (flag == 1) {
	    	salemanPayPwd=getIntent().getStringExtra("salemanPayPwd");
		}else {
			sale_pay.setVisibility(View.GONE);
		}
	}
	/**
	 * Dispatches taps by view id. The sale_pay row is visible only when flag is 1, the case in
	 * which salemanPayPwd was read. An empty password opens payDialog; otherwise
	 * SalePayPasswordActivity opens with flag "update".
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personinformation:
			Intent intent = new Intent(SetActivity.this,
					EditorinformationActivity.class);
			intent.putExtra("flag", flag);
			startActivity(intent);
			break;
		case R.id.aboutus:
			startActivity(new Intent(SetActivity.this, AboutFubaActivity.class));
			break;
	
		case R.id.xieyi:
			startActivity(new Intent(getApplicationContext(),
					UserAgreeActivity.class));
			break;
		case R.id.image_back:
			finish();
			break;
		case R.id.version:
			version();
			break;
		case R.id.quit:
			showbuider();
			break;

		case R.id.clear:
			clearCache();
			break;
		case R.id.sale_pay:
			if (salemanPayPwd.isEmpty()||salemanPayPwd.length()<=0) {
				payDialog(this);
			}else {
				Intent intentPay = new Intent(SetActivity.this,SalePayPasswordActivity.class);
				intentPay.putExtra("flag", "update");
				startActivity(intentPay);
			}
	        break;
		default:
			break;
		}
	}

	/**
	 * Posts an empty JSON body with the session, and the reply reaches handler as what 1. dia is
	 * passed along, so showbuider calls setDialog2() first.
	 */
	private void getOutLoginData(String urlLog) {
		String url1 = urlLog;
		JSONObject json = new JSONObject();
		netutils.getInstance().postToServerWithSession(url1, json, handler, 1,
				dia);
	}

	/**
	 * Builds and shows the centered loading spinner, widened to the display width through the
	 * window attributes; it replaces any earlier dia reference.
	 */
	@SuppressWarnings("deprecation")
	private void setDialog2() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.av_loading, null);
		dia = new Dialog(SetActivity.this, R.style.Theme_Light_Dia);
		AVLoadingIndicatorView avi = (AVLoadingIndicatorView) layout
				.findViewById(R.id.avi);
		avi.setIndicator(new BallSpinFadeLoaderIndicator());
		avi.setIndicatorColor(Color.parseColor("#eb5e5e"));
		dia.getWindow().setGravity(Gravity.CENTER);
		dia.setContentView(layout);
		Display d = getWindowManager().getDefaultDisplay();

		WindowManager.LayoutParams p = dia.getWindow().getAttributes();
		p.width = d.getWidth();
		dia.getWindow().setAttributes(p);
		dia.show();
	}

	/**
	 * Asks for confirmation, then clears all cache through DataCleanManager and re-reads the total
	 * so tv_size shows the new size. A failure in that lookup is only logged.
	 */
	private void clearCache() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否清空缓存");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DataCleanManager.clearAllCache(context);
						try {
							String cacheSize = DataCleanManager
									.getTotalCacheSize(context);
							tv_size.setText(cacheSize);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog dialog1 = builder.create();
						dialog1.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);//设置按钮字体颜色
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);//设置按钮字体颜色
	}

	/**
	 * Dismisses the loading dialog so its window is not left attached after the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dia != null) {
			dia.dismiss();
		}
	}

	/**
	 * Confirms logout and saves the phone for the current login kind into the "phone" prefs.
	 * CheckCodes 1 copies AgentsPhone from "login" to key "phone". CheckCodes 2 copies
	 * SalamanPhone from "loginSaleman" to key "Salamanphone". Any other value does that saleman
	 * copy only when SelectidentityActivity.i is 2, and then also clears Salemanlogincheck.
	 */
	private void showbuider() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("退出登录");
		builder.setMessage("是否退出登录");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sp1 = getSharedPreferences("login",
								Context.MODE_PRIVATE);
						// 创建editor对象
						SharedPreferences phone = getSharedPreferences(
								"phone", Context.MODE_PRIVATE);
						SharedPreferences.Editor edi = phone.edit();
						SharedPreferences sp2 = getSharedPreferences("loginSaleman",
								Context.MODE_PRIVATE);
						SharedPreferences gsp = getSharedPreferences("CheckCode",
								Context.MODE_PRIVATE);
						int checkCode=gsp.getInt("CheckCodes", 0);

						if (checkCode==1) {
							AgentsPhone = sp1
									.getString("AgentsPhone", "");
							edi.putString("phone", AgentsPhone);
							edi.commit();
						}else if (checkCode==2) {
							
							AgentsPhone=sp2.getString("SalamanPhone", "");
							edi.putString("Salamanphone", AgentsPhone);
							edi.commit();
						}else {
							if (SelectidentityActivity.i==2) {
								edt = gsp.edit();
								edt.putInt("Salemanlogincheck", 0);
						    	edt.commit();
								 AgentsPhone=sp2.getString("SalamanPhone", "");
								edi.putString("Salamanphone", AgentsPhone);
								edi.commit();
							}
							
						}
						
						// The dialog must exist before getOutLoginData passes dia on. CheckCodes 2
						// selects the saleman logout URL; any other value selects the other one.
						setDialog2();
						  if (checkCode==2) {
					            	getOutLoginData(HttpUrlConstant.SALEOUTLOGINSALE_DATA);
						    }else {
						    	getOutLoginData(HttpUrlConstant.OUTLOGINSALE_DATA);
					        }
						
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog dialog1 = builder.create();
						dialog1.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);//设置按钮字体颜色
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);//设置按钮字体颜色

	}

	/**
	 * Sets the shared title bar text and hides its second title.
	 */
	private void titleView() {
		View stateLayout = findViewById(R.id.title_layout);
		text1 = (TextView) stateLayout.findViewById(R.id.title_name);
		text2 = (TextView) stateLayout.findViewById(R.id.title_name2);
		text1.setText("设置");
		text2.setVisibility(View.GONE);
	}

	/**
	 * Shows the update notes with each line prefixed by a newline, so appDesc {"a","b"} gives
	 * "\na\nb". Confirm opens updateUrl through ACTION_VIEW. Only i == 0 adds a cancel button,
	 * which stores versionId=1 in the "version" prefs. With setCancelable(false), a forced update
	 * (i == 1) offers only confirm and ignores the back key.
	 */
	private void versionDialog(int i) {
		// 对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("版本更新");
		String cout = "";
		for (int j = 0; j < appDesc.length; j++) {
			cout = cout + "\n" + appDesc[j];
		}
		builder.setMessage(cout);
		builder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 确定版本更新的界面
						Uri uri = Uri.parse(updateUrl);
						// 指定浏览器打开该地址，这里的uri也可以是网络上的文件的地址
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
		if (i == 0) {
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							SharedPreferences preferences = getSharedPreferences(
									"version", MODE_PRIVATE);
							SharedPreferences.Editor edit = preferences.edit();
							edit.putInt("versionId", 1);
							edit.commit();
						}
					});
		}
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);//设置按钮字体颜色
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);//设置按钮字体颜色
	}

	/**
	 * Returns the installed versionName of this package, which version() puts into the check URL.
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Builds the URL as VERSION + versionName + "/6"; the reply reaches handler as what 2.
	 */
	private void version() {
		String url = HttpUrlConstant.VERSION + getVersionName() + "/6";
		netutils.getInstance().getFromServer(url, null, handler, 2);

	}
	/**
	 * Prompt shown when no pay password exists: cancel only closes it, while confirm closes it and
	 * opens SalePayPasswordActivity with flag "set".
	 */
	private void payDialog(final Context ctx) {
		View contentView = getLayoutInflater().inflate(R.layout.pay_pwd_set_view,null, false);
		final Dialog dialog = new CommonDialog(contentView, ctx).showDialog();
		
		contentView.findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        contentView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(ctx, SalePayPasswordActivity.class);
				intent.putExtra("flag", "set");
				startActivity(intent);				
			}
		});
    }
}
