/*
 * Robolectric tests that work the settings tab of the main screen through clicks and raw touch
 * events. Each test checks what an entry leaves behind: stored login data, started activities, the
 * image-cache directory, toasts and the boolean preference "sw". setUp calls TestSupport.server()
 * before every test. Every test then starts with openSettings, which opens the main screen, taps
 * the settings tab and confirms the log-out label is on screen. The private helpers tap and slide
 * build MotionEvent sequences timed from the current uptime, so the push switch gets either a
 * short tap or a drag.
 */
package com.brinovan.app.xiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The settings tab (SettingFragment): log out, help, about, clear cache, push switch.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * The main screen that openSettings opens; tests find views on it and read the activities it
	 * starts.
	 */
	private BrinovanActivity main;

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private void openSettings() {
		main = TestSupport.mainScreen();
		main.findViewById(R.id.yk_setting).performClick();
		// Collecting texts from the root view of the log-out button confirms the settings layout
		// is showing before any of its views is clicked.
		assertTrue(TestSupport.texts(main.findViewById(R.id.settingActivity_btn).getRootView()).contains("退出登录"));
	}

	@Test
	public void logOutClosesEveryScreenAndOpensLogin() {
		openSettings();
		// The shop page is opened first so the test can check that log-out finishes a second,
		// separate activity as well as the main screen.
		main.findViewById(R.id.mainFragment_enterShop).performClick();
		WebViewActivity shop = TestSupport.next(main, WebViewActivity.class);

		main.findViewById(R.id.settingActivity_btn).performClick();
		assertTrue(main.isFinishing());
		assertTrue(shop.isFinishing());
		assertFalse(AppData.getIS_LOGIN(main));
		assertEquals("", AppData.getPSD(main));
		assertEquals("", AppData.getSHOP_NAME(main));
		// The login screen is prefilled with the owner's phone, but its password field is empty,
		// matching the cleared PSD.
		LoginActivity login = TestSupport.next(main, LoginActivity.class);
		assertEquals(TestSupport.OWNER_PHONE, TestSupport.text(login, R.id.loginActivity_edit_usr));
		assertEquals("", TestSupport.text(login, R.id.loginActivity_edit_psd));
		assertFalse(login.isFinishing());
	}

	@Test
	public void helpOpensTheHelpPage() {
		openSettings();
		main.findViewById(R.id.settingFragment_help).performClick();
		WebViewActivity help = TestSupport.next(main, WebViewActivity.class);
		assertEquals("帮助中心", TestSupport.text(help, R.id.title));
		assertEquals(View.GONE, help.findViewById(R.id.webView_share).getVisibility());
		String url = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
		// The help page URL is AppData.HTTP_URL followed by the path and query for help_share.
		assertEquals(AppData.HTTP_URL + "mobile_goods.php?mobile=1&act=help_share", url);
		// Fetching the same URL over HTTP shows that the server answers it with the help page
		// content.
		assertTrue(MainScreenTest.get(url).contains("怎样开店？"));
	}

	@Test
	public void aboutShowsTheVersion() {
		openSettings();
		main.findViewById(R.id.settingFragment_about).performClick();
		AboutActivity about = TestSupport.next(main, AboutActivity.class);
		assertEquals("版本号：1.0", TestSupport.text(about, R.id.version_tv));
	}

	@Test
	public void clearingTheCacheShowsItsSizeEmptiesItAndRelabels() throws Exception {
		// the image loader is set up once a run, with the first test's app: give it this one's
		ImageLoader.getInstance().destroy();
		// Re-running the application's onCreate initialises ImageLoader again, so its disk cache
		// belongs to this test's application.
		TestSupport.app().onCreate();
		// the image cache holds 700 KB before the screen opens
		File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
		// The try-with-resources block closes the stream, so all 700 × 1024 bytes are on disk
		// before the settings screen measures the cache.
		try (FileOutputStream out = new FileOutputStream(new File(cache, "big-image"))) {
			out.write(new byte[700 * 1024]);
		}
		openSettings();
		String label = TestSupport.text(main, R.id.clear_tv);
		// The file alone is 716800 bytes, which shows as 700.00KB; the pattern accepts any
		// three-digit figure ending in .00.
		assertTrue(label, label.matches("清除缓存 \\(\\d{3}\\.00KB\\)"));

		main.findViewById(R.id.settingFragment_clear).performClick();
		// The label and the file are checked only after the success toast appears.
		TestSupport.waitForToast("清除缓存成功");
		assertEquals("清除缓存", TestSupport.text(main, R.id.clear_tv));
		assertFalse(new File(cache, "big-image").exists());

		// nothing to clear: no toast
		ShadowToast.reset();
		main.findViewById(R.id.settingFragment_clear).performClick();
		// The 300 ms settle gives any posted work time to show a toast before the count is read.
		TestSupport.settle(300);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void thePushSwitchIsSaved() {
		openSettings();
		View sw = main.findViewById(R.id.settingFragment_tui);
		// The default passed to each read is the opposite of the expected value, so every
		// assertion proves a value was actually stored, not a fallback.
		assertTrue(SharedPreferencesUtil.getInstance(main).getSharedBoolean("sw", true));
		tap(sw);
		assertFalse(SharedPreferencesUtil.getInstance(main).getSharedBoolean("sw", true));
		tap(sw);
		assertTrue(SharedPreferencesUtil.getInstance(main).getSharedBoolean("sw", false));
	}

	@Test
	public void aDraggedSwitchSavesTheSideItIsLeftOn() {
		openSettings();
		View sw = main.findViewById(R.id.settingFragment_tui);
		// The drag runs between points half a height in from each end. For example, width 100 and
		// height 40 give 80 → 20 for off, then 20 → 80 for on.
		int h = sw.getHeight(), w = sw.getWidth();
		slide(sw, w - h / 2, h / 2);
		assertFalse(SharedPreferencesUtil.getInstance(main).getSharedBoolean("sw", true));
		slide(sw, h / 2, w - h / 2);
		assertTrue(SharedPreferencesUtil.getInstance(main).getSharedBoolean("sw", false));
	}

	/** A finger drag along the switch, lifted as soon as it stops. */
	private static void slide(View view, int fromX, int toX) {
		// All four events share downTime t. The moves go to the midpoint at +30 ms and the end at
		// +60 ms, and the finger lifts at the same x at +70 ms. The final 200 ms settle lets the
		// switch finish before the preference is read.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, toX, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, toX, 10, 0));
		TestSupport.settle(200);
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// Down and up land on the same point 50 ms apart, so the switch sees a tap rather than a
		// drag; no settle follows.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
