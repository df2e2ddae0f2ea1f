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

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.view.loading.netutils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: Robolectric stands in for the Android device. It launches the manifest's
 * MAIN/LAUNCHER activity, starts each activity the app asks for as Android would, lets the clock
 * run and the replies of the backend stand-in arrive, and reads the screen.
 */
public class Host {

	/** Requests handed to netutils' pool and not yet answered to the main thread. */
	private static final AtomicInteger requests = new AtomicInteger();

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

	/**
	 * Runs the main thread until no request of the app is on its way (netutils' pool, Volley's
	 * dispatchers) and the backend stand-in has been quiet for a while.
	 */
	public static void settle() {
		watch();
		long deadline = System.currentTimeMillis() + 15000;
		long quietSince = System.currentTimeMillis();
		int seen = -1;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			int handled = Backend.handled();
			if (handled != seen || Backend.busy() || requests.get() > 0 || volleyBusy()) {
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

	/** Has netutils' pool count each request until its answer is posted to the main thread. */
	private static void watch() {
		try {
			Field f = netutils.class.getDeclaredField("executor");
			f.setAccessible(true);
			if (!(f.get(netutils.getInstance()) instanceof Counted)) {
				f.set(netutils.getInstance(), new Counted());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A cached thread pool, as netutils makes, that counts the requests it runs. */
	private static final class Counted extends ThreadPoolExecutor {
		Counted() {
			super(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
		}

		@Override
		public void execute(final Runnable task) {
			requests.incrementAndGet();
			super.execute(new Runnable() {
				@Override
				public void run() {
					try {
						task.run();
					} finally {
						requests.decrementAndGet();
					}
				}
			});
		}
	}

	/** Whether a Volley dispatcher holds a request or works on one (an idle one waits on its queue). */
	private static boolean volleyBusy() {
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while (root.getParent() != null) {
			root = root.getParent();
		}
		Thread[] threads = new Thread[root.activeCount() + 16];
		int n = root.enumerate(threads);
		for (int i = 0; i < n; i++) {
			Thread t = threads[i];
			String queue = t instanceof NetworkDispatcher ? "mQueue" : t instanceof CacheDispatcher ? "mCacheQueue" : null;
			if (queue != null && (t.getState() != Thread.State.WAITING || !field(t, queue).isEmpty())) {
				return true;
			}
		}
		return false;
	}

	private static Collection<?> field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (Collection<?>) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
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
