/*
 * Test harness shared by the app tests. launch resets all state through fresh, builds
 * LaunchActivity, waits through its splash and returns MainFrameActivity; open, returnTo, logIn
 * and row then walk from screen to screen. Every wait goes through idleUntil, which advances the
 * main looper's clock in 10 ms steps while real worker threads run, so anything that depends on a
 * network answer is polled. fresh must come before each launch: it points Define.BASEADDR back at
 * the backend, resets the backend store and the Data singleton, and pauses choreographer frames.
 */
package com.garvalor.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.ImageView;

import com.garvalor.renrenqiang.Login;
import com.garvalor.renrenqiang.R;
import com.valnenix.config.Define;
import com.valnenix.data.Data;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Runs the app as its user would: the backend stand-in, then LaunchActivity through the splash to
 * the main screen; then screens opened from it. The app's worker threads post to the main looper,
 * which runs here while waiting.
 */
public final class AppRun {

	private AppRun() {
	}

	/** A fresh backend store and fresh app state, as on a new start of the app. */
	public static void fresh() {
		// Sets BASEADDR to the address Backend.start returns, undoing any offline(true) left by an
		// earlier test.
		offline(false);
		Backend.reset();
		// Clearing the singleton field drops the login and other state an earlier test left in
		// Data.
		ReflectionHelpers.setStaticField(Data.class, "instance", null);
		HomeFrame.isClickEnable = false;
		// Frames run only as the clock passes, so that the free-coupon button's endless heartbeat
		// cannot keep the main looper busy for ever.
		ShadowChoreographer.setPaused(true);
		settle();
	}

