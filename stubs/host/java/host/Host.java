package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: Robolectric stands in for the Android device. It launches the manifest's
 * MAIN/LAUNCHER activity, starts each activity the app asks for as Android would, lets the clock
 * run and the replies of the backend stand-in arrive, and reads the screen.
 */
public class Host {

	/** Starts the manifest's MAIN/LAUNCHER activity. */
	public static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, info.activityInfo.name);
		return start(main);
	}

	/** Creates, starts and resumes the activity an intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** Starts the activity the app asked for last, or returns null when it asked for none. */
	public static <T extends Activity> T next() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null || intent.getComponent() == null ? null : Host.<T>start(intent);
	}

	/** Follows every activity the app starts in turn, and returns the last one. */
	public static Activity follow(Activity current) throws ClassNotFoundException {
		for (Activity a = next(); a != null; a = next()) {
			current = a;
		}
		return current;
	}

	/** Lets the clock run on by the given time, then lets the replies arrive. */
	public static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** Runs the main thread until the backend stand-in has been quiet for a while. */
	public static void settle() {
		long deadline = System.currentTimeMillis() + 15000;
		long quietSince = System.currentTimeMillis();
		int seen = -1;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			int handled = Backend.handled();
			if (handled != seen || Backend.busy()) {
				seen = handled;
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > 150) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Taps a view and lets its requests answer. */
	public static void click(View view) {
		view.performClick();
		settle();
	}

	/** The activity's name and the texts shown on its screen, one per line. */
	public static String screen(Activity activity) {
		StringBuilder sb = new StringBuilder(activity.getClass().getName()).append('\n');
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
				text = "(" + ((EditText) view).getHint() + ")";
			}
			if (text.length() > 0) {
				sb.append("  ").append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}
}
