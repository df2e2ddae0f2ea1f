/*
 * Tests the agent's per-region authorizations. From the home address, the region list opens for a
 * result, and each row's button adds or views an authorization. Results are delivered back so the
 * button text updates. A list screen shows and deletes authorizations, and a table of bad inputs
 * checks that the form refuses each one before anything is stored.
 */
package com.example.fubaagent.agent;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.example.agent.homepage.auth.AuthListActivity;
import com.example.fubaagent.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgentAuthTest extends AgentScreens {

	/** The region list reached from the home tab's address. */
	private static Activity regions() throws Exception {
		// Signs in through agentIn(0), clicks the home address and returns the screen started for
		// a result.
		FragmentActivity a = agentIn(0);
		click(a, R.id.home_address);
		return startForResult(a);
	}

	private static Button authButton(Activity regions, int row) {
		ListView list = (ListView) regions.findViewById(R.id.gird_address);
		// populateItems makes the list build its rows, so getChildAt can reach a row's button.
		shadowOf(list).populateItems();
		return (Button) list.getChildAt(row).findViewById(R.id.image_address);
	}

	@Test
	public void aPersonIsAuthorizedForARegionListedShownAndDeleted() throws Exception {
		Activity regions = regions();
		assertEquals("授权", authButton(regions, 0).getText().toString());
		Host.click(authButton(regions, 0));
		Activity add = startForResult(regions);
		assertEquals("广东省-深圳市-南山区", text(add, R.id.auth_address));
		type(add, R.id.auth_name, "李四");
		type(add, R.id.auth_phone, "13700000009");
		type(add, R.id.auth_id_Card, "440305199505051234");
		type(add, R.id.auth_pass, "abc123");
		click(add, R.id.auth_button);
		assertTrue(add.isFinishing());
		assertEquals("授权成功", toast());
		assertEquals(1, Backend.rows("agentAuths", "agentRegionId", 101, "agentAuthPhone", "13700000009").size());
		// Delivering the form's result back to the region list relabels row 0 as authorized, while
		// row 1 stays unauthorized.
		deliver(regions, add);
		assertEquals("已授权", authButton(regions, 0).getText().toString());
		assertEquals("授权", authButton(regions, 1).getText().toString());

		// Clicking an authorized row opens its record read-only, with the submit button GONE.
		Host.click(authButton(regions, 0));
		Activity view = startForResult(regions);
		assertEquals("李四", text(view, R.id.auth_name));
		assertEquals("440305199505051234", text(view, R.id.auth_id_Card));
		assertEquals(View.GONE, view.findViewById(R.id.auth_button).getVisibility());

		click(regions, R.id.change_list);
		Activity list = startForResult(regions);
		assertEquals(AuthListActivity.class, list.getClass());
		String screen = Host.screen(list);
		assertTrue(screen, screen.contains("13700000009(李四)"));
		assertTrue(screen, screen.contains("广东省-深圳市-南山区"));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.auth_list)).getRefreshableView();
		shadowOf(rows).populateItems();
		// Deleting through child 1's delete button empties agentAuths and removes the phone from
		// the screen.
		Host.click(rows.getChildAt(1).findViewById(R.id.auth_delete));
		assertEquals("删除成功", toast());
		assertTrue(Backend.rows("agentAuths").isEmpty());
		assertTrue(Host.screen(list), !Host.screen(list).contains("13700000009"));
	}

	@Test
	public void anAuthorizationWithAMissingOrMalformedFieldIsNotSent() throws Exception {
		Activity regions = regions();
		Host.click(authButton(regions, 1));
		Activity add = startForResult(regions);
		// Each case gives name, phone, ID card, password and the expected toast. The order shows
		// the checks: phone present, phone format, name, ID card (14 digits refused), then
		// password.
		String[][] cases = {
				{"", "", "", "", "请输入手机号"},
				{"", "1370000", "", "", "手机号格式不正确"},
				{"", "13700000009", "", "", "请输入姓名"},
				{"李四", "13700000009", "44030519950505", "", "请输入正确的身份证"},
				{"李四", "13700000009", "440305199505051234", "", "请输入登录密码"}};
		for (String[] c : cases) {
			type(add, R.id.auth_name, c[0]);
			type(add, R.id.auth_phone, c[1]);
			type(add, R.id.auth_id_Card, c[2]);
			type(add, R.id.auth_pass, c[3]);
			click(add, R.id.auth_button);
			assertEquals(c[4], toast());
		}
		// No case stores a row, and the form stays open.
		assertTrue(Backend.rows("agentAuths").isEmpty());
		assertTrue(!add.isFinishing());
	}
}
