/*
 * Helpers shared by the goods tests. They sign the seeded owner in, then read a screen's private
 * pager field by reflection to get each tab's page, and from that page its ListView and pull view.
 * Callers always give rows as good indexes, and every helper adds or subtracts the list's header
 * count, so callers never deal with the margin header. The pull helpers scroll the list, advance
 * the clock and then drag the pull view; waitForThePullToEnd polls until that view stops pulling.
 */
package com.brinovan.app.xiao;

import static com.brinovan.app.xiao.TestSupport.text;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;



import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the goods tests share: the owner logged in, the tab lists of the three-tab goods screens,
 * the rows they show and the toasts.
 */
class GoodScreens {

	/** Gets a token and logs the seeded owner in, storing both as the login screen does. */
	static void login() {
		ShopOwner.signIn(TestSupport.OWNER_PHONE, TestSupport.OWNER_PSD);
	}

	/** Puts a catalogue good on sale in the owner's shop, outside the screens. */
	static void putOnSale(String goodsId) {
		TestSupport.call("Goods_Up", "goods_id", goodsId);
	}



	/** The list of tab 0 (price), 1 (commission) or 2 (sales) of a three-tab goods screen. */
	static ListView list(Activity screen, int tab) {
		// The tab index goes straight into the pager's page list, so an index past the pages fails
		// in that list's get.
		return (ListView) pages(screen).get(tab).findViewById(R.id.mListView);
	}

	/** The pages of the screen's pager (tabs, ads or pictures), in order. */
	@SuppressWarnings("unchecked")
	static List<View> pages(Activity screen) {
		try {
			// getDeclaredField looks only in the screen's own class, so a screen whose field is
			// declared in a superclass fails here as an AssertionError.
			Field f = screen.getClass().getDeclaredField("mList_View");
			f.setAccessible(true);
			return (List<View>) f.get(screen);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** With the commission tab shown all three lists are laid out: each shows its own margin header. */
	static void assertEachListHasItsHeader(Activity screen) {
		// Clicking commission and waiting lays out all three pages; a list with no child laid out
		// fails the check.
		screen.findViewById(R.id.goodManager_comm).performClick();
		TestSupport.settle(300);
		for (int tab = 0; tab < 3; tab++) {
			ListView list = list(screen, tab);
			if (list.getChildCount() == 0 || list.getChildAt(0).getParent() != list) {
				throw new AssertionError("the header of list " + tab + " is not in it");
			}
		}
	}

	/** The goods' names, in the order the list shows them (the margin header left out). */
	static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		// The loop runs from the header count to the adapter count. With one header and 11 adapter
		// items, i goes 1..10 and the goods read are 0..9.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			out.add(text(row(list, i - list.getHeaderViewsCount()), R.id.item_good_txt_title));
		}
		return out;
	}

	/** The row of the index-th good, as the list draws it. */
	static View row(ListView list, int index) {
		// The row is built fresh by the adapter with no recycled view, so it follows the data even
		// when the list has not laid that row out.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	/** Taps the row of the index-th good. */
	static void tapRow(ListView list, int index) {
		int position = index + list.getHeaderViewsCount();
		// performItemClick wants the adapter position, header included: good 0 under one header is
		// position 1. The id passed is 0.
		list.performItemClick(row(list, index), position, 0);
	}


	/** Waits until the list shows n goods. */
	static void waitForRows(final ListView list, final int n) {
		TestSupport.waitFor(n + " rows", new TestSupport.Condition() {
			@Override
			public boolean holds() {
				// Headers are taken off, so a list that holds only its header counts as 0 goods,
				// not 1.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() == n;
			}
		});
	}





	/** The text last put on the clipboard. */
	static String clipboard() {
		ClipboardManager cm = (ClipboardManager) TestSupport.app().getSystemService(Context.CLIPBOARD_SERVICE);
		// Only the first item of the primary clip is read, as text.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** The pull view around the list of tab 0, 1 or 2 of a three-tab goods screen. */
	static View pullView(Activity screen, int tab) {
		return pages(screen).get(tab).findViewById(R.id.mPullRefreshView);
	}

	/** A user's pull down on the tab's list, scrolled to its top. */
	static void pullDown(Activity screen, int tab) {
		// Selecting position 0 and advancing 100 ms puts the list at its top, so the drag from y
		// 100 down to 500 pulls the view rather than scrolling the list.
		list(screen, tab).setSelection(0);
		TestSupport.advance(100);
		TestSupport.drag(pullView(screen, tab), 100, 500);
	}

	/** A user's pull up on the tab's list, scrolled to its end. */
	static void pullUp(Activity screen, int tab) {
		ListView list = list(screen, tab);
		// The last adapter position, header included, puts the list at its end before the upward
		// drag from y 500 to 100.
		list.setSelection(list.getAdapter().getCount() - 1);
		TestSupport.advance(100);
		TestSupport.drag(pullView(screen, tab), 500, 100);
	}

	/** Waits until the pull view of the tab no longer shows its refresh or load bar. */
	static void waitForThePullToEnd(Activity screen, int tab) {
		final View pull = pullView(screen, tab);
		// The same pull view is checked on every poll until pulling reports false.
		TestSupport.waitFor("the pull to end", () -> !TestSupport.pulling(pull));
	}
}
