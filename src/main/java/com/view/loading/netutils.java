package com.view.loading;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.util.HttpUrlConstant;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求: every call runs on a background thread and hands the reply body to the caller's
 * Handler as msg.what = the caller's code, msg.obj = the body (a String). A failure arrives as
 * what = -1 with an error text.
 */
public class netutils {
	private static netutils instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized netutils getInstance() {
		if (instance == null) {
			instance = new netutils();
		}
		return instance;
	}

	public void getFromServer(String url, Map<String, ?> params, Handler handler, int what) {
		request("GET", url + query(params), null, handler, what, null, false);
	}

	public void getFromDialog(String url, Map<String, ?> params, Handler handler, int what, Dialog dialog, Context context) {
		request("GET", url + query(params), null, handler, what, dialog, false);
	}

	public void postToServer(String url, JSONObject body, Handler handler, int what) {
		request("POST", url, body.toString(), handler, what, null, false);
	}

	public void postToDialog(String url, JSONObject body, Handler handler, int what, Dialog dialog, Context context) {
		request("POST", url, body.toString(), handler, what, dialog, false);
	}

	public void postToServerWithSession(String url, JSONObject body, Handler handler, int what, Dialog dialog) {
		request("POST", url, body.toString(), handler, what, dialog, true);
	}

	public void postStringToServer(String url, String body, Handler handler, int what) {
		request("POST", url, body, handler, what, null, false);
	}

	private static String query(Map<String, ?> params) {
		if (params == null || params.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, ?> e : params.entrySet()) {
				sb.append(sb.length() == 0 ? "?" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private void request(final String method, final String url, final String body, final Handler handler,
			final int what, final Dialog dialog, final boolean session) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int code = what;
				String text;
				try {
					text = send(method, url, body, session);
				} catch (Exception e) {
					code = -1;
					text = "网络连接失败: " + e.getMessage();
				}
				final Message msg = handler.obtainMessage(code, text);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						handler.sendMessage(msg);
					}
				});
			}
		});
	}

	private static String send(String method, String url, String body, boolean session) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod(method);
		if (session && HttpUrlConstant.cookieval != null) {
			conn.setRequestProperty("Cookie", HttpUrlConstant.cookieval);
		}
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
		}
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new java.io.IOException("HTTP " + status);
		}
		if (session) {
			String cookie = conn.getHeaderField("Set-Cookie");
			if (cookie != null) {
				HttpUrlConstant.cookieval = cookie.split(";")[0];
				HttpUrlConstant.sessionid = HttpUrlConstant.cookieval.substring(HttpUrlConstant.cookieval.indexOf('=') + 1);
			}
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			for (int n; (n = is.read(buf)) != -1; ) {
				out.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		return out.toString("UTF-8");
	}
}
