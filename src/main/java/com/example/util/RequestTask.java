/*
 * Lazily created shared instance that sends a request through netutils and hands the reply text to
 * an IHandlerBack.
 */
package com.example.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;

import com.view.loading.netutils;

/**
 * GET request whose reply body reaches the callback on the main thread.
 */
public class RequestTask {
	private static RequestTask instance;

	public static synchronized RequestTask getInstance() {
		if (instance == null) {
			instance = new RequestTask();
		}
		return instance;
	}

	public void requestBase(String url, Map<String, ?> params, final IHandlerBack back) {
		// Each request gets a new handler on the main looper, so the callback runs on the UI
		// thread whichever thread made the call.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only messages with what 1 reach the callback.
				if (msg.what == 1) {
					back.iHandlerBack((String) msg.obj);
				}
			}
		};
		netutils.getInstance().getFromServer(url, params, handler, 1);
	}
}
