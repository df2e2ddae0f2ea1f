/*
 * Covers launch up to the first signed-in screen. It tests the update prompt from the version
 * table and the agreement tick. It also tests agent sign-in by password or SMS code with a
 * second-level code, account and password checks, and the partner sign-in that ends in a region
 * choice. Each test seeds the Backend, clicks through the identity screen and reads toasts,
 * dialogs, started activities and shared preferences.
 */
package com.example.fubaagent;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.example.agent.agentPage.AgentActivity;
import com.example.agent.agentPage.area.ChangeAreaActivity;
import com.example.fubaagent.login.LoginActivity2;
import com.example.fubaagent.login.UserAgreeActivity;
import com.example.salesman.SaleAutoActivity;
import com.example.salesman.SalesmanActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The identity screen, the agent's and the partner's sign-in. */
public class SignInTest extends AppTest {

	@Test
	public void newerVersionAsksForTheUpdateAndTheAgreementMustBeTicked() throws Exception {
		// Version 1.1.0 for app type 6 with forceFlag 0 is offered as an optional update.
		Backend.insert("version", new JSONObject("{versionName:'1.1.0', appType:6, appDesc:['修复问题'], updateUrl:'http://app.example/a.apk', forceFlag:0}"));
		Activity launch = Host.launch();
		Host.later(1000);
		Activity identity = Host.follow(launch);
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		// The message is the description after a newline. Declining stores versionId 1 in the
		// "version" preferences.
		assertEquals("\n修复问题", shadowOf(update).getMessage().toString());
		Host.click(update.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(1, identity.getSharedPreferences("version", 0).getInt("versionId", 0));
		// The agreement is not ticked, so the agent button only shows a toast and starts nothing.
		// The agreement link opens its own screen.
		click(identity, R.id.btn_agent);
		assertEquals("请阅读并同意示例代理商APP《用户协议和隐私政策》", toast());
		assertNull(Host.next());
		click(identity, R.id.text_xieyi);
		assertEquals(UserAgreeActivity.class, Host.next().getClass());
	}

	@Test
	public void forcedUpdateLeavesNoWayToSignIn() throws Exception {
		// forceFlag 1 hides the decline button. The agent button then raises a new prompt instead
		// of starting a sign-in screen.
		Backend.insert("version", new JSONObject("{versionName:'2.0.0', appType:6, appDesc:['必须更新'], updateUrl:'http://app.example/a.apk', forceFlag:1}"));
		Activity identity = identity();
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		assertFalse(update.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
		click(identity, R.id.btn_agent);
		assertNull(Host.next());
		assertNotSame(update, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void agentSignsInByPasswordAndPicksARegion() throws Exception {
		Activity identity = identity();
		assertNull("the same version asks for no update", ShadowAlertDialog.getLatestAlertDialog());
		click(identity, R.id.btn_agent);
		Activity login = Host.next();
		// Password sign-in lists the agent's regions. Picking row 1 opens the agent shell, which
		// shows the region without separators.
		type(login, R.id.edt_phone, "13800000001");
		type(login, R.id.edt_password, "123456");
		click(login, R.id.btn_login);
		assertEquals("登录成功", toast());
		Activity areas = Host.next();
		assertEquals(ChangeAreaActivity.class, areas.getClass());
		assertTrue(Host.screen(areas).contains("广东省-深圳市-福田区"));
		row((AbsListView) areas.findViewById(R.id.gird_address), 1);
		Activity agent = Host.next();
		assertEquals(AgentActivity.class, agent.getClass());
		assertTrue(Host.screen(agent).contains("广东省深圳市福田区"));
	}

	@Test
	public void agentWithSecondLevelCodeSignsInBySmsCode() throws Exception {
		click(identity(), R.id.btn_agent);
		Activity login = Host.next();
		// In SMS mode the code button starts a 60-second countdown, and the code read from the
		// Backend goes into the password field.
		click(login, R.id.YZM_login);
		type(login, R.id.edt_phone, "13800000002");
		click(login, R.id.btn_YZM);
		assertEquals("60秒", text(login, R.id.btn_YZM));
		type(login, R.id.edt_password, Backend.lastCode("13800000002"));
		click(login, R.id.btn_login);
		// This agent needs a second-level code, asked for in a static popup. 1234 is refused, the
		// popup is read again, and 8888 is accepted and saved under "Codes" in the "login"
		// preferences.
		assertEquals("请输入二级确认码", toast());
		View popup = LoginActivity2.popupWindow.getContentView();
		assertEquals("请输入二级确认码", String.valueOf(((TextView) popup.findViewById(R.id.edt_codes)).getHint()));
		((TextView) popup.findViewById(R.id.edt_codes)).setText("1234");
		Host.click(popup.findViewById(R.id.btn2));
		assertEquals("二级确认码错误，请重新输入", toast());
		popup = LoginActivity2.popupWindow.getContentView();
		((TextView) popup.findViewById(R.id.edt_codes)).setText("8888");
		Host.click(popup.findViewById(R.id.btn2));
		Activity areas = Host.next();
		row((AbsListView) areas.findViewById(R.id.gird_address), 0);
		assertTrue(Host.screen(Host.next()).contains("广东省广州市天河区"));
		assertEquals("8888", login.getSharedPreferences("login", 0).getString("Codes", ""));
	}

	@Test
	public void signInChecksTheAccount() throws Exception {
		click(identity(), R.id.btn_agent);
		Activity login = Host.next();
		// A ten-digit phone keeps the button disabled until a password is typed, and the click
		// then fails the account check. With the right phone, 12345 fails the password check, so
		// no screen starts.
		type(login, R.id.edt_phone, "1380000000");
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		type(login, R.id.edt_password, "123456");
		click(login, R.id.btn_login);
		assertEquals("请正确填写帐号", toast());
		type(login, R.id.edt_phone, "13800000001");
		type(login, R.id.edt_password, "12345");
		click(login, R.id.btn_login);
		assertEquals("密码错误", toast());
		assertNull(Host.next());
	}

	@Test
	public void partnerSignsInBySmsCodeAndPicksARegion() throws Exception {
		click(identity(), R.id.btn_salesman);
		Activity login = Host.next();
		// The partner login has no register option. SMS sign-in leads to a region grid, and row 1
		// signs in as salesman 3, stored as SalamanId.
		assertTrue(Host.screen(login).contains("合伙人登录"));
		assertFalse(Host.screen(login).contains("注册"));
		click(login, R.id.YZM_login);
		type(login, R.id.edt_phone, "13900000001");
		click(login, R.id.btn_YZM);
		type(login, R.id.edt_password, Backend.lastCode("13900000001"));
		click(login, R.id.btn_login);
		Activity regions = Host.next();
		assertEquals(SaleAutoActivity.class, regions.getClass());
		assertTrue(Host.screen(regions).contains("福田区"));
		row(((PullToRefreshGridView) regions.findViewById(R.id.list_auto)).getRefreshableView(), 1);
		Activity salesman = Host.follow(regions);
		assertEquals(SalesmanActivity.class, salesman.getClass());
		assertEquals(3, salesman.getSharedPreferences("loginSaleman", 0).getInt("SalamanId", 0));
	}

	@Test
	public void partnerSignsInWithTheShorterPhoneTypedAfterARefusal() throws Exception {
		click(identity(), R.id.btn_salesman);
		Activity login = Host.next();
		// A wrong password is refused first, then a seven-digit phone fails the account check and
		// nothing starts.
		type(login, R.id.edt_phone, "13900000001");
		type(login, R.id.edt_password, "12345");
		click(login, R.id.btn_login);
		assertEquals("密码错误", toast());
		type(login, R.id.edt_phone, "1390000");
		type(login, R.id.edt_password, "123456");
		click(login, R.id.btn_login);
		assertEquals("请正确填写帐号", toast());
		assertNull(Host.next());
	}
}
