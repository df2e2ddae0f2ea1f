package com.example.fubaagent;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import host.Host;

/** Each test starts with the backend stand-in on its seed data, and drives the app through Host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void backend() {
		Backend.start();
		Backend.reset();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		Host.click(view);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
