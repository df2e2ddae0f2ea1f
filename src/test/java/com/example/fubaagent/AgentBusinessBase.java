package com.example.fubaagent;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import backend.Backend;
import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the agent's analysis, income and advertising screens. */
public abstract class AgentBusinessBase extends AppTest {

	/** Agent 13800000001 in region 101 (南山区): AgentActivity. */
	protected static Activity agent() throws Exception {
		return agent("13800000001", "123456", 0);
	}

	/**
	 * The legacy home (HomepageActivity), which the identity screen opens for a remembered agent
	 * with one region: agent 13800000001 keeps only 南山区, signs in once, then taps 代理商登录 again.
	 */
	protected static Activity legacyHome() throws Exception {
		Backend.row("regions", "agRegionId", 102).put("agId", 2);
		Activity identity = identity();
		click(identity, R.id.btn_agent);
		Activity login = Host.next();
		type(login, R.id.edt_phone, "13800000001");
		type(login, R.id.edt_password, "123456");
		click(login, R.id.btn_login);
		row((AbsListView) Host.next().findViewById(R.id.gird_address), 0);
		Host.next();
		click(identity, R.id.btn_agent);
		return Host.next();
	}

	/** The view of a fragment a screen holds. */
	protected static View fragment(Activity activity, int id) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(id).getView();
	}

	/** Taps a row of the popup list shown last (TitlePopup). */
	protected static void popupItem(int position) {
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		row((ListView) content.findViewById(R.id.title_list), position);
	}

	/** "yyyy-MM-dd" of today plus days, and the same with a time of day. */
	protected static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	protected static String time(int days) {
		return day(days) + " 10:00:00";
	}

	/** Hands a finished child's result to the parent that started it, and lets its requests answer. */
	protected static void result(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Host.settle();
	}

	protected static JSONObject insert(String table, Object... nameValues) {
		return Backend.insert(table, Backend.obj(nameValues));
	}

	/** The texts shown in a view (a list's rows, a fragment), one per line. */
	protected static String texts(View view) {
		if (view instanceof AbsListView) {
			shadowOf((AbsListView) view).populateItems();
		}
		StringBuilder sb = new StringBuilder();
		texts(view, sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
