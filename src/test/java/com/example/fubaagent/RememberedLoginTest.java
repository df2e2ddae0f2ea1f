/*
 * Checks that a saved login is reused. After agent or salesman signs in, a fresh start lands
 * directly on AgentActivity or SalesmanActivity. When the backend's stored password hash no longer
 * matches, the start stops at the identity screen, and choosing an identity opens LoginActivity2
 * with the saved phone filled in. start() launches the app, advances the clock by 1000 and follows
 * to whatever activity the launch screen opened. network() sets the simulated connectivity before
 * and after a start.
 */
package com.example.fubaagent;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;

import com.example.agent.agentPage.AgentActivity;
import com.example.agent.homepage.HomepageActivity;
import com.example.fubaagent.login.LoginActivity2;
import com.example.fubaagent.login.SelectidentityActivity;
import com.example.salesman.SalesmanActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Backend;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A saved login signs in again by itself, at the start or from the identity screen. */
public class RememberedLoginTest extends AppTest {

	@Test
	public void savedAgentSignsInAtTheStart() throws Exception {
		agent("13800000001", "123456", 0);
		assertEquals(AgentActivity.class, start().getClass());
	}

	@Test
	public void savedPartnerSignsInAtTheStart() throws Exception {
		salesman("13900000001", "123456", 1);
		assertEquals(SalesmanActivity.class, start().getClass());
	}

	@Test
	public void refusedAgentIsOfferedHisPhoneOnTheLoginScreen() throws Exception {
		agent("13800000001", "123456", 0);
		// Replacing the stored hash with the hash of a different password makes the saved
		// credentials fail at the next start.
		Backend.row("agents", "agId", 1).put("agPass", Backend.md5("999999"));
		Activity identity = start();
		assertEquals(SelectidentityActivity.class, identity.getClass());
		((CheckBox) identity.findViewById(R.id.check_register)).setChecked(true);
		click(identity, R.id.btn_agent);
		Activity login = Host.next();
		assertEquals(LoginActivity2.class, login.getClass());
		assertEquals("13800000001", text(login, R.id.edt_phone));
	}

	@Test
	public void refusedPartnerIsOfferedHisPhoneOnTheLoginScreen() throws Exception {
		salesman("13900000001", "123456", 0);
		// Every salesman row with this phone gets the new hash, so no row still matches the saved
		// password.
		for (JSONObject s : Backend.rows("salesmen", "salemanPhone", "13900000001")) {
			s.put("salemanPwd", Backend.md5("999999"));
		}
		Activity identity = start();
		assertEquals(SelectidentityActivity.class, identity.getClass());
		((CheckBox) identity.findViewById(R.id.check_register)).setChecked(true);
		click(identity, R.id.btn_salesman);
		Activity login = Host.next();
		assertEquals(LoginActivity2.class, login.getClass());
		assertEquals("13900000001", text(login, R.id.edt_phone));
	}

	@Test
	public void identityScreenSignsTheSavedAgentInAgain() throws Exception {
		agent("13800000001", "123456", 0);
		// With region 102 removed and the start made offline, the launch stops at the identity
		// screen. The network is restored before the identity button is pressed, so that screen
		// performs the sign-in, and region 101 ends up stored in the address preferences.
		Backend.table("regions").remove(Backend.row("regions", "agRegionId", 102));
		network(NetworkInfo.State.DISCONNECTED);
		Activity identity = start();
		network(NetworkInfo.State.CONNECTED);
		((CheckBox) identity.findViewById(R.id.check_register)).setChecked(true);
		click(identity, R.id.btn_agent);
		assertEquals("登录成功", toast());
		assertEquals(HomepageActivity.class, Host.next().getClass());
		assertEquals(101, identity.getSharedPreferences("address", 0).getInt("regionId", 0));
	}

	private static Activity start() throws Exception {
		Activity launch = Host.launch();
		// The launch screen moves on only after time passes; advancing 1000 lets it start its next
		// activity, which follow then returns.
		Host.later(1000);
		return Host.follow(launch);
	}

	private static void network(NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.DetailedState detail = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		// Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, so both report the same
		// state whichever one the app asks about.
		for (int type = 0; type <= 1; type++) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detail, type, 0, true, state));
		}
	}
}
