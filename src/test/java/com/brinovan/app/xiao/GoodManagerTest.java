/*
 * Robolectric tests for the goods manager screen. Its three tab lists sort the shop's goods by
 * price, commission and sales, and two status labels switch between goods on sale and sold out.
 * Tests drive the screen with clicks and direct calls to onFooterLoad and onHeaderRefresh, then
 * wait for the replies to fill the list of the tab shown. Several tests first put the catalogue
 * good PERFUME on sale, so the on-sale count starts at 18 instead of 17. Tests that refresh
 * advance the clock to reach the reload that follows after a delay.
 */
package com.brinovan.app.xiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinovan.app.xiao.base.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * The shop's own goods: on sale and sold out, sorted in three tabs, paged, taken down, pinned,
 * shared, registered when sold out, and opened.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodManagerTest {

	/** A catalogue good the tests that take goods down put on sale first. */
	private static final String PERFUME = "1012";

	/**
	 * Runs before every test, so each manager screen opens only after both setup calls.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
		GoodScreens.login();
	}

	/** Replies still on their way land in this test, not the next. */
	private GoodManagerActivity open() {
		// Ten rows are the first page of the price tab, so callers start with a loaded list.
		GoodManagerActivity screen = TestSupport.launch(GoodManagerActivity.class);
		GoodScreens.waitForRows(GoodScreens.list(screen, 0), 10);
		return screen;
	}

	private static String label(GoodManagerActivity screen, int id) {
		return TestSupport.text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void listsTheGoodsOnSaleSortedAndPaged() {
		GoodManagerActivity screen = open();
		ListView price = GoodScreens.list(screen, 0);
		// With 17 on sale, the pages hold 10 and then 7 rows, so the first pull up reaches 17 and
		// the second only toasts.
		assertEquals("正在销售(17)", label(screen, R.id.goodManager_selling));
		assertEquals("已售罄(3)", label(screen, R.id.goodManager_selled));
		assertEquals("法国舒缓修护精华 30ml", GoodScreens.titles(price).get(0));

		screen.onFooterLoad(null);
		GoodScreens.waitForRows(price, 17);
		screen.onFooterLoad(null);
		assertEquals("全部数据加载完成！", TestSupport.toast());

		// Tapping the tab shown flips its order and starts again from the first page.
		screen.findViewById(R.id.goodManager_price).performClick();
		GoodScreens.waitForRows(price, 10);
		assertEquals("韩国海苔脆片 10袋", GoodScreens.titles(price).get(0));

		ListView comm = GoodScreens.list(screen, 1);
		// The first tap on a tab not yet shown keeps its own order, and a second tap on it flips
		// the order.
		screen.findViewById(R.id.goodManager_comm).performClick();
		GoodScreens.waitForRows(comm, 10);
		assertEquals("法国舒缓修护精华 30ml", GoodScreens.titles(comm).get(0));
		screen.findViewById(R.id.goodManager_comm).performClick();
		TestSupport.waitFor("lowest commission first", () -> GoodScreens.titles(comm).size() == 10
				&& GoodScreens.titles(comm).get(0).equals("韩国海苔脆片 10袋"));

		ListView sale = GoodScreens.list(screen, 2);
		screen.findViewById(R.id.goodManager_sale).performClick();
		GoodScreens.waitForRows(sale, 10);
		List<String> bySales = GoodScreens.titles(sale);
		// Only the first two rows are checked for the sales order.
		assertEquals("[韩国补水保湿面膜 10片, 韩国海苔脆片 10袋]", bySales.subList(0, 2).toString());
	}

	@Test
	public void aStatusSwitchShowsTheListsInTheOrderOfTheArrows() {
		GoodManagerActivity screen = open();
		ListView price = GoodScreens.list(screen, 0);
		ImageView arrow = (ImageView) screen.findViewById(R.id.goodManager_price_img);
		screen.findViewById(R.id.goodManager_price).performClick();
		TestSupport.waitFor("cheapest first", () -> GoodScreens.titles(price).size() == 10
				&& GoodScreens.titles(price).get(0).equals("韩国海苔脆片 10袋"));
		// The price order was flipped to cheapest first before switching status; coming back to on
		// sale resets the arrow to price_down and loads dearest first again.
		screen.findViewById(R.id.goodManager_selled).performClick();
		GoodScreens.waitForRows(price, 3);

		screen.findViewById(R.id.goodManager_selling).performClick();
		assertEquals(R.drawable.price_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		TestSupport.waitFor("dearest first", () -> GoodScreens.titles(price).size() == 10
				&& GoodScreens.titles(price).get(0).equals("法国舒缓修护精华 30ml"));
	}

	@Test
	public void soldOutGoodsCanBeRegistered() {
		GoodManagerActivity screen = open();
		screen.findViewById(R.id.goodManager_selled).performClick();
		ListView price = GoodScreens.list(screen, 0);
		GoodScreens.waitForRows(price, 3);
		// The button of the second sold-out good already reads registered, and the third one
		// offers registration.
		assertEquals("[日本婴儿拉拉裤 L号 44片, 日本氨基酸洁面乳 120g, 澳洲桉树沐浴露 1L]",
				GoodScreens.titles(price).toString());
		assertEquals("已登记", TestSupport.text(GoodScreens.row(price, 1), R.id.item_good_txt_share));
		assertEquals("缺货登记", TestSupport.text(GoodScreens.row(price, 2), R.id.item_good_txt_share));

		GoodScreens.row(price, 2).findViewById(R.id.item_good_share).performClick();
		TestSupport.waitFor("registered", () -> "已登记".equals(
				TestSupport.text(GoodScreens.row(price, 2), R.id.item_good_txt_share)));
		// The server kept it: a pull down shows it registered again.
		screen.onHeaderRefresh(null);
		// Advancing the clock passes the refresh's delay so the reload runs, and settling lets its
		// reply arrive.
		TestSupport.advance(1000);
		TestSupport.settle(500);
		GoodScreens.waitForRows(price, 3);
		assertEquals("已登记", TestSupport.text(GoodScreens.row(price, 2), R.id.item_good_txt_share));
	}

	@Test
	public void checkedGoodsAreTakenDown() {
		GoodScreens.putOnSale(PERFUME);
		GoodManagerActivity screen = open();
		ListView price = GoodScreens.list(screen, 0);
		// With PERFUME added, 18 goods are on sale, and PERFUME sorts first in the price tab.
		assertEquals("正在销售(18)", label(screen, R.id.goodManager_selling));
		assertEquals("法国经典淡香水 50ml", GoodScreens.titles(price).get(0));

		screen.findViewById(R.id.goodManager_Edit).performClick();
		// Edit mode shows the operation bar, and taking down with nothing checked only toasts.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.goodManager_Op_2).getVisibility());
		screen.findViewById(R.id.goodManager_take_down).performClick();
		assertEquals("还没勾选下架商品！", TestSupport.toast());

		// In edit mode, a tap on a row checks it, which is why the take down that follows has a
		// good to act on.
		GoodScreens.tapRow(price, 0);
		screen.findViewById(R.id.goodManager_take_down).performClick();
		// Removing the checked row leaves 10 - 1 = 9 rows on the page; the refresh after
		// cancelling counts 17 again with a full page of 10.
		GoodScreens.waitForRows(price, 9);
		assertEquals("法国舒缓修护精华 30ml", GoodScreens.titles(price).get(0));
		screen.findViewById(R.id.goodManager_op_cancel).performClick();
		screen.onHeaderRefresh(null);
		TestSupport.advance(1000);
		TestSupport.waitFor("reloaded", () -> "正在销售(17)".equals(label(screen, R.id.goodManager_selling)));
		assertEquals(10, GoodScreens.titles(price).size());
	}

	@Test
	public void theStatusLabelsFollowEveryReplyDownToNone() {
		// A fresh shop has only PERFUME on sale, so checking all and taking them down empties the
		// list.
		ShopOwner.fresh();
		GoodScreens.putOnSale(PERFUME);
		GoodManagerActivity screen = TestSupport.launch(GoodManagerActivity.class);
		ListView price = GoodScreens.list(screen, 0);
		GoodScreens.waitForRows(price, 1);
		assertEquals("正在销售(1)", label(screen, R.id.goodManager_selling));

		screen.findViewById(R.id.goodManager_Edit).performClick();
		screen.findViewById(R.id.goodManager_check_all).performClick();
		screen.findViewById(R.id.goodManager_take_down).performClick();
		GoodScreens.waitForRows(price, 0);
		// The commission tab loads its list: its reply counts none on sale.
		screen.findViewById(R.id.goodManager_comm).performClick();
		TestSupport.waitFor("none on sale", () -> "正在销售(0)".equals(label(screen, R.id.goodManager_selling)));
		// The same reply also sets the sold-out label to 0.
		assertEquals("已售罄(0)", label(screen, R.id.goodManager_selled));
	}

	@Test
	public void aRowOpensTheDetailWhoseTakeDownLeavesTheList() {
		GoodScreens.putOnSale(PERFUME);
		GoodManagerActivity screen = open();
		ListView price = GoodScreens.list(screen, 0);
		GoodScreens.tapRow(price, 0);
		// The row starts the detail for a result, so the detail's result code can be fed back to
		// this screen.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(PERFUME, started.intent.getStringExtra("goods_id"));
		GoodDetailActivity detail = TestSupport.launch(GoodDetailActivity.class, started.intent);
		TestSupport.waitFor("detail", () -> TestSupport.text(detail.getWindow().getDecorView(),
				R.id.goodDetail_txt_goodName).equals("法国经典淡香水 50ml"));
		assertEquals("下架", TestSupport.text(detail.getWindow().getDecorView(), R.id.goodDetail_txt_op));

		detail.findViewById(R.id.goodDetail_op).performClick();
		TestSupport.waitForToast("已成功下架！");
		assertEquals(1031, shadowOf(detail).getResultCode());
		// Feeding back 1031 removes the row without a reload: 10 - 1 = 9 rows, with the next good
		// first.
		shadowOf(screen).receiveResult(started.intent, 1031, null);
		assertEquals(9, GoodScreens.titles(price).size());
		assertEquals("法国舒缓修护精华 30ml", GoodScreens.titles(price).get(0));
	}

	@Test
	public void aGoodIsPinnedAndUnpinned() {
		GoodManagerActivity screen = open();
		final ListView price = GoodScreens.list(screen, 0);
		assertEquals("置顶", TestSupport.text(GoodScreens.row(price, 0), R.id.item_good_JIAN_txt));
		// Each answer reloads the list from the server.
		GoodScreens.row(price, 0).findViewById(R.id.item_good_JIAN).performClick();
		// Settling lets the pin reply and the reload it triggers arrive before the wait for rows.
		TestSupport.settle(500);
		GoodScreens.waitForRows(price, 10);
		assertEquals("取消置顶", TestSupport.text(GoodScreens.row(price, 0), R.id.item_good_JIAN_txt));
		GoodScreens.row(price, 0).findViewById(R.id.item_good_JIAN).performClick();
		TestSupport.settle(500);
		GoodScreens.waitForRows(price, 10);
		assertEquals("置顶", TestSupport.text(GoodScreens.row(price, 0), R.id.item_good_JIAN_txt));
	}

	@Test
	public void aGoodIsShared() {
		GoodManagerActivity screen = open();
		ListView price = GoodScreens.list(screen, 0);
		assertEquals("分享", TestSupport.text(GoodScreens.row(price, 0), R.id.item_good_txt_share));
		GoodScreens.row(price, 0).findViewById(R.id.item_good_share).performClick();
		ShareTest.choose(screen, "复制链接");
		// The copied link is HTTP_URL followed by the goods page with shop 1 and the first row's
		// id, 1010.
		assertEquals(AppData.HTTP_URL + "h5/goods.html?shop=1&id=1010", GoodScreens.clipboard());
	}

	@Test
	public void searchAndAddOpenTheirScreens() {
		GoodManagerActivity screen = open();
		screen.findViewById(R.id.search).performClick();
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoodSearchActivity.class.getName(), search.getComponent().getClassName());
		// The search intent carries FLAG_IS_SELLING true while the on-sale status is shown.
		assertTrue(search.getBooleanExtra("FLAG_IS_SELLING", false));
		screen.findViewById(R.id.goodManager_Add).performClick();
		TestSupport.next(screen, GoodAddActivity.class);
	}

	@Test
	public void aPageGoesToTheTabThatAskedForIt() {
		GoodManagerActivity screen = open();
		ListView price = GoodScreens.list(screen, 0);
		ListView comm = GoodScreens.list(screen, 1);
		screen.findViewById(R.id.goodManager_comm).performClick();
		GoodScreens.waitForRows(comm, 10);
		screen.findViewById(R.id.goodManager_price).performClick();
		// The next price page is on its way when the user goes back to the commission tab.
		screen.onFooterLoad(null);
		screen.findViewById(R.id.goodManager_comm).performClick();
		// The price list ends with 17 rows plus the header, 18 in all, while the commission list
		// keeps its 10.
		GoodScreens.waitForRows(price, 17);
		TestSupport.settle(300);
		assertEquals(10, GoodScreens.titles(comm).size());
		assertEquals("the price list heard of its page", 18, price.getCount());
	}

	@Test
	public void aPullThatFailsEndsAndItsPageIsAskedAgain() {
		GoodManagerActivity screen = open();
		// The server address is saved before going offline and restored afterwards, so the later
		// pull up reaches the same server.
		String server = AppData.HTTP_URL;
		TestSupport.offline();
		GoodScreens.pullDown(screen, 0);
		// Advancing the clock passes the refresh delay, so the failed reload runs before the pull
		// is expected to end.
		TestSupport.advance(1000);
		GoodScreens.waitForThePullToEnd(screen, 0);
		// A pull up with the network down must also leave its pulling state.
		GoodScreens.pullUp(screen, 0);
		GoodScreens.waitForThePullToEnd(screen, 0);

		AppData.HTTP_URL = server;
		// The failed second page is asked for again, and rows 11 to 17 arrive, making 17.
		GoodScreens.pullUp(screen, 0);
		GoodScreens.waitForRows(GoodScreens.list(screen, 0), 17);
	}

	@Test
	public void leavingBeforeThePullDownReloadsIsQuiet() {
		ActivityController<GoodManagerActivity> controller = Robolectric.buildActivity(GoodManagerActivity.class).setup();
		GoodManagerActivity screen = controller.get();
		GoodScreens.waitForRows(GoodScreens.list(screen, 0), 10);
		screen.onHeaderRefresh(null);
		screen.finish();
		// The activity is walked through pause, stop and destroy after finish, so the delayed
		// reload runs only after destroy.
		controller.pause().stop().destroy();
		// The delayed reload and any reply find the screen gone.
		TestSupport.advance(1000);
		TestSupport.settle(500);
	}
}
