/*
 * Drives the agent and partner account screens from start to finish: registering, signing in, and
 * resetting a password with an SMS code. Screens are chained by taps and Host.next. Each test
 * starts from the identity screen. It checks both the toasts and the rows left in Backend, and
 * reads the sent code back with Backend.lastCode instead of guessing it.
 */
package com.example.fubaagent;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.example.agent.agentPage.area.ChangeAreaActivity;
import com.example.agent.homepage.my.ChangepasswordActivity;
import com.example.agent.homepage.my.PassWordActivity;
import com.example.fubaagent.login.ForgetpasswordActivity;
import com.example.fubaagent.login.LoginActivity2;
import com.example.fubaagent.login.RegisterActivity;
import com.example.fubaagent.login.SelectidentityActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register an agent account, reset a forgotten password. */
public class AccountTest extends AppTest {

	@Test
	public void newAgentRegistersAndSignsIn() throws Exception {
		Activity login = agentLogin();
		// title_name2 on the login screen opens registration.
		click(login, R.id.title_name2);
		Activity register = Host.next();
		assertEquals(RegisterActivity.class, register.getClass());
		String form = Host.screen(register);
		assertTrue(form, form.contains("(请输入手机号)") && form.contains("(请输入验证码)") && form.contains("(请输入密码)"));
		type(register, R.id.edt_phone, "13800000009");
		click(register, R.id.btn_validate);
		assertEquals("验证码已发送，请注意查收", toast());
		// The code is read from the backend after the send button, so this must follow the click
		// on btn_validate.
		type(register, R.id.edt_validate, Backend.lastCode("13800000009"));
		type(register, R.id.edt_password, "abc123");
		// Even with every field filled, the confirm button stays disabled until the agreement box
		// is ticked below.
		assertFalse(register.findViewById(R.id.btn_sure).isEnabled());
		((CheckBox) register.findViewById(R.id.check_register)).setChecked(true);
		click(register, R.id.btn_sure);
		assertEquals("注册成功", toast());
		// Success shows a popup rather than a new screen. Tapping its image closes registration
		// and returns to the login screen, which is still open.
		PopupWindow done = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Host.click(done.getContentView().findViewById(R.id.imageView1));
		assertTrue(register.isFinishing());
		// Reuses the login activity from the start, which stayed alive under the registration
		// screen.
		signIn(login, "13800000009", "abc123");
		assertEquals("登录成功", toast());
		assertEquals(ChangeAreaActivity.class, Host.next().getClass());
	}

	@Test
	public void registerChecksThePhoneAndTheCode() throws Exception {
		click(agentLogin(), R.id.title_name2);
		Activity register = Host.next();
		// Ten digits fail the phone format check before any code is sent.
		type(register, R.id.edt_phone, "2380000000");
		click(register, R.id.btn_validate);
		assertEquals("请输入正确的手机号码", toast());
		// This number already belongs to a seeded agent, so no code is sent for it.
		type(register, R.id.edt_phone, "13800000001");
		click(register, R.id.btn_validate);
		assertEquals("该手机号已注册", toast());
		type(register, R.id.edt_phone, "13800000009");
		// No code was requested for this number, so the typed value is refused and no agent row is
		// created.
		type(register, R.id.edt_validate, "000000");
		type(register, R.id.edt_password, "abc123");
		((CheckBox) register.findViewById(R.id.check_register)).setChecked(true);
		click(register, R.id.btn_sure);
		assertEquals("验证码错误或已失效", toast());
		assertNull(Backend.row("agents", "agAccount", "13800000009"));
	}

