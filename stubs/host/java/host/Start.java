package host;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.example.util.MD5Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.Backend;

/**
 * Starts the program as Android would, under Robolectric: the backend stand-in with its seed
 * data, then the launcher activity; after LaunchActivity's delay it prints the screen reached.
 * -Dstart.agent=account:password starts with that agent's login and first region saved, as the
 * login screen and the region pick save them.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Backend.start();
		Backend.reset();
		String agent = System.getProperty("start.agent", "");
		if (agent.contains(":")) {
			save(RuntimeEnvironment.getApplication(), agent.split(":")[0], agent.split(":")[1]);
		}
		Activity screen = Host.launch();
		Host.later(1000);
		screen = Host.follow(screen);
		System.out.println();
		System.out.println(Host.screen(screen));
	}

	/**
	 * Saves what the login screen (LoginActivity2) and the region pick (ChangeAreaActivity) save,
	 * from the stand-in's rows for that agent and its first region.
	 */
	private static void save(Context app, String account, String password) throws Exception {
		app.getSharedPreferences("CheckCode", Context.MODE_PRIVATE).edit().putInt("CheckCodes", 1).commit();
		SharedPreferences.Editor login = app.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
		login.putString("AgentsPhone", account);
		login.putString("passWord", MD5Utils.MD5(password));
		login.putString("Codes", "");
		JSONObject a = Backend.row("agents", "agAccount", account);
		if (a == null) {
			login.commit();
			return;
		}
		login.putString("payPwd", a.optString("payPass"));
		login.putInt("authState", a.optInt("authState"));
		login.putInt("AgentsId", a.getInt("agId"));
		login.putString("Rcode", a.optString("regCode"));
		login.putString("AgentsName", a.optString("agName"));
		login.putString("AgentsNickname", a.optString("agName"));
		login.putString("checkname", a.optString("state"));
		login.putInt("logincheck", 1).commit();
		app.getSharedPreferences("upload", Context.MODE_PRIVATE).edit().putString("ImgPath", a.optString("headImg")).commit();
		List<JSONObject> regions = Backend.rows("regions", "agId", a.getInt("agId"));
		if (regions.isEmpty()) {
			return;
		}
		JSONObject r = regions.get(0);
		app.getSharedPreferences("address", Context.MODE_PRIVATE).edit()
				.putInt("regionId", r.getInt("agRegionId"))
				.putString("regionCode", r.getString("regionCode"))
				.putString("address", r.getString("agProvince") + r.getString("agCity") + r.getString("agRegion"))
				.putString("city", r.getString("agCity"))
				.putString("area", r.getString("agRegion")).commit();
		app.getSharedPreferences("loginSaleman", Context.MODE_PRIVATE).edit()
				.putString("provinceId", r.getString("agProvinceId"))
				.putString("province", r.getString("agProvince"))
				.putString("city", r.getString("agCity"))
				.putInt("agRegionId", r.getInt("agRegionId"))
				.putString("area", r.getString("agRegion"))
				.putString("cityId", r.getString("agCityId"))
				.putString("regionId", r.getString("regionId")).commit();
	}
}
