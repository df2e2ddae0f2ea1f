/*
 * Checks a cold start with nobody signed in: after one second the launch screen finishes and hands
 * over to the identity screen with the agent sign-in.
 */
package com.example.fubaagent;

import android.app.Activity;

import com.example.fubaagent.login.SelectidentityActivity;

import org.junit.Test;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

	@Test
	public void nobodyLoggedInReachesTheIdentityScreen() throws Exception {
		Activity launch = Host.launch();
		Host.later(1000);
		Activity screen = Host.follow(launch);
		assertEquals(SelectidentityActivity.class, screen.getClass());
		assertTrue(launch.isFinishing());
		assertTrue(Host.screen(screen).contains("代理商登录"));
	}
}