	/**
	 * Lets the worker threads of an earlier test's screens end, and runs what they posted: a
	 * dialog of a screen that is gone may then fail to close, which is no concern of this test.
	 */
	private static void settle() {
		// Waits at most 5 s, polling every 10 ms, for worker threads to end; an interrupt ends the
		// wait early.
		long end = System.currentTimeMillis() + 5000;
		while (workers() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		try {
			// Runs what those workers posted; errors raised by screens of the earlier test are
			// swallowed so they cannot fail this one.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (RuntimeException e) {
			// left over from the earlier test
		}
	}

	/** Whether one of the app's worker threads (each a plain new Thread) is still running. */
	static boolean workers() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Thread-N is the default name of any unnamed Thread, so any unnamed thread still
			// alive in the JVM also counts.
			if (t.getName().startsWith("Thread-") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper, its clock going on with real time, until cond holds, for at most 15 s. */
	public static void idleUntil(String what, Callable<Boolean> cond) {
		// Each round advances looper time 10 ms, checks cond, then sleeps 10 ms of real time so
		// workers can progress. An exception from cond or from posted work becomes an
		// AssertionError named by what, and after 15 s of wall time the test fails.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (System.currentTimeMillis() < end) {
				pass(Duration.ofMillis(10));
				if (cond.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for: " + what);
	}

	/** Lets the app's clock run on by the given time, running what falls due. */
	public static void pass(Duration time) {
		// Runs every task due within the given time, moving the looper's clock on by that much.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** Starts the app and returns the main screen it reaches after the splash. */
	public static MainFrameActivity launch() {
		return main(splash());
	}

	/** Starts the app and returns its splash once the ad shows with its countdown. */
	public static LaunchActivity splash() {
		fresh();
		// setup takes the activity through create, start and resume and makes it visible.
		final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		idleUntil("the splash countdown", new Callable<Boolean>() {
			public Boolean call() {
				return launch.findViewById(R.id.tvNum).getVisibility() == View.VISIBLE;
			}
		});
		return launch;
	}

	/** Lets the splash count down and returns the main screen it opens. */
	public static MainFrameActivity main(final LaunchActivity launch) {
		// Five seconds of looper time let the splash count down; then LaunchActivity must finish
		// before the main screen it started is taken.
		pass(Duration.ofSeconds(5));
		idleUntil("the main screen", new Callable<Boolean>() {
			public Boolean call() {
				return launch.isFinishing();
			}
		});
		return open(launch, MainFrameActivity.class);
	}

	/** Waits for child to finish, then hands its result to parent, which started it. */
	public static void returnTo(final Activity child, Activity parent) {
		idleUntil(child.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
			public Boolean call() {
				return child.isFinishing();
			}
		});
		// Hands the child's starting intent, result code and result data to parent through its
		// shadow, so the parent's result handling runs.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Logs the seeded user 13800000001 in through the Me tab's login prompt and Login, and shows
	 * the Me tab.
	 */
	public static void logIn(MainFrameActivity main) {
		// The Me tab is opened first, because its login prompt is what starts Login.
		main.findViewById(R.id.layoutMain_user).performClick();
		main.findViewById(R.id.tvUser_login).performClick();
		logInOn(main);
	}

	/** The screen that from started last, created and shown. */
	public static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Takes, and removes, the next started intent; fails if there is none or if it names
		// another class, then builds that activity from the intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The row of the paged list on screen a that shows text, once it is laid out. */
	public static View row(Activity a, final String text) {
		final ListView list = (ListView) a.findViewById(R.id.xListView);
		final ArrayList<View> rows = new ArrayList<View>();
		idleUntil("a row showing " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Only laid-out children are scanned, stopping at the first whose subtree has a
				// view containing the text; findViewsWithText matches containment, ignoring case.
				for (int i = 0; i < list.getChildCount() && rows.isEmpty(); i++) {
					ArrayList<View> found = new ArrayList<View>();
					list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
					if (!found.isEmpty()) {
						rows.add(list.getChildAt(i));
					}
				}
				return !rows.isEmpty();
			}
		});
		return rows.get(0);
	}

	/**
	 * Logs the seeded user 13800000001 in on the Login screen that from started last (for
	 * instance when a screen asks for login first) and hands Login's result back to from.
	 */
	public static void logInOn(Activity from) {
		logIn(open(from, Login.class), from, "13800000001", "123456");
		// Login must leave Data's login flag set once its result has reached from.
		assertTrue(Data.getInstance().isLogin);
	}

	/** Submits this phone and password on login and waits for Login to hand its result back to from. */
	public static void logIn(Login login, Activity from, String phone, String password) {
		((EditText) login.findViewById(R.id.etLogin_name)).setText(phone);
		((EditText) login.findViewById(R.id.etLogin_pwd)).setText(password);
		login.findViewById(R.id.tvLogin_sumbit).performClick();
		// returnTo waits for Login to finish, so a refused login times out here.
		returnTo(login, from);
	}

	/**
	 * The backend stand-in's live data (seeded from seed.json), for a test to set up what no call
	 * of the app can, such as an event that has ended or coupons that are all gone.
	 */
	public static JSONObject backendData() {
		// Reads the private static store and its db field by reflection; the same object is
		// returned, so changes to it change the backend's answers.
		Object store = ReflectionHelpers.getStaticField(Backend.class, "store");
		return ReflectionHelpers.getField(store, "db");
	}

	/** Whether view shows the backend stand-in's image file name (judged by its middle pixel). */
	public static boolean shows(ImageView view, String name) {
		if (!(view.getDrawable() instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The file is read from the stubs directory under the working directory; only the centre
		// pixels are compared, so bitmaps of different sizes match when their centre colours
		// agree.
		Bitmap file = BitmapFactory.decodeFile("stubs/backend/img/" + name);
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == file.getPixel(file.getWidth() / 2, file.getHeight() / 2);
	}

	/** The text of the TextView with this id in in (an Activity or a View). */
	public static String text(Object in, int id) {
		// Accepts an Activity or a View; anything else fails the cast.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Points the app's calls at a closed loopback port (true), as when the network is down, or back at the backend. */
	public static void offline(boolean down) {
		// Loopback port 1 stands for the down case, so calls fail to connect instead of reaching
		// the backend.
		Define.BASEADDR = down ? "http://127.0.0.1:1/" : Backend.start();
	}

	/** The running threads of java.util.Timers (each named "Timer-N"). */
	public static Set<Thread> timers() {
		Set<Thread> timers = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads of java.util.Timer are named Timer-N by default, so timers of any code in
			// the JVM are included.
			if (t.getName().startsWith("Timer-") && t.isAlive()) {
				timers.add(t);
			}
		}
		return timers;
	}

	/** Waits for the notice (toast) text. */
	public static void toast(final String text) {
		idleUntil("the notice " + text, new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest toast is compared, so an older toast with the same text does not
				// count.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
