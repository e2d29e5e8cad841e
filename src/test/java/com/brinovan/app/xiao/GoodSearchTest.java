/*
 * Robolectric tests of three search screens built on the same three-tab pager: the goods manager's
 * search, the catalogue search and a category search. setUp starts the local test server and signs
 * the owner in. The goods-manager tests then open the search screen from the manager. Each test
 * types into the search field, clicks search or a sort tab, and polls the tab lists through
 * GoodScreens until the expected row count or titles arrive. Network failures come from
 * TestSupport.offline, and each such test saves AppData.HTTP_URL first and puts it back itself.
 */
package com.brinovan.app.xiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinovan.app.xiao.base.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Searching the shop's own goods from the goods manager: three sorted tabs, paging, taking goods
 * down and opening one. And the catalogue's and a category's searches: a new search on another
 * tab than price, replies that reach the tab that asked, and pulls that end when a page fails.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodSearchTest {

	/**
	 * Set by open(); only the goods-manager tests use it.
	 */
	private GoodSearchActivity screen;

	@Before
	public void setUp() {
		// The server must be up before login, because login calls it.
		TestSupport.server();
		GoodScreens.login();
	}

	/** Replies still on their way land in this test, not the next. */
	private void open() {
		GoodManagerActivity manager = TestSupport.launch(GoodManagerActivity.class);
		manager.findViewById(R.id.search).performClick();
		// next hands back the search screen that the manager's click started.
		screen = TestSupport.next(manager, GoodSearchActivity.class);
	}

	private void search(String text) {
		((EditText) screen.findViewById(R.id.Search_edit)).setText(text);
		screen.findViewById(R.id.search).performClick();
	}

	@Test
	public void searchesSortsAndPages() {
		open();
		// A lone space gets the same refusal as an empty field, and no search is made.
		search(" ");
		assertEquals("请输入商品名称！", TestSupport.toast());

		// "0" is in twelve names (sizes and counts).
		ListView price = GoodScreens.list(screen, 0);
		search("0");
		// A page holds ten goods. Twelve matches give 10 rows on the first page, and 2 more after
		// the footer load that follows.
		GoodScreens.waitForRows(price, 10);
		assertEquals("法国舒缓修护精华 30ml", GoodScreens.titles(price).get(0));
		// A null view stands in for the footer's pull; the screen loads the next page without
		// using the view.
		screen.onFooterLoad(null);
		GoodScreens.waitForRows(price, 12);

		// A new search and a flipped sort start again from the first page.
		search("0");
		// The count falling from 12 back to 10 shows the list was replaced, not appended to.
		GoodScreens.waitForRows(price, 10);
		screen.onFooterLoad(null);
		GoodScreens.waitForRows(price, 12);
		// A second click on the price tab turns its sort, so the first title differs from the
		// earlier search's.
		screen.findViewById(R.id.goodManager_price).performClick();
		GoodScreens.waitForRows(price, 10);
		assertEquals("韩国海苔脆片 10袋", GoodScreens.titles(price).get(0));

		// The header check leaves the commission tab shown. The sale tab is clicked afterwards so
		// that its list loads.
		GoodScreens.assertEachListHasItsHeader(screen);
		ListView sale = GoodScreens.list(screen, 2);
		screen.findViewById(R.id.goodManager_sale).performClick();
		GoodScreens.waitForRows(sale, 10);
		assertEquals("韩国补水保湿面膜 10片", GoodScreens.titles(sale).get(0));
	}

	@Test
	public void aNewCatalogueSearchFillsTheTabShownInItsOrder() {
		GoodAddSearchActivity add = TestSupport.launch(GoodAddSearchActivity.class);
		EditText text = (EditText) add.findViewById(R.id.Search_edit);
		// The commission ListView is taken before any search. It stays the same object in its
		// page, so it can be polled later.
		ListView comm = GoodScreens.list(add, 1);
		text.setText("0");
		add.findViewById(R.id.search).performClick();
		GoodScreens.waitForRows(GoodScreens.list(add, 0), 10);
		// The first click on commission loads that tab. The second turns its sort and loads ten
		// rows again.
		add.findViewById(R.id.goodManager_comm).performClick();
		GoodScreens.waitForRows(comm, 10);
		add.findViewById(R.id.goodManager_comm).performClick();
		GoodScreens.waitForRows(comm, 10);

		// Lowest commission first, as the arrow now says.
		text.setText("奶粉");
		add.findViewById(R.id.search).performClick();
		// The whole title list is compared, so count and order must both match. The new search
		// fills the commission tab because that tab is still shown.
		TestSupport.waitFor("three goods", () -> GoodScreens.titles(comm).toString()
				.equals("[荷兰婴幼儿奶粉3段 900g, 德国婴儿配方奶粉2段 800g, 新西兰羊奶粉1段 900g]"));
	}

	@Test
	public void checkedGoodsAreTakenDown() {
		// The good is put on sale through the server before the screen opens, so the search can
		// find it.
		GoodScreens.putOnSale("1012");
		open();
		ListView price = GoodScreens.list(screen, 0);
		search("香水");
		GoodScreens.waitForRows(price, 1);

		// Edit mode brings up the check controls. A take-down with nothing checked only toasts.
		screen.findViewById(R.id.goodManager_Edit).performClick();
		screen.findViewById(R.id.goodManager_take_down).performClick();
		assertEquals("还没勾选下架商品！", TestSupport.toast());
		screen.findViewById(R.id.goodManager_check_all).performClick();
		screen.findViewById(R.id.goodManager_take_down).performClick();
		GoodScreens.waitForRows(price, 0);
		// After the list empties, the settle lets the screen's views update before goodManager_Op
		// is checked.
		TestSupport.settle(300);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.goodManager_Op).getVisibility());
		// The server no longer has it.
		search("香水");
		// The empty-state text is searched for across the whole window, because it is not part of
		// the list.
		TestSupport.waitFor("no goods", () -> TestSupport.texts(screen.getWindow().getDecorView())
				.contains("你还没有添加商品哦~"));
	}

	@Test
	public void aRowOpensTheDetailWhoseTakeDownLeavesTheList() {
		GoodScreens.putOnSale("1012");
		open();
		ListView price = GoodScreens.list(screen, 0);
		search("法国");
		GoodScreens.waitForRows(price, 2);
		// The screen answers the item click by starting the detail for a result. Robolectric
		// records that start instead of running it.
		GoodScreens.tapRow(price, 0);
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("1012", started.intent.getStringExtra("goods_id"));
		// The detail screen is launched by hand from the recorded intent.
		GoodDetailActivity detail = TestSupport.launch(GoodDetailActivity.class, started.intent);
		TestSupport.waitFor("detail", () -> TestSupport.text(detail.getWindow().getDecorView(),
				R.id.goodDetail_txt_goodName).equals("法国经典淡香水 50ml"));
		detail.findViewById(R.id.goodDetail_op).performClick();
		TestSupport.waitForToast("已成功下架！");
		// The detail's result code is handed back to the search screen. The assertion after it
		// does not wait, so the list has changed by the time the result has been handled.
		shadowOf(screen).receiveResult(started.intent, shadowOf(detail).getResultCode(), null);
		assertEquals("[法国舒缓修护精华 30ml]", GoodScreens.titles(price).toString());
	}

	@Test
	public void aPullEndsWhenNothingComesAndItsPageIsAskedAgain() {
		open();
		ListView price = GoodScreens.list(screen, 0);
		search("0");
		GoodScreens.waitForRows(price, 10);
		((EditText) screen.findViewById(R.id.Search_edit)).setText("");
		GoodScreens.pullDown(screen, 0);
		GoodScreens.waitForThePullToEnd(screen, 0);
		assertEquals("请输入商品名称！", TestSupport.toast());
		// The ListView's own count matches the adapter's only if the list was notified of the
		// change; a stale list keeps its old count.
		assertEquals("the list heard it was emptied", price.getAdapter().getCount(), price.getCount());

		search("0");
		GoodScreens.waitForRows(price, 10);
		// offline changes AppData.HTTP_URL, so the address is kept here to be put back.
		String server = AppData.HTTP_URL;
		TestSupport.offline();
		// The failed pull up must end. The next pull up asks for the same page, which takes the
		// list from 10 rows to 12.
		GoodScreens.pullUp(screen, 0);
		GoodScreens.waitForThePullToEnd(screen, 0);
		AppData.HTTP_URL = server;
		GoodScreens.pullUp(screen, 0);
		GoodScreens.waitForRows(price, 12);
	}

	@Test
	public void aTabNotShownIsRedrawnWhenItsListComes() {
		open();
		ListView price = GoodScreens.list(screen, 0);
		// The user goes on to the commission tab while the price tab's goods are on their way.
		search("0");
		// Clicking commission before the price reply arrives checks that the reply still fills the
		// price tab.
		screen.findViewById(R.id.goodManager_comm).performClick();
		GoodScreens.waitForRows(price, 10);
		GoodScreens.waitForRows(GoodScreens.list(screen, 1), 10);
		TestSupport.settle(300);
		// Equal counts mean the price list, though hidden, was notified when its goods came.
		assertEquals("the price list heard of its goods", price.getAdapter().getCount(), price.getCount());
	}

	@Test
	public void aCatalogueSearchReplyGoesToItsTabAndAPageThatFailedIsAskedAgain() {
		GoodAddSearchActivity add = TestSupport.launch(GoodAddSearchActivity.class);
		EditText text = (EditText) add.findViewById(R.id.Search_edit);
		ListView price = GoodScreens.list(add, 0);
		// "0" is in 21 names: three pages. The price tab's are on their way when the commission
		// tab is shown (the loading dialog let go).
		text.setText("0");
		add.findViewById(R.id.search).performClick();
		// Backing out of the loading dialog lets the commission click through while the price
		// request is still pending.
		ShadowDialog.getLatestDialog().onBackPressed();
		add.findViewById(R.id.goodManager_comm).performClick();
		GoodScreens.waitForRows(price, 10);
		GoodScreens.waitForRows(GoodScreens.list(add, 1), 10);
		TestSupport.settle(300);
		// 11 is ten goods plus the margin header, because ListView.getCount includes headers.
		assertEquals("the price list was told of its goods", 11, price.getCount());
		// The test goes back to the price tab for the pulls. 20 rows means page two was appended.
		add.findViewById(R.id.goodManager_price).performClick();
		GoodScreens.pullUp(add, 0);
		GoodScreens.waitForRows(price, 20);

		// No network: the pull up ends, and the page is asked again on the next one.
		String server = AppData.HTTP_URL;
		TestSupport.offline();
		GoodScreens.pullUp(add, 0);
		GoodScreens.waitForThePullToEnd(add, 0);
		AppData.HTTP_URL = server;
		GoodScreens.pullUp(add, 0);
		// 21 rows means the page that failed was asked for again, not skipped.
		GoodScreens.waitForRows(price, 21);

		// A flipped sort empties the list: a tap on a row still drawn (the loading dialog let go)
		// meets no good.
		add.findViewById(R.id.goodManager_price).performClick();
		ShadowDialog.getLatestDialog().onBackPressed();
		// Child 1 is drawn from the old data while the adapter has been emptied, so the tap lands
		// on a row with no good behind it.
		tap(price, 1);
		GoodScreens.waitForRows(price, 10);
		assertEquals("韩国海苔脆片 10袋", GoodScreens.titles(price).get(0));

		// An empty search field: the pull down ends with the notice.
		text.setText("");
		GoodScreens.pullDown(add, 0);
		// Only a fixed wait here; after it the pull view must no longer be pulling.
		TestSupport.settle(300);
		assertEquals("请输入商品名称！", TestSupport.toast());
		assertFalse("the pull ended", TestSupport.pulling(GoodScreens.pullView(add, 0)));
	}

	@Test
	public void aCategorySearchReplyGoesToItsTabAndItsPullsEnd() {
		// The category id reaches the screen as an extra of the intent it is launched with.
		Intent intent = new Intent(TestSupport.app(), GoodCatSearchActivity.class).putExtra("cat_id", "1");
		GoodCatSearchActivity cat = TestSupport.launch(GoodCatSearchActivity.class, intent);
		ListView price = GoodScreens.list(cat, 0);
		ListView comm = GoodScreens.list(cat, 1);
		((EditText) cat.findViewById(R.id.Search_edit)).setText("奶粉");
		cat.findViewById(R.id.search).performClick();
		ShadowDialog.getLatestDialog().onBackPressed();
		cat.findViewById(R.id.goodManager_comm).performClick();
		GoodScreens.waitForRows(price, 3);
		GoodScreens.waitForRows(comm, 3);
		TestSupport.settle(300);
		// 4 is three goods plus the margin header.
		assertEquals("the price list was told of its goods", 4, price.getCount());

		// No network: the pull down ends; with it back, the next pull brings the goods again.
		String server = AppData.HTTP_URL;
		TestSupport.offline();
		// These pulls are on tab 1, the tab being shown.
		GoodScreens.pullDown(cat, 1);
		GoodScreens.waitForThePullToEnd(cat, 1);
		AppData.HTTP_URL = server;
		GoodScreens.pullDown(cat, 1);
		GoodScreens.waitForRows(comm, 3);

		// An empty search field: the pull down ends with the notice.
		((EditText) cat.findViewById(R.id.Search_edit)).setText("");
		GoodScreens.pullDown(cat, 1);
		TestSupport.settle(300);
		assertEquals("请输入商品名称！", TestSupport.toast());
		assertFalse("the pull ended", TestSupport.pulling(GoodScreens.pullView(cat, 1)));
	}

	/** A user's tap on the index-th row the list draws. */
	private static void tap(ListView list, int index) {
		// getChildAt counts drawn children, header included, so index here is a child index, not a
		// good index as in GoodScreens.
		View row = list.getChildAt(index);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point, x 10, make a tap rather than a scroll.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}
}
