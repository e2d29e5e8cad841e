package com.brinovan.app.xiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

/**
 * What the tests share: the shop's server stand-in (one per run), a clean app state per test,
 * and waiting for replies on the main looper.
 */
public class TestSupport {

	public static final String OWNER_PHONE = "13800000000";
	public static final String OWNER_PSD = "123456";

	private static ShopServer server;

	/** Starts the stand-in once and points the app at it; clears what a test may have left. */
	public static ShopServer server() {
		if (server == null) {
			try {
				server = ShopServer.start(0);
			} catch (java.io.IOException e) {
				throw new AssertionError(e);
			}
		}
		AppData.HTTP_URL = server.url();
		resetStatics();
		return server;
	}

	/**
	 * The app keeps its preferences helper and its login data in static fields: a new test gets
	 * them empty, as a fresh install would.
	 */
	public static void resetStatics() {
		try {
			for (Class<?> c : new Class<?>[] { AppData.class,
					com.brinovan.app.xiao.utils.SharedPreferencesUtil.class }) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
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

	/** Runs the main looper until cond holds (replies come from a background thread). */
	public static void waitFor(String what, Condition cond) {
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public interface Condition {
		boolean holds();
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/** The activity that the given one started last, launched for real; null if none. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
		}
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " but started "
					+ intent.getComponent().getClassName());
		}
		return launch(expected, intent);
	}

	/** The texts of the visible TextViews under root, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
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

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
