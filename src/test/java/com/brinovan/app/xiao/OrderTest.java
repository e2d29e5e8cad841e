/*
 * Drives the order screens under Robolectric: the order list with its two pager tabs, paging by
 * pull-up and refreshing by pull-down, and the search by order number. Most tests reach the list
 * by clicking through from the main screen against the server that setUp starts. One test instead
 * points AppData.HTTP_URL at its own local server so that it controls when a reply arrives. The
 * helpers fake a pull with a synthetic touch drag, and read rows by asking the list's adapter to
 * build each row view.
 */
package com.brinovan.app.xiao;

import static com.brinovan.app.xiao.TestSupport.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The order list (two tabs, paging) and the search by order number. Its static helpers (log in
 * to the main screen, pull a list, read rows and toasts) serve the other order, team and
 * statistics tests too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OrderTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test starts against the server that TestSupport.server()
		// provides; the offline and late-server tests change AppData.HTTP_URL from there.
		TestSupport.server();
	}


	/** Drags the pull view down (refresh) or up (next page), far enough to start it. */
	static void pull(View pullView, boolean down) {
		ListView list = (ListView) pullView.findViewById(R.id.mListView);
		if (list != null) {
			// Selects the first row for a refresh or the last row for a next page, so the list
			// sits at the edge the drag starts from; the short settle lets the selection take
			// effect before the touch events arrive.
			list.setSelection(down ? 0 : list.getCount() - 1);
			TestSupport.settle(50);
		}
		// The drag starts at the view's centre. For a 1000-pixel-high view pulled down, y goes
		// 500, 540, 700, 900, so the gesture covers 400 pixels in total.
		float x = pullView.getWidth() / 2f;
		float y = pullView.getHeight() / 2f;
		float dir = down ? 1 : -1;
		long t = SystemClock.uptimeMillis();
		float[] ys = { y, y + dir * 40, y + dir * 200, y + dir * 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE };
		for (int i = 0; i < ys.length; i++) {
			// All events share the down time t and are spaced 20 ms apart (t, t+20, t+40, t+60);
			// each is recycled after dispatch because obtain() draws from a shared pool.
			MotionEvent ev = MotionEvent.obtain(t, t + i * 20, actions[i], x, ys[i], 0);
			pullView.dispatchTouchEvent(ev);
			ev.recycle();
		}
		// The UP is sent at t+100 at the last move position, which ends the gesture where the drag
		// stopped.
		MotionEvent up = MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, ys[3], 0);
		pullView.dispatchTouchEvent(up);
		up.recycle();
	}

	/** The page of the pager at index (pages are laid out side by side). */
	static View page(ViewPager pager, int index) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Pages are matched by their left offset, not by child order: with a pager 480 pixels
			// wide, page 1 is the child whose left is 480. If no child sits at that offset, the
			// assertion error reports the missing index.
			if (child.getLeft() == index * pager.getWidth()) {
				return child;
			}
		}
		throw new AssertionError("no page " + index);
	}


	/** The number of rows the list under root shows (headers left out). */
	static int rows(View root) {
		ListView list = (ListView) root.findViewById(R.id.mListView);
		// The adapter's count includes header rows, so they are subtracted: an adapter count of 11
		// with one header gives 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	/** The texts of row i of the list under root, as its adapter draws it. */
	static List<String> row(View root, int i) {
		ListView list = (ListView) root.findViewById(R.id.mListView);
		// The header count shifts the position, so i is 0 for the first data row. A null
		// convertView makes the adapter build a fresh view instead of reusing one shown on screen.
		return TestSupport.texts(list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list));
	}

	@Test
	public void theOrdersShowInTwoTabsTenAPage() {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.mainFragment_orderManager).performClick();
		OrderAct orders = TestSupport.next(main, OrderAct.class);
		TestSupport.settle(500);
		assertEquals("订单列表", ((TextView) orders.findViewById(R.id.title)).getText().toString());
		ViewPager pager = (ViewPager) orders.findViewById(R.id.orderFragment_viewPager);
		View all = page(pager, 0);
		// The first page holds ten orders; the first row's texts are order number, state, buyer,
		// amount and commission, then the order time, which only has its leading century fixed.
		assertEquals(10, rows(all));
		List<String> first = row(all, 0);
		assertEquals(Arrays.asList("订单号: 100001", "待支付", "王芳", "金额: 247.70元", "佣金: ￥45.10元"), first.subList(0, 5));
		assertTrue(first.get(5).startsWith("下单时间: 20"));

		// Pull up for the next pages: 32 orders, then the last pull only says so.
		for (int expected : new int[] { 20, 30, 32 }) {
			pull(all.findViewById(R.id.mPullRefreshView), false);
			TestSupport.waitFor(expected + " orders", () -> rows(all) == expected);
		}
		pull(all.findViewById(R.id.mPullRefreshView), false);
		TestSupport.settle(300);
		assertEquals("全部数据加载完成！", toast());
		assertEquals(32, rows(all));

		// Every state has its label; the shipped, confirmed and finished ones offer the logistics.
		Set<String> states = new HashSet<String>();
		int logistics = 0;
		for (int i = 0; i < 32; i++) {
			List<String> texts = row(all, i);
			states.add(texts.get(1));
			if (texts.contains("查看物流")) {
				logistics++;
				assertTrue(texts.get(1), Arrays.asList("已发货", "已确认", "已完成").contains(texts.get(1)));
			}
		}
		assertEquals(new HashSet<String>(Arrays.asList("待支付", "备货中", "已发货", "已确认", "已取消", "已关闭", "已完成")), states);
		assertEquals(28, logistics);

		// A pull-down refresh drops the loaded pages and shows only the first ten rows again.
		pull(all.findViewById(R.id.mPullRefreshView), true);
		TestSupport.waitFor("the first page again", () -> rows(all) == 10);

		orders.findViewById(R.id.orderFragment_Sended).performClick();
		// The second tab lives on pager page 1; it loads its own first page, which must contain
		// only logistics-bearing states.
		View sent = page(pager, 1);
		TestSupport.waitFor("the second tab", () -> rows(sent) == 10);
		for (int i = 0; i < 10; i++) {
			assertTrue(Arrays.asList("已发货", "已确认", "已完成").contains(row(sent, i).get(1)));
			assertTrue(row(sent, i).contains("查看物流"));
		}

		orders.findViewById(R.id.orderFragment_all).performClick();
		TestSupport.waitFor("the first tab", () -> rows(all) == 10);
		// Pressing back must finish the order activity rather than leave it open.
		orders.findViewById(R.id.back).performClick();
		assertTrue(orders.isFinishing());
	}

	@Test
	public void eachTabKeepsItsOwnListAndPageCount() {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.mainFragment_orderManager).performClick();
		OrderAct orders = TestSupport.next(main, OrderAct.class);
		ViewPager pager = (ViewPager) orders.findViewById(R.id.orderFragment_viewPager);
		View all = page(pager, 0);
		TestSupport.waitFor("the first tab", () -> rows(all) == 10);
		orders.findViewById(R.id.orderFragment_Sended).performClick();
		View sent = page(pager, 1);
		TestSupport.waitFor("the second tab", () -> rows(sent) == 10);
		// Opening the second tab must not touch the first tab's already loaded ten rows.
		assertEquals(10, rows(all));

		// 32 orders are four pages, the 28 shipped ones three: a refresh of the shipped tab
		// leaves the first tab's last page to load.
		orders.findViewById(R.id.orderFragment_all).performClick();
		for (int expected : new int[] { 20, 30 }) {
			pull(all.findViewById(R.id.mPullRefreshView), false);
			TestSupport.waitFor(expected + " orders", () -> rows(all) == expected);
		}
		orders.findViewById(R.id.orderFragment_Sended).performClick();
		pull(sent.findViewById(R.id.mPullRefreshView), true);
		// The refreshing text is checked right after the drag, before the reply arrives; the wait
		// afterwards gives the reply time to land.
		assertTrue(TestSupport.texts(sent).contains("正在刷新..."));
		TestSupport.waitFor("the refresh", () -> !TestSupport.texts(sent).contains("正在刷新..."));
		orders.findViewById(R.id.orderFragment_all).performClick();
		pull(all.findViewById(R.id.mPullRefreshView), false);
		TestSupport.waitFor("32 orders", () -> rows(all) == 32);
	}

	@Test
	public void searchFindsOrdersByTheirNumber() {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.mainFragment_orderManager).performClick();
		OrderAct orders = TestSupport.next(main, OrderAct.class);
		orders.findViewById(R.id.search).performClick();
		OrderSearchActivity search = TestSupport.next(orders, OrderSearchActivity.class);
		View root = search.getWindow().getDecorView();
		EditText number = (EditText) search.findViewById(R.id.Search_edit);

		// Searching with an empty field is refused with a toast before any request is made.
		search.findViewById(R.id.search).performClick();
		assertEquals("请输入订单号！", toast());

		// A full number matches exactly one order, whose row shows that number, its state and its
		// buyer.
		number.setText("100032");
		search.findViewById(R.id.search).performClick();
		TestSupport.waitFor("one order", () -> rows(root) == 1);
		assertEquals(Arrays.asList("订单号: 100032", "已完成", "邓超"), row(root, 0).subList(0, 3));

		// Part of a number finds every order holding it, a page at a time.
		number.setText("1000");
		// The img view triggers the same search as the search button; the partial number "1000"
		// matches all 32 orders, paged like the order list (10, 20, 30, 32), and a further pull
		// only toasts.
		search.findViewById(R.id.img).performClick();
		TestSupport.waitFor("a page", () -> rows(root) == 10);
		for (int expected : new int[] { 20, 30, 32 }) {
			pull(search.findViewById(R.id.mPullRefreshView), false);
			TestSupport.waitFor(expected + " orders", () -> rows(root) == expected);
		}
		pull(search.findViewById(R.id.mPullRefreshView), false);
		assertEquals("全部数据加载完成！", toast());

		// A number that matches nothing leaves zero rows and shows the no_data view with its
		// message.
		number.setText("999");
		search.findViewById(R.id.search).performClick();
		TestSupport.waitFor("no order", () -> search.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals(0, rows(root));
		assertTrue(TestSupport.texts(root).contains("没有找到相关订单~"));
	}

	@Test
	public void aTabsReplyIsShownOnThatTabAfterASwitch() throws Exception {
		// A server without orders whose answer for the first tab comes after the switch.
		CountDownLatch switched = new CountDownLatch(1);
		// Port 0 lets the system pick a free port. The cached thread pool lets the blocked
		// first-tab request wait without holding up the second tab's request.
		HttpServer late = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		late.setExecutor(Executors.newCachedThreadPool());
		late.createContext("/", ex -> {
			// Only requests whose body contains type=0, which the test treats as the first tab's,
			// wait on the latch, for up to 5 seconds; every request then gets an empty list with
			// result 1 and count 0.
			if (new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("type=0")) {
				try {
					switched.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
			byte[] body = "{\"result\":1,\"info\":\"\",\"count\":0,\"duo_list\":[]}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		late.start();
		try {
			AppData.HTTP_URL = "http://127.0.0.1:" + late.getAddress().getPort() + "/";
			OrderAct orders = TestSupport.launch(OrderAct.class);
			// The switch happens while the first tab's request is still held; counting the latch
			// down only afterwards makes that reply arrive after the switch.
			orders.findViewById(R.id.orderFragment_Sended).performClick();
			switched.countDown();
			ViewPager pager = (ViewPager) orders.findViewById(R.id.orderFragment_viewPager);
			View all = page(pager, 0);
			// The first tab's page must still receive its own empty reply, showing no_data, rather
			// than the reply being dropped or applied to the visible tab.
			TestSupport.waitFor("the first tab's reply", () -> all.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
			orders.findViewById(R.id.orderFragment_all).performClick();
			assertTrue(TestSupport.texts(all).contains("暂无数据"));
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			late.stop(0);
		}
	}

	@Test
	public void aFailedPullFinishesAndItsPageIsAskedAgain() throws Exception {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.mainFragment_orderManager).performClick();
		OrderAct orders = TestSupport.next(main, OrderAct.class);
		orders.findViewById(R.id.orderFragment_Sended).performClick();
		View sent = page((ViewPager) orders.findViewById(R.id.orderFragment_viewPager), 1);
		TestSupport.waitFor("the second tab", () -> rows(sent) == 10);

		// Without network the pull up finishes; back online it asks for the same page.
		View sentPull = sent.findViewById(R.id.mPullRefreshView);
		// The working URL is saved before going offline so it can be put back for the retry.
		String online = AppData.HTTP_URL;
		TestSupport.offline();
		pull(sentPull, false);
		// Right after the drag the view reports that it is pulling; the wait checks that a failed
		// request still ends that state.
		assertTrue(TestSupport.pulling(sentPull));
		TestSupport.waitFor("the failed pull to finish", () -> !TestSupport.pulling(sentPull));
		AppData.HTTP_URL = online;
		pull(sentPull, false);
		TestSupport.waitFor("the second page", () -> rows(sent) == 20);
		// Asks the server directly for page 1 of type 3, the page expected to follow the ten rows
		// already shown. Its first order number must be row 10, proving the failed pull did not
		// advance the page counter.
		String second = TestSupport.call("Order_List", "type", "3", "order_sn", "", "page", "1")
				.getJSONArray("duo_list").getJSONObject(0).getString("order_sn");
		assertEquals("订单号: " + second, row(sent, 10).get(0));
	}

	@Test
	public void aFailedSearchPullFinishesAndItsPageIsAskedAgain() {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.mainFragment_orderManager).performClick();
		OrderAct orders = TestSupport.next(main, OrderAct.class);
		orders.findViewById(R.id.search).performClick();
		OrderSearchActivity search = TestSupport.next(orders, OrderSearchActivity.class);
		View root = search.getWindow().getDecorView();
		View pullView = search.findViewById(R.id.mPullRefreshView);
		((EditText) search.findViewById(R.id.Search_edit)).setText("1000");
		search.findViewById(R.id.search).performClick();
		TestSupport.waitFor("a page", () -> rows(root) == 10);

		String online = AppData.HTTP_URL;
		TestSupport.offline();
		pull(pullView, false);
		assertTrue(TestSupport.pulling(pullView));
		TestSupport.waitFor("the failed load to finish", () -> !TestSupport.pulling(pullView));
		AppData.HTTP_URL = online;
		pull(pullView, false);
		TestSupport.waitFor("the second page", () -> rows(root) == 20);
		// The search numbers run in sequence, so the second page starts at 100011; that holds only
		// if the failed load did not skip a page.
		assertEquals("订单号: 100011", row(root, 10).get(0));

		// A failed refresh finishes too, and the list it emptied shows so.
		TestSupport.offline();
		pull(pullView, true);
		TestSupport.waitFor("the failed refresh to finish", () -> !TestSupport.pulling(pullView));
		ListView list = (ListView) search.findViewById(R.id.mListView);
		assertEquals(list.getHeaderViewsCount(), list.getCount());
	}
}
