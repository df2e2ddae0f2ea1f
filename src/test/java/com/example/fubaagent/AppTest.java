package com.example.fubaagent;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import host.Host;

import static org.robolectric.Shadows.shadowOf;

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

	/** The page at an address a web view was given, as the server answers it. */
	protected static String page(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** Taps a row of a list or grid and lets its requests answer. */
	protected static void row(AbsListView list, int position) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		Host.settle();
	}

	/** The program's start with nobody logged in: the identity screen, agreement ticked. */
	protected static Activity identity() throws Exception {
		Activity launch = Host.launch();
		Host.later(1000);
		Activity screen = Host.follow(launch);
		((CheckBox) screen.findViewById(R.id.check_register)).setChecked(true);
		return screen;
	}

	/** Signs an agent in by password from the start, picks the region at that row: AgentActivity. */
	protected static Activity agent(String account, String password, int region) throws Exception {
		Activity identity = identity();
		click(identity, R.id.btn_agent);
		Activity login = Host.next();
		type(login, R.id.edt_phone, account);
		type(login, R.id.edt_password, password);
		click(login, R.id.btn_login);
		Activity areas = Host.next();
		row((AbsListView) areas.findViewById(R.id.gird_address), region);
		return Host.next();
	}

	/** Signs a salesman in by password from the start, picks the region at that row: SalesmanActivity. */
	protected static Activity salesman(String phone, String password, int region) throws Exception {
		Activity identity = identity();
		click(identity, R.id.btn_salesman);
		Activity login = Host.next();
		type(login, R.id.edt_phone, phone);
		type(login, R.id.edt_password, password);
		click(login, R.id.btn_login);
		Activity regions = Host.next();
		row(((com.handmark.pulltorefresh.library.PullToRefreshGridView) regions.findViewById(R.id.list_auto)).getRefreshableView(), region);
		return Host.follow(regions);
	}
}
