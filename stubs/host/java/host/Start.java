package host;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.example.util.MD5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Starts the program as Android would, under Robolectric: the backend stand-in with its seed
 * data, then the launcher activity; after LaunchActivity's delay it prints the screen reached.
 * -Dstart.agent=account:password starts with that agent's login saved, as the login screen saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Backend.start();
		Backend.reset();
		String agent = System.getProperty("start.agent", "");
		if (agent.contains(":")) {
			Context app = RuntimeEnvironment.getApplication();
			app.getSharedPreferences("CheckCode", Context.MODE_PRIVATE).edit().putInt("CheckCodes", 1).commit();
			SharedPreferences.Editor login = app.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
			login.putString("AgentsPhone", agent.split(":")[0]);
			login.putString("passWord", MD5Utils.MD5(agent.split(":")[1]));
			login.putString("Codes", "").commit();
		}
		Activity screen = Host.launch();
		Host.later(1000);
		screen = Host.follow(screen);
		System.out.println();
		System.out.println(Host.screen(screen));
	}
}
