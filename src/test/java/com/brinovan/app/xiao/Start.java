/*
 * Command-line entry that runs the single test method Run.run through JUnitCore, prints the text
 * of each screen it reaches, and exits 0 on success or 1 after printing failure traces. main
 * passes a phone and password to the test through the start.phone and start.psd system properties.
 * Run.run launches the welcome screen, advances 2500 ms and launches whatever the welcome screen
 * started. It stops there without a phone. With a phone, it moves from the guide to login if
 * needed, types the credentials and logs in. It then waits until either a next activity starts or
 * a toast appears.
 */
package com.brinovan.app.xiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;


import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import shopserver.ShopServer;

/**
 * The start: runs the app under Robolectric against the shop's server stand-in and prints the
 * screens it lands on.
 * java -cp ... com.brinovan.app.xiao.Start [phone password]
 * Without arguments it launches the welcome screen on a fresh install and prints where it lands
 * (the guide). With a phone and a password it goes on to the login screen, logs in and prints
 * the main screen, or the login screen and its toast when the login is refused.
 */
public class Start {

	public static void main(String[] args) {
		// With fewer than two arguments no property is set, so the run stops after the first
		// screen; a lone argument is ignored.
		if (args.length >= 2) {
			System.setProperty("start.phone", args[0]);
			System.setProperty("start.psd", args[1]);
		}
		// Request.method limits the run to the "run" method of Run.
		Result result = new JUnitCore().run(Request.method(Run.class, "run"));
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {

		@Test
		public void run() {
			ShopServer server = TestSupport.server();
			System.out.println("shop server stand-in at " + server.url());
			Activity welcome = TestSupport.launch(AnimWelActivity.class);
			print(welcome);
			// Advancing 2500 ms of virtual time lets the welcome screen start its next screen.
			TestSupport.advance(2500);
			Intent next = shadowOf(welcome).getNextStartedActivity();
			// classOf turns the started intent's component name into a class, so the real next
			// screen is launched with that same intent.
			Activity screen = TestSupport.launch(classOf(next), next);
			print(screen);

			String phone = System.getProperty("start.phone");
			if (phone == null) {
				return;
			}
			if (screen instanceof GuidingActivity) {
				((GuidingActivity) screen).toLogin(null);
				screen = TestSupport.next(screen, LoginActivity.class);
			}
			((EditText) screen.findViewById(R.id.loginActivity_edit_usr)).setText(phone);
			((EditText) screen.findViewById(R.id.loginActivity_edit_psd)).setText(
					System.getProperty("start.psd"));
			screen.findViewById(R.id.loginActivity_login).performClick();
			final Activity login = screen;
			// The condition holds on success, when an activity starts, or on refusal, when a toast
			// appears, whichever comes first.
			TestSupport.waitFor("the login reply", new TestSupport.Condition() {
				@Override
				public boolean holds() {
					return shadowOf(login).peekNextStartedActivity() != null || TestSupport.toast() != null;
				}
			});
			// Taking the intent here removes it from the queue; null means only a toast came.
			next = shadowOf(login).getNextStartedActivity();
			if (next == null) {
				// refused (a wrong password): the login screen stays, with the app's toast
				print(login);
				System.out.println("toast: " + TestSupport.toast());
				return;
			}
			screen = TestSupport.launch(classOf(next), next);
			// Settling 3000 ms gives the main screen's first requests time to answer before its
			// texts are printed.
			TestSupport.settle(3000);
			print(screen);
		}

		@SuppressWarnings("unchecked")
		private static Class<? extends Activity> classOf(Intent intent) {
			try {
				// The cast is unchecked; a component class that is not an Activity would fail
				// later, at launch.
				return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}

		private static void print(Activity activity) {
			// Texts are collected from the whole decor view, so the title bar is printed along
			// with the content.
			List<String> texts = TestSupport.texts(activity.getWindow().getDecorView());
			System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts);
		}
	}
}
