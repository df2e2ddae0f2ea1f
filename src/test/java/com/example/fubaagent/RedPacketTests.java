package com.example.fubaagent;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

import java.lang.reflect.Field;

import backend.Backend;
import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the red-packet and to-do tests: lists, pulls, fragments and results. */
abstract class RedPacketTests extends AppTest {

	/** The first fragment of that class the activity holds (pager pages included). */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
			for (Fragment c : f.getChildFragmentManager().getFragments()) {
				if (type.isInstance(c)) {
					return (T) c;
				}
			}
		}
		return null;
	}

	static PullToRefreshListView pull(Fragment fragment) {
		return (PullToRefreshListView) fragment.getView().findViewById(R.id.listView1);
	}

	static ListView list(Fragment fragment) {
		return pull(fragment).getRefreshableView();
	}

	/** Data rows of a pull-to-refresh list (its header rows left out). */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** What a person does by pulling the list up (true) or down (false). */
	static void pull(PullToRefreshBase<?> view, boolean up) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(view);
		if (listener == null) {
			f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			f.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener) f.get(view)).onRefresh(view);
		} else if (up) {
			listener.onPullUpToRefresh(view);
		} else {
			listener.onPullDownToRefresh(view);
		}
		Host.later(600);
	}

	/** Hands a finished child's result to the activity that started it, as Android does. */
	static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Host.settle();
	}

	/** Salesman 13900000001 in region 101 opens 寻找红包. */
	static FragmentActivity salesmanRedPackets() throws Exception {
		Activity main = salesman("13900000001", "123456", 0);
		click(main, R.id.seekredenvelope);
		return Host.next();
	}

	static JSONObject bag(int id) {
		return Backend.row("redbags", "redbagId", id);
	}

	static JSONObject product(int id) {
		return Backend.row("products", "productId", id);
	}

	/** Adds n packets of merchant 1 (region 101, salesman 1) in one state. */
	static void addBags(int n, int status) throws Exception {
		for (int i = 0; i < n; i++) {
			JSONObject b = Backend.copy(bag(4));
			b.put("redbagId", Backend.nextId("redbags", "redbagId"));
			b.put("name", "加量券" + i);
			b.put("status", status);
			Backend.insert("redbags", b);
		}
	}
}
