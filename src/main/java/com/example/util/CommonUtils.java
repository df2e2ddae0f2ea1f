/*
 * Static helpers: a short toast, a connected-network test, an 11-digit mobile number test, a scan
 * for emoji-like code points, and two permission prompts. Each prompt asks only for the
 * permissions not yet granted. They use request codes 1 and 2, so the activity's
 * onRequestPermissionsResult can tell the camera/storage prompt from the location prompt.
 */
package com.example.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 公共工具: toast, network check, input checks and runtime permission prompts.
 */
public class CommonUtils {
	private static final int REQUEST_PERMISSION = 1;
	private static final int REQUEST_LOCATION = 2;

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	// 判断网络是否可用
	public static boolean checkNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either no ConnectivityManager or no active network gives false.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 大陆手机号: 11位, 1开头, 第二位3-9
	public static boolean checkPhone(String phone) {
		// matches needs the whole string to fit. 13812345678 passes; 12812345678 fails on the
		// second digit; a 12-digit string fails on length.
		return phone != null && Pattern.matches("^1[3-9]\\d{9}$", phone);
	}

	// 是否包含表情字符
	public static boolean containsEmoji(String source) {
		if (source == null) {
			return false;
		}
		// Steps by code point, not by char, so a surrogate pair such as U+1F600 is tested as one
		// value instead of two halves.
		for (int i = 0; i < source.length(); ) {
			int cp = source.codePointAt(i);
			if (isEmoji(cp)) {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	private static boolean isEmoji(int cp) {
		return (cp >= 0x1F000 && cp <= 0x1FAFF) // 表情、符号
				|| (cp >= 0x2600 && cp <= 0x27BF) // 杂项符号、装饰符号
				|| (cp >= 0x2300 && cp <= 0x23FF)
				|| (cp >= 0x2B00 && cp <= 0x2BFF)
				|| cp == 0x200D || cp == 0x20E3 || (cp >= 0xFE00 && cp <= 0xFE0F);
	}

	// 拍照、相册需要的权限
	public static void permission(Activity activity) {
		request(activity, new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_PERMISSION);
	}

	// 定位权限
	public static void permissionLocation(Activity activity) {
		request(activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION }, REQUEST_LOCATION);
	}

	private static void request(Activity activity, String[] permissions, int requestCode) {
		List<String> list = new ArrayList<String>();
		// Only missing permissions are collected. When all are already granted, no dialog appears
		// and no result callback arrives.
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
				list.add(p);
			}
		}
		if (!list.isEmpty()) {
			ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), requestCode);
		}
	}
}
