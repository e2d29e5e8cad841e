/*
 * Robolectric tests of the logistics screen. The first test reaches it through an order row's
 * button, the second launches it directly with an order number. The h2000dp qualifier makes the
 * screen 2000dp tall, so the order list lays out the rows that the first test reads with
 * getChildAt. shown flattens the texts of the logistics list, header first, so a single list
 * assertion covers the carrier, the order number and the steps.
 */
package com.brinovan.app.xiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The logistics of an order, opened from the order list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class LogisticsTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** The texts the logistics list shows: its header, then the steps. */
	private static List<String> shown(CheckLogisticsAct screen) {
		return TestSupport.texts(screen.findViewById(R.id.check_logistics_list));
	}

	@Test
	public void aFinishedOrderShowsItsCarrierAndStepsNewestFirst() {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.mainFragment_orderManager).performClick();
		OrderAct orders = TestSupport.next(main, OrderAct.class);
		View all = OrderTest.page((ViewPager) orders.findViewById(R.id.orderFragment_viewPager), 0);
		// The wait ends once ten orders are counted on the first pager page.
		TestSupport.waitFor("the orders", () -> OrderTest.rows(all) == 10);
		// 100005, finished three days ago, is the fifth order.
		ListView list = (ListView) all.findViewById(R.id.mListView);
		// getChildAt counts drawn children, headers included, so the header count is added to
		// reach the fifth order (index 4).
		View row = list.getChildAt(list.getHeaderViewsCount() + 4);
		// withText fails if the row lacks that text, so the right order is confirmed before its
		// button is tapped.
		TestSupport.withText(row, "订单号: 100005");
		TestSupport.withText(row, "查看物流").performClick();

		CheckLogisticsAct logistics = TestSupport.next(orders, CheckLogisticsAct.class);
		TestSupport.waitFor("the steps", () -> shown(logistics).contains("顺丰速运"));
		assertEquals("物流信息", ((android.widget.TextView) logistics.findViewById(R.id.title)).getText().toString());
		List<String> texts = shown(logistics);
		assertEquals(Arrays.asList("物流公司：", "顺丰速运", "订单编号：", "100005", "已签收，签收人：本人"), texts.subList(0, 5));
		assertEquals("【保税仓】商家已发货，包裹已出库", texts.get(texts.size() - 2));
		// 4 header texts plus 2 texts for each of five steps gives 14. Newest comes first, so the
		// oldest step's first text is second to last.
		assertEquals(4 + 5 * 2, texts.size());
		assertEquals(View.GONE, logistics.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void anOrderWithoutStepsShowsTheEmptyStateAndAnUnknownOneSaysSo() {
		TestSupport.mainScreen();
		// 100001 is not paid yet: nothing has been sent.
		Intent intent = new Intent(TestSupport.app(), CheckLogisticsAct.class).putExtra("order_sn", "100001");
		CheckLogisticsAct logistics = TestSupport.launch(CheckLogisticsAct.class, intent);
		TestSupport.waitFor("the empty state", () -> logistics.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		// With no steps, the list is hidden and only the empty state shows.
		assertEquals(View.GONE, logistics.findViewById(R.id.check_logistics_list).getVisibility());
		assertTrue(TestSupport.texts(logistics.getWindow().getDecorView()).contains("暂无物流信息"));

		intent = new Intent(TestSupport.app(), CheckLogisticsAct.class).putExtra("order_sn", "999999");
		TestSupport.launch(CheckLogisticsAct.class, intent);
		// The unknown order gets no list; the server's refusal arrives as a toast.
		TestSupport.waitFor("the refusal", () -> "订单不存在".equals(TestSupport.toast()));
	}
}
