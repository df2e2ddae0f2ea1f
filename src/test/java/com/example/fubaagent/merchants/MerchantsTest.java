package com.example.fubaagent.merchants;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.example.fubaagent.AppTest;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import backend.Backend;
import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the partner and merchant tests: list rows, dialogs, pulls and results. */
public abstract class MerchantsTest extends AppTest {

	/** The row view at an adapter position (headers not counted), laid out. */
	protected static View rowView(AbsListView list, int position) {
		shadowOf(list).populateItems();
		int headers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount() : 0;
		return list.getChildAt(position + headers - list.getFirstVisiblePosition());
	}

	/** The first row view showing the text. */
	protected static View rowWith(AbsListView list, String text) {
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text + " in\n" + rows(list));
	}

	/** The texts of every row of a list, one row a line. */
	protected static String rows(AbsListView list) {
		shadowOf(list).populateItems();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(texts(list.getChildAt(i))).append('\n');
		}
		return sb.toString();
	}

	protected static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.widget.TextView) {
			sb.append(((android.widget.TextView) view).getText()).append(' ');
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (g.getChildAt(i).getVisibility() == View.VISIBLE) {
					sb.append(texts(g.getChildAt(i)));
				}
			}
		}
		return sb.toString();
	}

	protected static int count(AbsListView list) {
		ListAdapter a = list.getAdapter();
		int headers = list instanceof android.widget.ListView ? ((android.widget.ListView) list).getHeaderViewsCount()
				+ ((android.widget.ListView) list).getFooterViewsCount() : 0;
		return a.getCount() - headers;
	}

	/** Presses a button of the dialog shown last. */
	protected static void dialogButton(int which) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		Host.click(d.getButton(which));
	}

	protected static void ok() {
		dialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	/** Pulls a pull-to-refresh view down (true) or up (false) and lets the replies arrive. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected static void pull(PullToRefreshBase view, boolean down) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 l = (PullToRefreshBase.OnRefreshListener2) f.get(view);
		if (l == null) {
			f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener) f.get(view)).onRefresh(view);
		} else if (down) {
			l.onPullDownToRefresh(view);
		} else {
			l.onPullUpToRefresh(view);
		}
		Host.later(600);
	}

	/** Hands a finished child's result back to the parent that started it for a result. */
	protected static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Host.settle();
	}

	protected static JSONObject merchant(Object id) {
		return Backend.row("merchants", "merchantId", id);
	}

	/** Adds a merchant row (region 101 unless given) and returns it. */
	protected static JSONObject addMerchant(int id, String name, int state, int salemanId, Object... more) throws Exception {
		JSONObject m = Backend.obj("merchantId", id, "merchantName", name, "cpAccount", "1370000" + String.format("%04d", id),
				"agRegionId", 101, "salemanId", salemanId, "address", "广东省深圳市南山区", "street", "路" + id + "号",
				"imgUrl", "", "settledState", state, "createTime", 1714521600000L + id * 86400000L);
		for (int i = 0; i + 1 < more.length; i += 2) {
			m.put((String) more[i], more[i + 1]);
		}
		return Backend.insert("merchants", m);
	}

	/** Taps an entry of the TitlePopup an activity keeps in the given field. */
	protected static void popupItem(Object owner, String field, int position) throws Exception {
		Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		android.widget.PopupWindow popup = (android.widget.PopupWindow) f.get(owner);
		android.widget.ListView list = (android.widget.ListView) popup.getContentView().findViewById(com.example.fubaagent.R.id.title_list);
		if (list.getAdapter() == null) {
			popup.getClass().getMethod("show", View.class).invoke(popup, popup.getContentView());
		}
		list.performItemClick(null, position, position);
		Host.settle();
	}

	/** Answers the picture request (gallery or camera) the activity made last with a small PNG. */
	protected static void pickPhoto(Activity a) throws Exception {
		android.content.Intent request = null;
		for (org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult(); r != null;
				r = shadowOf(a).getNextStartedActivityForResult()) {
			String action = String.valueOf(r.intent.getAction());
			if (action.endsWith("GET_CONTENT") || action.endsWith("PICK") || action.endsWith("IMAGE_CAPTURE")) {
				request = r.intent;
			}
		}
		java.io.File f = new java.io.File(a.getCacheDir(), "pick" + System.nanoTime() + ".png");
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		android.net.Uri uri = android.net.Uri.fromFile(f);
		android.net.Uri output = request.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		if (output != null && "file".equals(output.getScheme())) {
			java.nio.file.Files.copy(f.toPath(), new java.io.File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, new android.content.Intent().setData(uri));
		Host.settle();
	}

	/** Lets the app use the camera and the storage. */
	protected static void grantPhotos() {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA",
				"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
	}

	/** Taps the first view under root that shows exactly this text. */
	protected static void clickText(View root, String text) {
		View v = find(root, text);
		if (v == null) {
			throw new AssertionError("no " + text);
		}
		Host.click(v);
	}

	private static View find(View view, String text) {
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = find(g.getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The dialog shown last, its window's views. */
	protected static View dialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}
}
