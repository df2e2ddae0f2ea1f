package com.example.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.salesman.SalesmanActivity;

/**
 * 推送接收器. A tapped notification raises isFlag and brings SalesmanActivity to the front; its
 * onPause then switches to the 待办 tab and clears the flag.
 */
public class MyReceiver extends BroadcastReceiver {
	// JPush 点击通知的广播
	private static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static boolean isFlag;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			isFlag = true;
			Intent i = new Intent(context, SalesmanActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(i);
		}
	}
}
