package com.example.fubaagent.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;

import com.example.fubaagent.AppTest;
import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.lang.reflect.Field;

import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the agent's tab screens. */
public abstract class AgentScreens extends AppTest {

	/** The agent 13800000001 signed in on 南山区 (row 0) or 福田区 (row 1). */
	protected static FragmentActivity agentIn(int region) throws Exception {
		return (FragmentActivity) agent("13800000001", "123456", region);
	}

	protected static Fragment fragment(FragmentActivity a, int id) {
		return a.getSupportFragmentManager().findFragmentById(id);
	}

	/** The intent of the screen the app asked for last, without starting it. */
	protected static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The class name of the screen the app asked for last. */
	protected static String startedScreen() {
		Intent i = started();
		return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
	}

	/** Starts the screen a parent asked for with startActivityForResult, and returns it. */
	protected static <T extends Activity> T startForResult(Activity parent) throws Exception {
		return Host.start(shadowOf(parent).peekNextStartedActivityForResult().intent);
	}

	/** Hands a finished child's result to the parent that started it for a result. */
	protected static void deliver(Activity parent, Activity child) {
		Intent asked = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(asked, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Host.settle();
	}

	/** Pulls a list up (next page) as a finger would, through the listener the screen set. */
	@SuppressWarnings("unchecked")
	protected static void pullUp(PullToRefreshBase<?> view) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(view)).onPullUpToRefresh(view);
		Host.settle();
	}

	private static NetworkInfo saved;

	/** Turns the device's network off or on. */
	protected static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager s = shadowOf(cm);
		if (!on) {
			saved = cm.getActiveNetworkInfo();
			s.setActiveNetworkInfo(null);
		} else {
			s.setActiveNetworkInfo(saved);
		}
	}

	/** The app started again with no network: a remembered agent lands on the identity screen. */
	protected static Activity relaunchOffline() throws Exception {
		network(false);
		Activity launch = Host.launch();
		Host.later(1000);
		Activity identity = Host.follow(launch);
		network(true);
		((CheckBox) identity.findViewById(R.id.check_register)).setChecked(true);
		return identity;
	}
}
