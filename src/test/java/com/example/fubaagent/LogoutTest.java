/*
 * Drives the log-out flow for both identities, agent and partner, through logOut. logOut walks
 * from the home screen's 我的 tab to 设置 and confirms the quit dialog. It then checks the toast, the
 * identity screen, the finishing home screen and the CheckCodes preference, and restarts the app.
 * Each test then picks its identity and expects the login screen to show the phone it logged out
 * with.
 */
package com.example.fubaagent;

import android.app.Activity;
import android.app.AlertDialog;

import com.example.agent.homepage.my.SetActivity;
import com.example.fubaagent.login.SelectidentityActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Log out from the agent's and the partner's 我的. */
public class LogoutTest extends AppTest {

	@Test
	public void agentLogsOutAndTheNextStartAsksWhoHeIs() throws Exception {
		Activity agent = agent("13800000001", "123456", 0);
		Activity identity = logOut(agent, R.id.my_layout_set);
		click(identity, R.id.btn_agent);
		assertEquals("13800000001", text(Host.next(), R.id.edt_phone));
	}

	@Test
	public void partnerLogsOutAndTheNextStartAsksWhoHeIs() throws Exception {
		Activity salesman = salesman("13900000002", "123456", 0);
		Activity identity = logOut(salesman, R.id.set);
		click(identity, R.id.btn_salesman);
		assertEquals("13900000002", text(Host.next(), R.id.edt_phone));
	}

	/** 我的 → 设置 → 退出登录 → 确定: the identity screen, then a new start that does not log in by itself. */
	private static Activity logOut(Activity home, int setId) throws Exception {
		click(home, R.id.id_my);
		click(home, setId);
		Activity set = Host.next();
		assertEquals(SetActivity.class, set.getClass());
		click(set, R.id.quit);
		// Only the positive button of the latest AlertDialog confirms the quit, so the toast below
		// can only follow from pressing it.
		Host.click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("成功退出", toast());
		Activity identity = Host.next();
		assertEquals(SelectidentityActivity.class, identity.getClass());
		assertTrue(home.isFinishing());
		// Reading 0 rather than the -1 default shows a value was written. The restart through
		// identity() must then stop at SelectidentityActivity again instead of signing the user
		// back in.
		assertEquals(0, identity.getSharedPreferences("CheckCode", 0).getInt("CheckCodes", -1));
		Activity again = identity();
		assertEquals(SelectidentityActivity.class, again.getClass());
		return again;
	}
}
