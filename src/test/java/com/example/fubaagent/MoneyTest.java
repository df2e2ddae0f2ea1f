package com.example.fubaagent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the money, card, password and salesman tests. */
public abstract class MoneyTest extends AppTest {
	protected static final String AGENT = "13800000001";
	protected static final String SALESMAN = "13900000001";
	protected static final String PASSWORD = "123456";

	private static final Map<Activity, Intent> asked = new HashMap<Activity, Intent>();

	/** Starts the activity the parent asked for last, remembering what it asked for a result. */
	protected static Activity nextFrom(Activity parent) throws Exception {
		ShadowActivity.IntentForResult forResult = shadowOf(parent).getNextStartedActivityForResult();
		Activity child = Host.next();
		if (forResult != null && child != null) {
			asked.put(child, forResult.intent);
		}
		return child;
	}

	/** Hands the finished child's result to the parent, as Android would. */
	protected static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(asked.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Host.settle();
	}

	/** The list inside a pull-to-refresh view. */
	protected static AbsListView list(Activity activity, int id) {
		return (AbsListView) ((PullToRefreshBase<?>) activity.findViewById(id)).getRefreshableView();
	}

	/** The views with this id in the list's rows, in order. */
	protected static List<View> inRows(AbsListView list, int id) {
		shadowOf(list).populateItems();
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null) {
				out.add(v);
			}
		}
		return out;
	}

	/** Pulls the list up (next page) or down (reload), as a finger would, and lets the replies arrive. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected static void pull(Activity activity, int id, boolean up) throws Exception {
		PullToRefreshBase view = (PullToRefreshBase) activity.findViewById(id);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(view);
		if (up) {
			listener.onPullUpToRefresh(view);
		} else {
			listener.onPullDownToRefresh(view);
		}
		Host.settle();
	}

	/** Types a six-digit pay password on the key pad of the password dialog. */
	protected static void payPassword(Dialog dialog, String digits) {
		AbsListView keys = (AbsListView) dialog.findViewById(R.id.gv_pwd_keyboard);
		for (char c : digits.toCharArray()) {
			row(keys, c == '0' ? 10 : c - '1');
		}
	}

	/** The view with this id that is not inside a list row (a row may reuse the screen's ids). */
	protected static View outsideLists(View view, int id) {
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof android.view.ViewGroup && !(view instanceof AbsListView)) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = outsideLists(group.getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether the screen shows this text. */
	protected static boolean shows(Activity activity, String text) {
		return Host.screen(activity).contains(text);
	}

	protected static JSONObject insert(String table, Object... fieldValues) {
		return Backend.insert(table, Backend.obj(fieldValues));
	}
}
