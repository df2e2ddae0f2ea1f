/*
 * Hosts the salesman's four-tab screen, switching fragments in one container by hiding all of them
 * and then showing or adding the chosen one. On creation it reads the stored salesman id,
 * registers push tags built from that id and, unless the user once declined an optional update,
 * asks the server for version info. Every resume posts a request for the pending-task count, which
 * is shown as a badge on the sale button. Server replies arrive on one handler keyed by request
 * code: 1 for the count, 3 for the version check, -1 for failure. Static fields expose the
 * instance, the badge and the dot image to other classes.
 */
package com.example.salesman;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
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
import android.support.percent.PercentLinearLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.example.fubaagent.MyApplication;
import com.example.fubaagent.MyFragActivity;
import com.example.fubaagent.R;
import com.example.salesman.waitDo.WaitDoFragment;
import com.example.util.CommonUtils;
import com.example.util.ExampleUtil;
import com.example.util.HttpUrlConstant;
import com.example.util.MyReceiver;
import com.jauker.widget.BadgeView;
import com.view.loading.netutils;

import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesmanActivity extends MyFragActivity implements View.OnClickListener {
	/**
	 * Set in onCreate so other classes can reach the current instance.
	 */
	public static SalesmanActivity context;
	private MessageReceiver mMessageReceiver;
	private SalesmanHomepageFragment homepageFragment;
	private WaitDoFragment waitdoFragment;
	private SaleAccountFragment saleAccountFragment;
	private SalesmanmyFragment myFragment;
	private PercentLinearLayout ll_home, ll_system, ll_wait, ll_my;
	private ImageButton ib_home, ib_system, ib_wait, ib_my;
	private TextView text_home, text_system, text_wait, text_my;
	public static ImageView iv_dian;
	private LinearLayout dian;
	private FragmentTransaction transaction;
	private FragmentManager manager;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private int SalamanId;
	/**
	 * Written to the "jupsh" preferences by setJupsh during onCreate.
	 */
	private String tag = "2";
	/**
	 * True between onResume and onPause.
	 */
	public static boolean isForeground = false;
	private static final String TAG = "JPush";
	private String[] appDesc;
	private String updateUrl;
	/**
	 * Set from the version reply: 0 is an optional update with a cancel button, 1 shows a dialog
	 * with confirm only, and 2 is stored when the reply has no description lines or its result is
	 * not 1.
	 */
	public static int forceFlag;
	private String isNewVersion;
	private int versionId;
	/**
	 * Message codes for mHandler; only MSG_SET_TAGS triggers work, used for delayed tag retries.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	private int count;
	private Button button_sale;
	/**
	 * Static so other classes can update the count shown on the sale button.
	 */
	public static BadgeView badgeView;
	boolean isExit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salesman_main);
		initView();
		MyApplication.getInstance().addActivity(this);
		context = SalesmanActivity.this;
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		// Picks up fragments the manager already holds; any that are still null are created lazily
		// by selectTab.
		homepageFragment = (SalesmanHomepageFragment) manager
				.findFragmentById(R.id.fragment1);
		waitdoFragment = (WaitDoFragment) manager
				.findFragmentById(R.id.fragment2);
		saleAccountFragment = (SaleAccountFragment) manager
				.findFragmentById(R.id.fragment3);
		myFragment = (SalesmanmyFragment) manager
				.findFragmentById(R.id.fragment4);
		// Must run after the lookups above so that an existing home fragment is shown rather than
		// added a second time.
		selectTab(0);
		
		SharedPreferences sp = getSharedPreferences("loginSaleman",
				MODE_PRIVATE);
		// Defaults to 0 when nothing is stored; it must be read before setTag, because every tag
		// embeds this id.
		SalamanId = sp.getInt("SalamanId", 0);
		SharedPreferences checkcode = getSharedPreferences("CheckCode",
				MODE_PRIVATE);
		SharedPreferences.Editor editor2 = checkcode.edit();
		editor2.putInt("CheckCodes", 2);
		editor2.commit();
		setTag();
		setJupsh();
		SharedPreferences versionSP = getSharedPreferences("version",MODE_PRIVATE);
		// versionId becomes 1 only when the user presses cancel on an optional update dialog, and
		// after that every later start skips the version check.
		versionId = versionSP.getInt("versionId", 0);
		if(versionId == 0)
		{
			//检测版本升级	
			version();
		}
		setListener();
	}

	private void setListener() {
		ll_home.setOnClickListener(this);
		ll_system.setOnClickListener(this);
		ll_wait.setOnClickListener(this);
		ll_my.setOnClickListener(this);
	}

	private void initView() {
		ll_home = (PercentLinearLayout) findViewById(R.id.id_home);
		ll_system = (PercentLinearLayout) findViewById(R.id.id_system);
		ll_wait = (PercentLinearLayout) findViewById(R.id.id_wait);
		ll_my = (PercentLinearLayout) findViewById(R.id.id_my);
		ib_home = (ImageButton) findViewById(R.id.img_home);
		ib_system = (ImageButton) findViewById(R.id.img_system);
		ib_wait = (ImageButton) findViewById(R.id.img_wait);
		ib_my = (ImageButton) findViewById(R.id.img_my);
		text_home = (TextView) findViewById(R.id.text_home);
		text_system = (TextView) findViewById(R.id.text_system);
		text_wait = (TextView) findViewById(R.id.text_wait);
		text_my = (TextView) findViewById(R.id.text_my);
		iv_dian = (ImageView) findViewById(R.id.iv_dian);
		button_sale = (Button) findViewById(R.id.button_sale);
		badgeView = new BadgeView(this);
		badgeView.setTargetView(button_sale);
		badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
		badgeView.setGravity(Gravity.CENTER);
	}

	private void setJupsh() {
		SharedPreferences sp = getSharedPreferences("jupsh", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("jupshTag", tag);
		editor.commit();
	}

	private void selectTab(int i) {
		// Each call opens a fresh transaction, since a committed transaction cannot be committed
		// again; an index outside 0–3 commits nothing, so the hides do not take effect.
		transaction = manager.beginTransaction();
		hideFragments(transaction);
		switch (i) {
		// 首页
		case 0:
			ib_home.setImageResource(R.mipmap.a14);
			text_home.setTextColor(getResources().getColor(
					R.color.agent_tab_text_yes));
			// 当前fragment为空，创建一个，并通过add方法添加transaction中
			if (homepageFragment == null) {
				homepageFragment = new SalesmanHomepageFragment();
				// Keeping the new instance in the field makes later selections of this tab show it
				// instead of adding another copy.
				transaction.add(R.id.id_content, homepageFragment).commit();
			}
			// 不为空，直接显示
			else {
				transaction.show(homepageFragment).commit();
			}
			break;
		// 待办
		case 1:
			ib_system.setImageResource(R.mipmap.n20);
			text_system.setTextColor(getResources().getColor(
					R.color.agent_tab_text_yes));
			if (waitdoFragment == null) {
				waitdoFragment = new WaitDoFragment();
				transaction.add(R.id.id_content, waitdoFragment).commit();
			} else {
				transaction.show(waitdoFragment).commit();
			}
			break;
		// 账户
		case 2:
			ib_wait.setImageResource(R.mipmap.zhgl2);
			text_wait.setTextColor(getResources().getColor(
					R.color.agent_tab_text_yes));
			if (saleAccountFragment == null) {
				saleAccountFragment = new SaleAccountFragment();
				transaction.add(R.id.id_content, saleAccountFragment).commit();
			} else {
				transaction.show(saleAccountFragment).commit();
			}
			break;
		// 我的
		case 3:
			ib_my.setImageResource(R.mipmap.a20);
			text_my.setTextColor(getResources().getColor(
					R.color.agent_tab_text_yes));
			if (myFragment == null) {
				myFragment = new SalesmanmyFragment();
				transaction.add(R.id.id_content, myFragment).commit();
			} else {
				transaction.show(myFragment).commit();
			}
			break;

		}

	}

	private void hideFragments(FragmentTransaction transaction) {
		if (homepageFragment != null) {
			transaction.hide(homepageFragment);
		}
		if (waitdoFragment != null) {
			transaction.hide(waitdoFragment);
		}
		if (saleAccountFragment != null) {
			transaction.hide(saleAccountFragment);
		}
		if (myFragment != null) {
			transaction.hide(myFragment);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen instead of finishing, so this activity stays
		// alive in the task.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents carrying MESSAGE_RECEIVED_ACTION are read, and extras are appended only
			// when they are not empty.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
			}
		}
	}
	// 向JPush服务器设置标签
	private void setTag() {
		// Five tags of the form prefix plus salesman id; e.g. id 12 gives "C_CRB_S_12" through
		// "S_OSRB_S_12".
		String[] tagChild = new String[5];
		tagChild[0] = "C_CRB_S_"+String.valueOf(SalamanId);
		tagChild[1] = "S_CRB_P_"+String.valueOf(SalamanId);
		tagChild[2] = "S_CRB_NP_"+String.valueOf(SalamanId);
		tagChild[3] = "S_OSRB_P_"+String.valueOf(SalamanId);
		tagChild[4] = "S_OSRB_S_"+String.valueOf(SalamanId);

		// 检查 tag 的有效性
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String s : tagChild) {
			// If any tag fails validation the method returns before the JPush call, so either all
			// five tags are sent or none are.
			if (!ExampleUtil.isValidTagAndAlias(s)) {
				return;
			}
			tagSet.add(s);
		}

		// 调用 JPush API 设置 Tag
		JPushInterface.setTags(getApplicationContext(), 1,tagSet);

	}

	/**
	 * Only the setAliasAndTags call in mHandler registers this callback. On code 6002 with a
	 * connection it schedules MSG_SET_TAGS again with the same tags after 60 000 ms, which leads
	 * back here, so retries continue until another code arrives or the network is gone.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(
							MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

		}

	};

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				break;

			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				// Passes a null alias, so only the tags carried in msg.obj are resent.
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
	
	@Override
	public void onResume() {
		isForeground = true;
		// Requests the pending count on every resume, so the badge reflects work done while the
		// screen was hidden.
		setCount(SalamanId);
		super.onResume();
	}

	@Override
	public void onPause() {
		isForeground = false;
		// When MyReceiver has raised its flag, switches to tab 1 and clears the flag so the switch
		// happens once per raise.
		if(MyReceiver.isFlag){
			resetImgs();
			selectTab(1);
			MyReceiver.isFlag = false;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		tag = "0";
		super.onDestroy();
	}
	
	private void setCount(int salesmanId) {
		// Posts {"agSaleId": id}; the reply reaches handler with what 1.
		JSONObject params = new JSONObject();
		try {
			params.put("agSaleId", salesmanId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = HttpUrlConstant.SALWWAITCOUNT;
		netutils.getInstance().postToServer(url, params, handler, 1);
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
			// Failure path: obj holds a text that is shown as a toast.
			case -1:
				String fail = (String) msg.obj;
				CommonUtils.showToast(getApplicationContext(), fail);
				break;
			case 1:
				String data = (String) msg.obj;
				if(data!=null)
				{
					JSONObject json;
					try {
						json = new JSONObject(data);
						if(json.getString("data")!=null)
						{
							// A count of 3 sets the badge to 3; a count of 0 hides the badge
							// instead.
							count = json.getInt("data");
							if(count !=0){
								badgeView.setBadgeCount(count);
							}else {
								badgeView.setVisibility(View.GONE);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 3:
				String s3 = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(s3);
					// A missing or non-object "data" throws, and the empty catch leaves forceFlag
					// and the other fields unchanged.
					JSONObject jsonObject2 = jsonObject.getJSONObject("data");
					if(jsonObject2!=null)
					{
						int flag = jsonObject.getInt("result");
						if(flag==1)
						{
							JSONArray array = jsonObject2.getJSONArray("appDesc");
							// Without description lines no dialog is built, because versionDialog
							// reads appDesc to form its message.
							if(array.length()>0)
							{
								appDesc = new String[array.length()];
								for (int i = 0; i < array.length(); i++) {
									appDesc[i] = array.getString(i);
								}
								updateUrl = jsonObject2.getString("updateUrl");
								forceFlag = jsonObject2.getInt("forceFlag");
								isNewVersion = jsonObject2.getString("isNewVersion");
								// Only values 0 and 1 open the dialog; any other forceFlag is
								// stored without anything shown.
								if(forceFlag == 0 || forceFlag == 1)
								{
									//弹出对话框
									versionDialog(forceFlag);
									
								}
							}else {
								forceFlag  = 2;
							}
						}else {
							forceFlag  = 2;
						}
					}
					
				} catch (JSONException e) {
				}
				break;
			}
		}
	};
	/**
	 * 检测升级
	 */
	private void version() {
		
		// The URL is the VERSION constant, then the installed versionName, then "/6"; the reply
		// goes to handler with what 3.
		String url = HttpUrlConstant.VERSION+getVersionName()+"/6";
		netutils.getInstance().getFromServer(url, null,handler,3);
	}
	private void versionDialog(int flag) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("版本更新");

		String appDescMsg = "";
		// Prefixes every line with a newline; e.g. ["a","b"] becomes "\na\nb".
		for(int i = 0;i<appDesc.length;i++){
			appDescMsg=appDescMsg+"\n"+appDesc[i];
			Log.d("tag", "me"+appDescMsg);
		}              //这里补上弹出框的信息

		builder.setMessage(appDescMsg);

		// Confirm opens updateUrl with ACTION_VIEW for whatever app handles that link.
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() { //监听器，对话框的确定按钮
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//跳转到更新界面
				Uri uri = Uri.parse(updateUrl);
				Intent intent1 = new Intent(Intent.ACTION_VIEW,uri);
				startActivity(intent1);
			}
		}); 
		// Only the optional case gets a cancel button, and pressing it stores versionId 1, which
		// stops version() from running in later onCreate calls.
		if(flag==0)
		{
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences versionSP = getSharedPreferences("version",MODE_PRIVATE);
					SharedPreferences.Editor versionEd = versionSP.edit();
					versionEd.putInt("versionId", 1);
					versionEd.commit();
				}
			}); 
		}
		// Back and outside taps cannot dismiss the dialog, so the user must press one of its
		// buttons.
		builder.setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);       
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE); 
	}
	/**
	 * Reads versionName from this app's own package info, as used in the version URL.
	 */
	private String getVersionName() {
		PackageManager packageManager = this.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(this.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	@Override
	public void onClick(View v) {
		// Clears every tab's highlight first, so only the tab chosen below ends up highlighted.
		resetImgs();
		switch (v.getId()) {
		// id_home maps to tab 0, id_system to 1, id_wait to 2 and id_my to 3, matching the
		// fragment order in selectTab.
		case R.id.id_home:
			selectTab(0);
			break;
		case R.id.id_system:
			selectTab(1);
			break;
		case R.id.id_wait:
			selectTab(2);
			break;
		case R.id.id_my:
			selectTab(3);
			break;
		}
	}
	 private void resetImgs(){
         // Sets each icon and label to its unselected look; selectTab then highlights only the
         // chosen one.
         ib_home.setImageResource(R.mipmap.a15);
         ib_system.setImageResource(R.mipmap.n21);
         ib_wait.setImageResource(R.mipmap.zhgl);
         ib_my.setImageResource(R.mipmap.a21);
         text_home.setTextColor(getResources().getColor(R.color.agent_tab_text_no));
         text_system.setTextColor(getResources().getColor(R.color.agent_tab_text_no));
         text_wait.setTextColor(getResources().getColor(R.color.agent_tab_text_no));
         text_my.setTextColor(getResources().getColor(R.color.agent_tab_text_no));

 }
}