	@Test
	public void forgottenPasswordIsReplaced() throws Exception {
		Activity login = agentLogin();
		click(login, R.id.btn_forgetpassword);
		Activity forget = Host.next();
		assertEquals(ForgetpasswordActivity.class, forget.getClass());
		String form = Host.screen(forget);
		assertTrue(form, form.contains("(请输入新密码)") && form.contains("(请再次输入新密码)"));
		type(forget, R.id.edt_phone, "13800000001");
		click(forget, R.id.btn_validate);
		type(forget, R.id.edt_validate, Backend.lastCode("13800000001"));
		type(forget, R.id.edt_newpassword, "222222");
		type(forget, R.id.edt_newpassword2, "222222");
		click(forget, R.id.btn_sure);
		assertEquals("密码修改成功", toast());
		assertTrue(forget.isFinishing());
		// The old password must now fail and only the new one signs in.
		signIn(login, "13800000001", "123456");
		assertEquals("密码错误", toast());
		signIn(login, "13800000001", "222222");
		assertEquals(ChangeAreaActivity.class, Host.next().getClass());
	}

	@Test
	public void partnerResetsHisPasswordOnceTheCodeIsRight() throws Exception {
		// The salesman button takes the partner route to the same forgotten-password form.
		click(identity(), R.id.btn_salesman);
		click(Host.next(), R.id.btn_forgetpassword);
		Activity forget = Host.next();
		type(forget, R.id.edt_phone, "13900000001");
		click(forget, R.id.btn_validate);
		type(forget, R.id.edt_validate, "000000");
		type(forget, R.id.edt_newpassword, "222222");
		type(forget, R.id.edt_newpassword2, "222222");
		click(forget, R.id.btn_sure);
		assertEquals("验证码错误或已失效", toast());
		// A wrong code keeps the form open, so the right code can be typed without refilling the
		// other fields.
		assertFalse(forget.isFinishing());
		type(forget, R.id.edt_validate, Backend.lastCode("13900000001"));
		click(forget, R.id.btn_sure);
		assertTrue(forget.isFinishing());
		// Every partner row with this phone must carry the MD5 of the new password.
		for (JSONObject s : Backend.rows("salesmen", "salemanPhone", "13900000001")) {
			assertEquals(Backend.md5("222222"), s.getString("salemanPwd"));
		}
	}

	@Test
	public void signedInAgentResetsThePasswordAndIsSignedOut() throws Exception {
		Activity agent = agent("13800000001", "123456", 0);
		click(agent, R.id.id_my);
		click(agent, R.id.my_layout_safely);
		Activity safety = Host.next();
		assertEquals(PassWordActivity.class, safety.getClass());
		click(safety, R.id.loginPassword);
		Activity change = Host.next();
		// The forget link on the change screen opens the reset form with the signed-in phone
		// already filled in.
		click(change, R.id.forget_text);
		Activity forget = Host.next();
		assertEquals("13800000001", text(forget, R.id.edt_phone));
		click(forget, R.id.btn_validate);
		type(forget, R.id.edt_validate, Backend.lastCode("13800000001"));
		type(forget, R.id.edt_newpassword, "222222");
		type(forget, R.id.edt_newpassword2, "222222");
		click(forget, R.id.btn_sure);
		// A reset while signed in finishes both the agent home and the change screen, then lands
		// on identity selection.
		assertTrue(agent.isFinishing());
		assertTrue(change.isFinishing());
		Activity identity = Host.next();
		assertEquals(SelectidentityActivity.class, identity.getClass());
		// CheckCodes is reset to 0 in the CheckCode preferences. Ticking the box and tapping agent
		// still opens a login form prefilled with the phone.
		assertEquals(0, identity.getSharedPreferences("CheckCode", 0).getInt("CheckCodes", -1));
		((CheckBox) identity.findViewById(R.id.check_register)).setChecked(true);
		click(identity, R.id.btn_agent);
		assertEquals("13800000001", text(Host.next(), R.id.edt_phone));
	}

	/**
	 * Opens the agent login from the identity screen and checks its class, so later taps hit the
	 * expected form.
	 */
	private static Activity agentLogin() throws Exception {
		click(identity(), R.id.btn_agent);
		Activity login = Host.next();
		assertEquals(LoginActivity2.class, login.getClass());
		return login;
	}

	/**
	 * Fills phone and password and taps login; the caller checks the toast or the next screen.
	 */
	private static void signIn(Activity login, String phone, String password) {
		type(login, R.id.edt_phone, phone);
		type(login, R.id.edt_password, password);
		click(login, R.id.btn_login);
	}
}
