/*
 * Gives each test its own BackendStub seeded from stubs/seed.json and points the app at it through
 * the ServerIp system property. It also fails any test during which an app thread threw. Screens
 * are opened with open, and the screens they start are reached with follow; tests act on them
 * through click, press, pullDown and type. Worker threads run for real, so waitFor and settle
 * alternate idling the main looper with real sleeps until replies are posted and handled.
 */
package com.daldadex.zthaojiaowang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendStub;

import com.daldadex.zthaojiaowang.ui.IndexActivity;
import com.daldadex.zthaojiaowang.ui.LoginActivity;
import com.daldadex.zthaojiaowang.utils.HttpUtil;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.sf.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Starts a fresh backend stand-in on 127.0.0.1 for each test and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The seeded trading company's account. */
	protected static final String PHONE = "13800000001", PASSWORD = "123456";
	/**
	 * Shared by startBackend and post; it holds the port the latest stub reported, and the next
	 * test passes that port back to BackendStub.
	 */
	private static int port;
	private static BackendStub stub;
	/** What the app's threads threw: on a device each would end the app. */
	private static final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

	@Before
	public void startBackend() throws Exception {
		stub = new BackendStub(port, "stubs/seed.json");
		port = stub.getPort();
		// Set after the stub reports its port and before any activity is built, so every screen in
		// the test reaches this stub.
		System.setProperty("ServerIp", "http://127.0.0.1:" + port + "/");
		stub.start();
		crashes.clear();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	/** Also called by a test, as the server going away. */
	@After
	public void stopBackend() {
		stub.stop();
	}

	@After
	public void noThreadCrashed() {
		// Comparing the list's text with "[]" puts the thrown exceptions into the failure message.
		assertEquals("crashed", "[]", crashes.toString());
	}

	/** Runs the main looper, its clock going with the real one, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Runs up to 200 rounds of 100 ms looper time plus 100 ms real sleep, about 20 s of each,
		// before the final check fails the test.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			// Idling makes delayed posts due, and the sleep lets worker threads move on.
			Thread.sleep(100);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits out a worker thread's 2 s sleep and the reply, then runs what it posted. */
	protected static void settle() throws InterruptedException {
		// 30 rounds give 3 s of looper time and 3 s of real time. Unlike waitFor, it never stops
		// early and asserts nothing.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** Opens the activity with string extras given as key, value, ... */
	protected static <T extends Activity> T open(Class<T> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras come in pairs, so an odd count throws on the missing value.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the recorded intent, so each started screen can be
		// followed only once. A null intent or the wrong class fails the assert.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("started " + intent, intent != null && intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Presses the button that opens a list screen and waits for the screen's rows. */
	protected static <T extends Activity> T openList(Activity from, int button, Class<T> type, int list)
			throws InterruptedException {
		click(from, button);
		T screen = follow(from, type);
		ListView rows = (ListView) screen.findViewById(list);
		// Times out if the screen's first load brings no data rows.
		waitFor(() -> rows(rows) > 0);
		return screen;
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** A finger's tap, which a disabled view ignores, unlike performClick. */
	protected static void press(View view) {
		long now = SystemClock.uptimeMillis();
		// Both events share one time and the point (1, 1); idling afterwards runs the click that
		// the up event posts.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Pulls the list down well past its header and lets go. */
	protected static void pullDown(ListView list) {
		long now = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// DOWN at y 10, then MOVE and UP at y 1000: a 990 pixel pull with no time between the
			// events.
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, actions[i], 10, i == 0 ? 10 : 1000, 0));
		}
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The view of a data row of a list, the header not counted. */
	protected static View row(ListView list, int row) {
		// A null convertView makes the adapter build a fresh view on each call, so this is not the
		// view on screen, but it carries whatever listeners getView sets.
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	protected static String rowText(ListView list, int row, int id) {
		return ((TextView) row(list, row).findViewById(id)).getText().toString();
	}

	protected static int rows(ListView list) {
		// Zero while no adapter is set; otherwise headers and footers are taken off the adapter's
		// count.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Logs in on LoginActivity and comes back with the IndexActivity it opens. */
	protected static IndexActivity logIn(String phone, String password) throws InterruptedException {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.loginaccount, phone);
		type(login, R.id.loginpassword, password);
		click(login, R.id.login);
		// A failed login times out here, since LoginActivity never finishes.
		waitFor(login::isFinishing);
		return follow(login, IndexActivity.class);
	}

	/** Posts to the stand-in as the app does, for a second account's setup. */
	protected static JSONObject post(String path, String... keyValues) throws Exception {
		// Values go in as strings, and the URL is built from port directly, not from ServerIp.
		JSONObject json = new JSONObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			json.put(keyValues[i], keyValues[i + 1]);
		}
		return HttpUtil.getResponseForPost("http://127.0.0.1:" + port + "/android/" + path, json);
	}
}
