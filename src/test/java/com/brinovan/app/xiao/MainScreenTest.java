/*
 * Robolectric tests of the main screen and its dashboard against the local test server. Most tests
 * get a signed-in screen from TestSupport.mainScreen. They compare what it shows with the server's
 * own replies, fetched through TestSupport.call with the app's token and ticket. Started screens
 * are read from Robolectric's records, and results are fed back with receiveResult instead of
 * running the other screens. One test puts a holding HTTP server in front of the shop's server to
 * delay replies until the screen is destroyed.
 */
package com.brinovan.app.xiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.utils.SharedPreferencesUtil;
import com.pgyersdk.update.PgyUpdateManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The main screen: its tabs, back key, update prompt, results from the shop page, and the
 * dashboard (MainFragment) with its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@After
	public void tearDown() {
		// The stubbed update is cleared after every test so its prompt does not show in later
		// ones.
		PgyUpdateManager.setUpdateForTest(null);
	}

	@Test
	public void theDashboardShowsTheShopFromTheServer() {
		BrinovanActivity main = TestSupport.mainScreen();
		// Using the screen's own token and ticket makes the server answer for the same owner.
		JSONObject index = TestSupport.call("Shop_Index", "token", AppData.getTOKEN(main),
				"ticket", AppData.getTICKET(main));
		assertEquals("小林**物店的洋货小栈", TestSupport.text(main, R.id.mainFragment_txt_shopName));
		assertEquals(index.optString("total_financial"), TestSupport.text(main, R.id.mainFragment_txt_TotalIncome));
		assertEquals("ID：1", TestSupport.text(main, R.id.mainFragment_txt_attention));
		final ImageView avatar = (ImageView) main.findViewById(R.id.imageView);
		// The avatar loads asynchronously, and it is a BitmapDrawable only once it has arrived.
		TestSupport.waitFor("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable);

		View ad = main.findViewById(R.id.advertising_linear);
		assertEquals(View.VISIBLE, ad.getVisibility());
		ad.performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The web screen must be started with the ad URL from Shop_Index.
		assertEquals(index.optJSONObject("ad").optString("url"), web.getStringExtra("url"));
	}

	@Test
	public void theDashboardButtonsOpenTheirScreens() {
		BrinovanActivity main = TestSupport.mainScreen();
		assertOpens(main, R.id.imageView, ShopManagerActivity.class);
		assertOpens(main, R.id.mainFragment_ShopManager, ShopManagerActivity.class);
		assertOpens(main, R.id.mainFragment_myIncome, MyIncomeActivity.class);
		assertOpens(main, R.id.mainFragment_add, GoodAddActivity.class);
		assertOpens(main, R.id.mainFragment_orderManager, OrderAct.class);
		assertOpens(main, R.id.mainFragment_GoodsManager, GoodManagerActivity.class);
		assertOpens(main, R.id.mainFragment_Team, MyTeamAct.class);
		assertOpens(main, R.id.mainFragment_Statistics, ShopCalculateActivity.class);

		// "enter shop": the shop's own page, with a share button
		WebViewActivity shop = (WebViewActivity) assertOpens(main, R.id.mainFragment_enterShop,
				WebViewActivity.class);
		assertEquals("小林的进口好物店", TestSupport.text(shop, R.id.title));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.webView_share).getVisibility());
		String url = shadowOf((android.webkit.WebView) shop.findViewById(R.id.webView)).getLastLoadedUrl();
		// The loaded URL must be the server's h5 shop page. Fetching it confirms the page carries
		// the shop's name.
		assertTrue(url, url.startsWith(AppData.HTTP_URL + "h5/shop.html"));
		assertTrue(get(url).contains("小林的进口好物店"));
	}

	@Test
	public void theInviteButtonSharesTheInvitationLink() {
		BrinovanActivity main = TestSupport.mainScreen();
		JSONObject invite = TestSupport.call("Team_Invatation", "token", AppData.getTOKEN(main),
				"ticket", AppData.getTICKET(main)).optJSONObject("h5");
		main.findViewById(R.id.mainFragment_University).performClick();
		Intent inner = ShareTest.choose(main, "QQ").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("小林的进口好物店为你定制了一份创业计划", inner.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("政府扶持、零成本、零门槛、货源海关监管，一对一指导助你成为创业大咖 " + invite.optString("url"),
				inner.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void afterARefusedTokenTheDashboardShowsWhatTheServerHolds() {
		ShopOwner.fresh();
		// The server gets a new name while the stored name and token are stale. Showing the
		// server's name proves the dashboard did not read the stored one.
		TestSupport.call("UpDate_ShopName", "shop_name", "令牌新店");
		SharedPreferencesUtil.getInstance(TestSupport.app()).setSharedString("shop_name", "令牌小店");
		AppData.setTOKEN(TestSupport.app(), "stale");
		BrinovanActivity main = TestSupport.launch(BrinovanActivity.class);
		TestSupport.waitFor("the shop's name from the server",
				() -> "令牌新店的洋货小栈".equals(TestSupport.text(main, R.id.mainFragment_txt_shopName)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.advertising_linear).getVisibility());
		TestSupport.settle(300);
		String link = TestSupport.call("Team_Invatation").optJSONObject("h5").optString("url");
		main.findViewById(R.id.mainFragment_University).performClick();
		Intent inner = ShareTest.choose(main, "QQ").getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + link));
	}

	@Test
	public void theDashboardsRepliesAfterTheScreenIsGoneAreLeft() throws Exception {
		TestSupport.mainScreen();
		// The shop's server, its replies held until the screen is gone.
		String shop = AppData.HTTP_URL;
		// The latch holds every reply until the main screen is destroyed, for at most five
		// seconds.
		CountDownLatch gone = new CountDownLatch(1);
		// Port 0 lets the system pick a free port.
		HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets several held requests wait on the latch at once instead of queueing
		// behind the first.
		held.setExecutor(Executors.newCachedThreadPool());
		held.createContext("/", ex -> {
			byte[] form = ex.getRequestBody().readAllBytes();
			try {
				gone.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// The request is forwarded to the real server with its path after the leading slash,
			// and with its form body and content type unchanged.
			HttpURLConnection conn = (HttpURLConnection) new URL(shop + ex.getRequestURI().toString().substring(1)).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form);
			}
			byte[] body = conn.getInputStream().readAllBytes();
			// The real reply's bytes are passed back with status 200 and their exact length.
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		held.start();
		try {
			// Only screens built after this line talk to the holding server.
			AppData.HTTP_URL = "http://127.0.0.1:" + held.getAddress().getPort() + "/";
			ActivityController<BrinovanActivity> main = Robolectric.buildActivity(BrinovanActivity.class).setup();
			// The screen is destroyed while its requests are held. The countdown then releases the
			// replies, and the one-second settle lets them arrive at a screen that is gone; the
			// test fails only if that throws.
			main.pause().stop().destroy();
			gone.countDown();
			TestSupport.settle(1000);
		} finally {
			// The holding server is stopped in finally, so its port is freed even when the screen
			// throws.
			held.stop(0);
		}
	}

	@Test
	public void theShopPagesResultsRefreshTheNameAndUploadTheIcon() throws Exception {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.mainFragment_ShopManager).performClick();
		ShadowActivity.IntentForResult shopPage = shadowOf(main).getNextStartedActivityForResult();

		AppData.setSHOP_NAME(main, "新店");
		// Result 1026 makes the dashboard show the stored name with its fixed suffix.
		shadowOf(main).receiveResult(shopPage.intent, 1026, null);
		assertEquals("新店的洋货小栈", TestSupport.text(main, R.id.mainFragment_txt_shopName));

		// the shop page keeps the picked picture's file; the dashboard uploads it
		byte[] picture = get(AppData.HTTP_URL + "img/picked.png").getBytes("ISO-8859-1");
		File file = new File(main.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(picture);
		}
		// The file path is stored where the dashboard looks for the picked icon.
		AppData.setSHOP_ICON(main, file.getPath());
		String before = SharedPreferencesUtil.getInstance(main).getSharedString("shop_url");
		main.findViewById(R.id.mainFragment_ShopManager).performClick();
		shopPage = shadowOf(main).getNextStartedActivityForResult();
		// Result 1025 makes the dashboard upload the file; a successful upload shows as a changed
		// shop_url.
		shadowOf(main).receiveResult(shopPage.intent, 1025, null);
		TestSupport.waitFor("the upload", () -> !before.equals(
				SharedPreferencesUtil.getInstance(main).getSharedString("shop_url")));
		String url = SharedPreferencesUtil.getInstance(main).getSharedString("shop_url");
		// The uploaded image, fetched back, must match byte for byte, and the server's Shop_Index
		// must hold the same URL.
		assertTrue(Arrays.equals(picture, get(url).getBytes("ISO-8859-1")));
		JSONObject index = TestSupport.call("Shop_Index", "token", AppData.getTOKEN(main),
				"ticket", AppData.getTICKET(main));
		assertEquals(url, index.optString("shop_url"));
	}

	@Test
	public void eachTabHighlightsItselfAndShowsItsPage() {
		BrinovanActivity main = TestSupport.mainScreen();
		ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewPager);
		int pink = main.getResources().getColor(R.color.txt_pink_color);
		int gray = main.getResources().getColor(R.color.txt_gray_color);
		int[] tabs = {R.id.yk_first, R.id.yk_order, R.id.yk_find, R.id.yk_setting};
		int[] labels = {R.id.yk_txt_first, R.id.yk_txt_order, R.id.yk_txt_find, R.id.yk_txt_setting};
		int[] icons = {R.id.yk_img_first, R.id.yk_img_order, R.id.yk_img_find, R.id.yk_img_setting};
		// on holds the drawable each tab's icon takes when selected, in tab order.
		int[] on = {R.drawable.icon_main_first_, R.drawable.icon_main_find_, R.drawable.icon_main_kefu_,
				R.drawable.icon_main_more_};
		// The order 3, 1, 2, 0 moves to each tab from a different one and ends on page 0, where
		// the swipe check starts.
		for (int t : new int[] {3, 1, 2, 0}) {
			main.findViewById(tabs[t]).performClick();
			TestSupport.settle(100);
			assertEquals(t, pager.getCurrentItem());
			// Only the chosen tab's label is pink; all the others must be gray.
			for (int i = 0; i < 4; i++) {
				int color = ((TextView) main.findViewById(labels[i])).getCurrentTextColor();
				assertEquals(i == t ? pink : gray, color);
			}
			assertEquals(on[t], shadowOf(((ImageView) main.findViewById(icons[t])).getDrawable())
					.getCreatedFromResId());
		}

		// a swipe does not turn the page
		long now = SystemClock.uptimeMillis();
		// This is a drag from x 300 to 10 within 120 ms.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 150, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 200, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 10, 200, 0));
		// Advancing a second lets any page change finish before the page is checked.
		TestSupport.advance(1000);
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void backOnceWarnsAndTwiceWithinTwoSecondsLeaves() {
		BrinovanActivity main = TestSupport.mainScreen();
		// The first back press only toasts and leaves the screen running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", TestSupport.toast());
		assertFalse(main.isFinishing());

		// leaving ends the process: catch that here
		SecurityManager saved = System.getSecurityManager();
		// Only exit is refused, turned into a SecurityException that carries the status.
		// checkPermission is overridden to allow everything else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Reached only if the second back press returned without exiting.
			throw new AssertionError("the app did not leave");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// The saved manager is restored in finally, so later tests do not run under this one.
			System.setSecurityManager(saved);
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void anUpdateIsOfferedAndItsConfirmingButtonOpensTheDownload() {
		TestSupport.mainScreen();
		// No update dialog shows while the update stub is unset.
		assertEquals(null, commonDialog());

		// The stub gives the update manager a reply carrying a version name and a download
		// address.
		PgyUpdateManager.setUpdateForTest(
				"{\"code\":0,\"data\":{\"versionName\":\"2.0\",\"downloadURL\":\"http://host.example/app.apk\"}}");
		BrinovanActivity main = TestSupport.launch(BrinovanActivity.class);
		TestSupport.settle(200);
		Dialog dialog = commonDialog();
		assertTrue(dialog.isShowing());
		assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).containsAll(
				Arrays.asList("温馨提示", "为避免影响使用，请更新洋货小栈！")));
		// Confirming must close the dialog and start a view intent for the download address.
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertFalse(dialog.isShowing());
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://host.example/app.apk", download.getDataString());
	}

	// ---------------------------------------------------------------- helpers

	private static Dialog commonDialog() {
		// Returns the first CommonDialog among the shown dialogs, or null if there is none.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof com.brinovan.app.xiao.UI.CommonDialog) {
				return d;
			}
		}
		return null;
	}


	/** Clicks id on the main screen and launches the screen it starts, which must be cls. */
	private static Activity assertOpens(BrinovanActivity main, int id, Class<? extends Activity> cls) {
		main.findViewById(id).performClick();
		Intent intent = shadowOf(main).peekNextStartedActivity();
		assertNotEquals(null, intent);
		// Web screens are launched so their title and content can be checked. Other screens are
		// only checked by class name, and null is returned.
		if (cls == WebViewActivity.class) {
			return TestSupport.next(main, WebViewActivity.class);
		}
		// getNextStartedActivity takes the start that peek only looked at, so the next click's
		// start is the one read next.
		assertEquals(cls.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		return null;
	}

	/** The body of a page or image the server hands out (bytes as ISO-8859-1 chars). */
	static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			byte[] bytes = in.readAllBytes();
			// A PNG is decoded as ISO-8859-1 so that each byte maps to one char and can be
			// recovered. Pages are decoded as UTF-8.
			String type = url.endsWith(".png") ? "ISO-8859-1" : "UTF-8";
			return new String(bytes, type);
		} catch (Exception e) {
			// Any failure to open or read the URL fails the test.
			throw new AssertionError(e);
		}
	}
}
