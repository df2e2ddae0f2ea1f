/*
 * Splash screen that waits one second and then routes the user by the saved login state. With no
 * session it opens the identity chooser; with a saved agent or salesman session it replays the
 * stored credentials to the server, but only when a network is up. onCreate loads the credentials
 * and the state code from shared preferences, and onStart posts the delayed decision. The handler
 * receives the server reply and opens the agent or salesman home screen, or falls back to the
 * identity chooser. onStop cancels a pending decision, and onDestroy unregisters the SDK error
 * receiver that onCreate registered.
 */
package com.example.fubaagent.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.example.agent.agentPage.AgentActivity;
import com.example.fubaagent.MyBaseActivity;
import com.example.fubaagent.R;
import com.example.salesman.SalesmanActivity;
import com.example.util.CommonUtils;
import com.example.util.HttpUrlConstant;
import com.view.loading.netutils;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends MyBaseActivity {

	/**
	 * Saved login state: 0 means not logged in, 1 an agent session and 2 a salesman session; any
	 * other value is treated like 0.
	 */
	int CheckCodes;
	private SDKReceiver mReceiver;
	String Codes, phone, pass;
	String salemanPhone,salemanPwd;
	/**
	 * Carries the delayed routing Runnable; kept in a field so onStop can cancel it.
	 */
	private final Handler launchHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 隐藏通知栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luanch);
		SharedPreferences Checksp = LaunchActivity.this.getSharedPreferences(
				"CheckCode", MODE_PRIVATE);
		// Defaults to 0 when nothing was saved, so a fresh install goes straight to the identity
		// chooser.
		CheckCodes = Checksp.getInt("CheckCodes", 0);

		SharedPreferences spp = getSharedPreferences("version", MODE_PRIVATE);
		Editor K = spp.edit();
		// The stored version id is reset to 0 on every launch.
		K.putInt("versionId", 0);
		K.commit();

		SharedPreferences sp = LaunchActivity.this.getSharedPreferences(
				"login", MODE_PRIVATE);
		// Agent credentials default to empty strings when absent and are sent unchanged by
		// getLoginData.
		phone = sp.getString("AgentsPhone", "");
		Codes = sp.getString("Codes", "");
		pass = sp.getString("passWord", "");
		      
		SharedPreferences sp2 = LaunchActivity.this.getSharedPreferences("loginSaleman",MODE_PRIVATE);
		salemanPhone = sp2.getString("SalamanPhone", "");
		salemanPwd = sp2.getString("SalamanPwd", "");

		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("error_code");
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		// Registered before the task-root check, so onDestroy, which still runs after the early
		// finish, always has a receiver to unregister.
		registerReceiver(mReceiver, iFilter);

		// 不是任务栈根时直接结束
		if (!isTaskRoot()) {
			finish();
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(LaunchActivity.this);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs once, 1000 ms after the screen becomes visible; if the user leaves first, onStop
		// removes it and nothing is opened.
		launchHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (CheckCodes == 0) {// 没登录
					Intent intents = new Intent(getApplication(),
							SelectidentityActivity.class);
					startActivity(intents);
					finish();
				} else if (CheckCodes == 1) {// 用户已登录
					
					// Without mobile or wifi connectivity the stored session is not verified and
					// the user is sent to the identity chooser instead.
					if (checkNetworkInfo()) {
						getLoginData();
					}
					else{
						Intent intents = new Intent(getApplication(),
								SelectidentityActivity.class);
						startActivity(intents);
						finish();
					}
				}
				else if (CheckCodes == 2) {// 业务员已登录
					if (checkNetworkInfo()) {
						getSalemanRegionNew();
					}
					else{
						Intent intents = new Intent(getApplication(),
								SelectidentityActivity.class);
						startActivity(intents);
						finish();
					}
				
				} else {
					Intent intents = new Intent(getApplication(),
							SelectidentityActivity.class);
					startActivity(intents);
					finish();
				}
			}
		}, 1000);

	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(LaunchActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Passing null removes every pending callback and message on launchHandler, including the
		// delayed routing Runnable.
		launchHandler.removeCallbacksAndMessages(null);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String str = null;
			// The what values match the codes passed to postToServer: 1 is the agent login reply
			// and 2 the salesman reply, while -1 is handled as a failure.
			switch (msg.what) {
			case 1:
				try {
					str = (String) msg.obj;
					JSONObject js = new JSONObject(str);
					int result = js.getInt("result");
					// The value is read only so that a reply without "message" throws and takes
					// the catch path to the identity chooser.
					js.getString("message");
					// Only result 1 counts as success; any other value, e.g. 0, saves the phone
					// and falls back to the identity chooser.
					if (result == 1) {// true
						Intent intents = new Intent(getApplication(),
								AgentActivity.class);
						SelectidentityActivity.content = null;
						startActivity(intents);
						finish();
					} else {// false
						// Saves the agent phone under key "phone" in the "phone" preferences file
						// before falling back.
						SharedPreferences agentsp = LaunchActivity.this.getSharedPreferences("phone", MODE_PRIVATE);
						Editor K = agentsp.edit();
						K.putString("phone", phone);
						K.commit();
						
						Intent intents = new Intent(getApplication(),
						SelectidentityActivity.class);
						startActivity(intents);
						finish();
					}
				} catch (JSONException e) {
					Intent intents = new Intent(getApplication(),
							SelectidentityActivity.class);
					startActivity(intents);
					finish();
				}

				break;
           case 2:// 业务员已登录
           try {
	              str = (String) msg.obj;
	              JSONObject js = new JSONObject(str);
	              int result = js.getInt("result");
	              js.getString("message");
	              if (result == 1) {// true
	            	    Intent intents = new Intent(getApplication(),SalesmanActivity.class);
						SelectidentityActivity.content = null;
						startActivity(intents);
						finish();
	              }
	              else{
	          		SharedPreferences sp = getSharedPreferences("phone", MODE_PRIVATE);
	    		    Editor K = sp.edit();
	    		    // The salesman phone goes into the same "phone" file as the agent case, but
	    		    // under a different key, "Salamanphone".
	    		    K.putString("Salamanphone", salemanPhone);
	    		    K.commit();

					Intent intentss = new Intent(getApplication(),SelectidentityActivity.class);
		            startActivity(intentss);
		             finish();        	  
	              }
             } catch (JSONException e) {
   	              Intent intents = new Intent(getApplication(),SelectidentityActivity.class);
	              startActivity(intents);
	              finish();
             }
        	 
         break;
			case -1:
				Intent intentss = new Intent(getApplication(),
						SelectidentityActivity.class);
				startActivity(intentss);
				finish();
				break;
			}
		}

	};

	private void getLoginData() {
	
			JSONObject jsonObject = new JSONObject();
			try {
				// Sends the stored password exactly as saved, together with the stored
				// registration code; the reply arrives in handler as what 1.
				jsonObject.put("agAccount", phone);
				jsonObject.put("agPass", pass);
				jsonObject.put("regCode", Codes);
				netutils.getInstance().postToServer(HttpUrlConstant.LOGIN_DATA,
						jsonObject, handler, 1);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		
	}
	
	private void getSalemanRegionNew(){
   	 JSONObject jo = new JSONObject();
	   try {
		jo.put("salemanPhone", salemanPhone);
		jo.put("salemanPwd", salemanPwd);
		// Asks for the first page of 10 regions, but handler case 2 reads only result, so the
		// reply decides whether the salesman session is accepted.
		jo.put("pageIndex",1);
		jo.put("pageSize",10);
		netutils.getInstance().postToServer(HttpUrlConstant.RegionNew, jo, handler, 2);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	   
    }

	public boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// mobile
		NetworkInfo mobileInfo = conMan.getNetworkInfo(0);
		State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		// wifi
		NetworkInfo wifiInfo = conMan.getNetworkInfo(1);
		State wifi = wifiInfo != null ? wifiInfo.getState() : null;

		// CONNECTING also counts as available, so a network that is still coming up lets the
		// request go ahead.
		if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
			return true;
		} else if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/**
	 * 用于接收 SDK 错误广播。
	 */
	public class SDKReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// All three registered actions show the same toast; any other action is ignored.
			String s = intent.getAction();
			Log.d("tag", "action: " + s);
			if (s.equals("permission check error")) {
				CommonUtils.showToast(getApplicationContext(),
						"key 验证出错! 错误码");
			} else if (s.equals("error_code")) {
				CommonUtils.showToast(getApplicationContext(),
						"key 验证出错! 错误码");
			} else if (s.equals("network error")) {
				CommonUtils.showToast(getApplicationContext(),
						"key 验证出错! 错误码");
			}
		}
	}

}
