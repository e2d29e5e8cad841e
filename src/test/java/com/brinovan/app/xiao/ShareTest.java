/*
 * Robolectric test that opens the shop's web page from the main screen, taps its share button and
 * checks the platform list and the intent that each choice starts. The package-visible helpers
 * platforms and choose are static so other tests can drive the same sheet. grid is shared by both
 * helpers: it takes the latest dialog and requires it to be showing with the "分享到" heading. It
 * then returns the first GridView found by a depth-first search of the dialog's window. platforms
 * reads the label of each adapter cell. choose clicks the cell at that label's index and consumes
 * the next started intent.
 */
package com.brinovan.app.xiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The share sheet: the platforms it lists and what choosing one sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void theSheetListsThePlatformsAndSendsTitleTextAndUrl() {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.mainFragment_enterShop).performClick();
		// Peeking leaves the intent queued, so TestSupport.next on the next line still gets it;
		// only the shareUrl extra is read here.
		Intent page = shadowOf(main).peekNextStartedActivity();
		String shareUrl = page.getStringExtra("shareUrl");
		WebViewActivity shop = TestSupport.next(main, WebViewActivity.class);
		// The expected share text is a fixed slogan, a space, then the shareUrl the shop page was
		// opened with.
		String text = "100%正品保证，海关监管、保税区直邮 " + shareUrl;

		// not installed: a chooser
		shop.findViewById(R.id.webView_share).performClick();
		// No matching app is installed yet, so choosing the first platform falls back to a system
		// chooser that wraps an ACTION_SEND intent.
		assertEquals(Arrays.asList("微信", "朋友圈", "QQ", "新浪微博", "短信", "复制链接"), platforms());
		Dialog sheet = ShadowDialog.getLatestDialog();
		Intent sent = choose(shop, "微信");
		assertFalse(sheet.isShowing());
		assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
		Intent inner = sent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, inner.getAction());
		assertEquals("小林的进口好物店", inner.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(text, inner.getStringExtra(Intent.EXTRA_TEXT));

		// installed: straight to that app
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(shop.getPackageManager()).installPackage(wechat);
		shop.findViewById(R.id.webView_share).performClick();
		sent = choose(shop, "朋友圈");
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));

		shop.findViewById(R.id.webView_share).performClick();
		// The SMS choice uses ACTION_SENDTO and carries the text in the "sms_body" extra rather
		// than EXTRA_TEXT.
		sent = choose(shop, "短信");
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		assertEquals(text, sent.getStringExtra("sms_body"));

		shop.findViewById(R.id.webView_share).performClick();
		// Copying the link starts nothing that is checked, so the result is read from the
		// clipboard and the toast instead.
		choose(shop, "复制链接");
		ClipboardManager cm = (ClipboardManager) shop.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shareUrl, cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制", TestSupport.toast());
	}

	// ---------------------------------------------------------------- helpers

	/** The platform names on the share sheet showing now. */
	static List<String> platforms() {
		// Cells come from getView(i, null, grid), freshly built from the adapter, so the list does
		// not depend on which children the grid has laid out. Each cell must be a ViewGroup with
		// its label TextView at child index 1.
		GridView grid = grid();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			names.add(((TextView) ((ViewGroup) cell).getChildAt(1)).getText().toString());
		}
		return names;
	}

	/** Chooses the platform on the sheet showing now; returns what from started (null if nothing). */
	static Intent choose(Activity from, String platform) {
		GridView grid = grid();
		// indexOf returns -1 for a name not on the sheet, and the assertion then fails with that
		// name as its message.
		int position = platforms().indexOf(platform);
		assertTrue(platform, position >= 0);
		// The click passes a freshly built cell view, and uses the position as the item id too.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		// getNextStartedActivity removes the intent from the queue, so a later choose call sees
		// only what its own click started.
		return shadowOf(from).getNextStartedActivity();
	}

	private static GridView grid() {
		Dialog sheet = ShadowDialog.getLatestDialog();
		// getLatestDialog is null before any dialog has been shown, and may still return a dialog
		// that has since been dismissed; both cases fail here.
		assertTrue("no share sheet", sheet != null && sheet.isShowing());
		assertTrue(TestSupport.texts(sheet.getWindow().getDecorView()).contains("分享到"));
		GridView grid = find(sheet.getWindow().getDecorView(), GridView.class);
		assertTrue("no platforms", grid != null);
		return grid;
	}

	/**
	 * A pre-order depth-first search that checks v itself first and returns the first match, or
	 * null when nothing in the tree is of that class.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
