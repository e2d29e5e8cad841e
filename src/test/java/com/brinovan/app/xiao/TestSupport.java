/*
 * Shared test helpers: a server kept in a static field and reused, static app state wiped before
 * each test, and helpers that pump Robolectric's main looper while real HTTP replies arrive from
 * HttpRestClient's pool threads. Tests call server() in setUp, which drains requests left by
 * earlier tests before blanking the AppData and SharedPreferencesUtil statics; mainScreen then
 * logs in through the real login screen. waitFor, settle and advance are the ways to let queued
 * work run: until a condition holds, for real time, or for looper time. Other helpers find text in
 * view trees, launch started activities, post straight to the server and simulate pulls or no
 * network.
 */
package com.brinovan.app.xiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.http.HttpRestClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import shopserver.ShopServer;

/**
 * What the tests share: the shop's server stand-in (one per run), a clean app state per test,
 * and waiting for replies on the main looper.
 */
public class TestSupport {

	/**
	 * The owner mainScreen types in; the server's data must hold this account.
	 */
	public static final String OWNER_PHONE = "13800000000";
	public static final String OWNER_PSD = "123456";

	/**
	 * Static, so later tests reuse the same server rather than starting another; nothing here
	 * stops it.
	 */
	private static ShopServer server;

	/** Starts the stand-in once and points the app at it; clears what a test may have left. */
	public static ShopServer server() {
		if (server == null) {
			try {
				// Port 0 takes any free port, and url() gives the base the app requests; an
				// IOException becomes an AssertionError because server() declares no checked
				// exceptions.
				server = ShopServer.start(0);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
		// Set on every call, since offline() or a test's own server may have left HTTP_URL
		// pointing elsewhere.
		AppData.HTTP_URL = server.url();
		resetStatics();
		return server;
	}

	/**
	 * The app keeps its preferences helper and its login data in static fields: a new test gets
	 * them empty, as a fresh install would.
	 */
	public static void resetStatics() {
		// Drained first, so a late reply cannot fill fields again after they are cleared.
		endEarlierRequests();
		try {
			for (Class<?> c : new Class<?>[] { AppData.class,
					com.brinovan.app.xiao.utils.SharedPreferencesUtil.class }) {
				for (Field f : c.getDeclaredFields()) {
					// Final fields are skipped; among the rest only String, int, boolean and
					// SharedPreferencesUtil fields are touched, and fields of other types keep
					// their values.
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						// Strings become empty except HTTP_URL (set just before), siteid and
						// sdkkey, which keep their values.
						if (f.getType() == String.class && !f.getName().equals("HTTP_URL")
								&& !f.getName().equals("siteid") && !f.getName().equals("sdkkey")) {
							f.set(null, "");
						} else if (f.getType() == int.class) {
							f.set(null, 0);
						} else if (f.getType() == boolean.class) {
							f.set(null, false);
						} else if (f.getType() == com.brinovan.app.xiao.utils.SharedPreferencesUtil.class) {
							f.set(null, null);
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A request an earlier test left running replies on the main looper, which tests share: wait
	 * for it and let its reply run against that test's screens now, so that it can't reach this
	 * test's. What it does there is no concern of this test.
	 */
	private static void endEarlierRequests() {
		ThreadPoolExecutor pool;
		try {
			// Reads the client's static POOL reflectively; a missing field fails the test, and a
			// pool of another type fails the cast.
			Field field = HttpRestClient.class.getDeclaredField("POOL");
			field.setAccessible(true);
			pool = (ThreadPoolExecutor) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// a reply may make a further request (a new token, a retry): go on until all is quiet
		long end = System.currentTimeMillis() + 10000;
		// Ten seconds of real time bound the whole drain; past that the loop stops without failing
		// and the test goes on.
		do {
			// Waits while pool threads run, then idles the looper so their posted replies run; a
			// reply may start new work, so the outer loop checks both again.
			while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (RuntimeException stale) {
				// a reply to a screen that is gone
			}
		} while ((pool.getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle())
				&& System.currentTimeMillis() < end);
		// Toasts raised by those replies are cleared so toast() sees only this test's.
		ShadowToast.reset();
	}

	/** Runs the main looper until cond holds (replies come from a background thread). */
	public static void waitFor(String what, Condition cond) {
		// The condition is checked after each idle, so it sees the effect of replies already
		// posted; it is tried at least once, and after ten seconds the test fails naming what.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for about millis of real time, for replies nobody waits on. */
	public static void settle(long millis) {
		// Idles in 10 ms steps of real time; with millis of 0 nothing runs.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Lets the main looper's clock run on, for delays and animations. */
	public static void advance(long millis) {
		// Unlike settle, this moves the looper's own clock, running posts delayed up to millis
		// without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Checked on the test thread between looper idles, usually as a lambda reading views.
	 */
	public interface Condition {
		boolean holds();
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// setup() carries the activity through create, start and resume to visible, so the
		// returned screen is laid out.
		return controller.setup().get();
	}

	/** The activity that the given one started last, launched for real; null if none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity takes the intent off the queue, so a second call sees the next
		// one; no intent, or one for another class, fails the test rather than returning.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
		}
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but started "
					+ intent.getComponent().getClassName());
		}
		// The recorded intent is relaunched as given, so the extras the first screen put reach the
		// new one.
		return launch(expected, intent);
	}

	/** The texts of the visible TextViews under root, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A view that is not VISIBLE is skipped with all its children; empty texts are left out.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The visible view under root that shows text; fails if none. */
	public static View withText(View root, String text) {
		// Depth first, so the first matching view in child order wins.
		View found = find(root, text);
		if (found == null) {
			throw new AssertionError("no visible view shows " + text + " in " + texts(root));
		}
		return found;
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The text of the last toast, plain or the app's own (ToastUtil shows it in its own view). */
	public static String toast() {
		// With no toast at all the result is null; when ShadowToast records no text, the toast is
		// read as the app's own and its text taken from its tv_toast view.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		if (text != null) {
			return text;
		}
		return ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	public static void waitForToast(final String text) {
		// Compares with the latest toast only, so an earlier toast with the text does not count.
		waitFor("the toast " + text, () -> text.equals(toast()));
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/**
	 * One call to the server as the app makes it: the stored token and ticket, then the fields
	 * (name, value, ...), which win over them.
	 */
	public static JSONObject post(String act, String... fields) {
		try {
			// Only values are URL-encoded, names are appended as given; an odd trailing name with
			// no value is dropped by the i + 1 < length test.
			StringBuilder form = new StringBuilder("token=")
					.append(URLEncoder.encode(AppData.getTOKEN(app()), "UTF-8"))
					.append("&ticket=").append(URLEncoder.encode(AppData.getTICKET(app()), "UTF-8"));
			for (int i = 0; i + 1 < fields.length; i += 2) {
				form.append('&').append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			// act travels in the query string and the rest in the POST body as a form.
			HttpURLConnection conn = (HttpURLConnection) new URL(AppData.HTTP_URL
					+ "app.php?act=" + act).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			// getInputStream throws on an HTTP error status, which the catch turns into an
			// AssertionError.
			try (InputStream in = conn.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** post, failing unless the reply's result is 1. */
	public static JSONObject call(String act, String... fields) {
		JSONObject reply = post(act, fields);
		try {
			// A reply without result throws JSONException, which also fails the test.
			if (reply.getInt("result") != 1) {
				throw new AssertionError(act + ": " + reply);
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		return reply;
	}

	/** Points the app at a port where nothing listens: each request fails, as with no network. */
	public static void offline() {
		// Binds a free port only to learn its number, then closes it when the try ends, so
		// requests there find no listener.
		try (ServerSocket free = new ServerSocket(0)) {
			AppData.HTTP_URL = "http://127.0.0.1:" + free.getLocalPort() + "/";
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger drag on view from y to y, as a user's pull. */
	public static void drag(View view, float fromY, float toY) {
		// A five-event gesture at x 100: down at fromY, four moves each a quarter of the way, up
		// at toY, 20 ms apart; from 100 to 500 the moves land at 200, 300, 400 and 500.
		long t = SystemClock.uptimeMillis();
		float step = (toY - fromY) / 4;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100,
					fromY + i * step, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Whether the pull view still shows its refresh or load bar at work. */
	public static boolean pulling(View pull) {
		// Only visible texts count, so a hidden bar reads as not pulling.
		List<String> shown = texts(pull);
		return shown.contains("正在刷新...") || shown.contains("正在加载...");
	}

	/** Logs the seeded owner in on the login screen; the main screen, its figures loaded. */
	public static BrinovanActivity mainScreen() {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.loginActivity_edit_usr, OWNER_PHONE);
		type(login, R.id.loginActivity_edit_psd, OWNER_PSD);
		login.findViewById(R.id.loginActivity_login).performClick();
		// peekNextStartedActivity leaves the intent in place for next() to take.
		waitFor("the login reply", () -> shadowOf(login).peekNextStartedActivity() != null);
		BrinovanActivity main = next(login, BrinovanActivity.class);
		// The dashboard is ready once the shop name shows its masked form and shop id 1 is stored;
		// settle lets the remaining replies land.
		waitFor("the dashboard", () -> text(main, R.id.mainFragment_txt_shopName).contains("**")
				&& "1".equals(AppData.getSHOP_ID(main)));
		settle(300);
		return main;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
