/*
 * Drives the shop statistics screen against the seeded server: it logs in, opens the screen from
 * the main screen, then checks the figure TextViews and the points the chart draws against the
 * paid orders. Chart points are read by drawing the chart view onto a bitmap-backed Canvas and
 * splitting Robolectric's record of drawn text into axis marks, x labels and values, whose sums
 * must equal the headline figures. A second canvas, Drawn, measures each drawn text's box so a
 * narrow-screen test can check that labels stay inside the chart and apart. setUp resets app state
 * before every test, and the last test routes requests to its own local HTTP server instead.
 */
package com.brinovan.app.xiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shop's statistics: the figures of the paid orders and the visits by period, the chart, the
 * top three and the top-ten records.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StatisticsTest {

	/**
	 * Runs before every test, so each starts with the app pointed at the shared server and its
	 * static login and preference fields emptied; without it, one test's login would carry into
	 * the next.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
	}

	/**
	 * Casts without a check: the id must name a TextView on this screen, or a ClassCastException
	 * ends the test.
	 */
	private static String text(ShopCalculateActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The points the chart draws: its x labels and the values written over them. */
	private static List<List<String>> chart(ShopCalculateActivity screen) {
		View chart = screen.findViewById(R.id.chart_view);
		// The bitmap takes the chart's laid-out size, so the chart must already be measured with a
		// non-zero width and height; the h2000dp qualifier on the class gives the screen room.
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		List<String> texts = new ArrayList<String>();
		// ShadowCanvas keeps every drawText call in order, and the split below depends on that
		// order.
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		// Five marks on the y axis, then the labels, then the values.
		int n = (texts.size() - 5) / 2;
		// Index 0 holds the x labels and index 1 the values; both are subList views over texts.
		return Arrays.asList(texts.subList(5, 5 + n), texts.subList(5 + n, texts.size()));
	}

	/**
	 * Each value must parse as a BigDecimal, so a value drawn with a unit throws
	 * NumberFormatException; an empty list sums to zero. BigDecimal.equals also compares scale, so
	 * the order check against new BigDecimal(29) passes only when order values are drawn without
	 * decimals, and the sales check against 15187.80 only when they carry two.
	 */
	private static BigDecimal sum(List<String> values) {
		BigDecimal sum = BigDecimal.ZERO;
		for (String v : values) {
			sum = sum.add(new BigDecimal(v));
		}
		return sum;
	}

	/** A canvas that keeps each text drawn on it and the box the text takes. */
	private static class Drawn extends Canvas {
		/**
		 * The field initializers run after super returns and before the constructor body's
		 * view.draw, so both lists exist when drawText is first called. Only drawText is
		 * overridden; text drawn through other Canvas methods is not recorded.
		 */
		final List<String> texts = new ArrayList<String>();
		final List<RectF> boxes = new ArrayList<RectF>();

		Drawn(View view) {
			super(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
			view.draw(this);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			float width = paint.measureText(text);
			// Example: width 40 with centre alignment at x = 100 gives a box from 80 to 120; with
			// right alignment, from 60 to 100. Vertically the box runs from the baseline plus
			// ascent (negative, so above) to the baseline plus descent.
			float left = paint.getTextAlign() == Paint.Align.CENTER ? x - width / 2
					: paint.getTextAlign() == Paint.Align.RIGHT ? x - width : x;
			texts.add(text);
			boxes.add(new RectF(left, y + paint.ascent(), left + width, y + paint.descent()));
		}
	}

	/** Each text the chart draws lies inside it, clear of the others. */
	private static void assertLabelsFit(View chart) {
		// Draws the chart once; each box must lie within the chart's bounds and must not meet any
		// earlier box, so every pair is compared and a clash names both texts.
		Drawn drawn = new Drawn(chart);
		for (int i = 0; i < drawn.boxes.size(); i++) {
			RectF box = drawn.boxes.get(i);
			assertTrue(drawn.texts.get(i) + " " + box, new RectF(0, 0, chart.getWidth(), chart.getHeight()).contains(box));
			for (int j = 0; j < i; j++) {
				assertFalse(drawn.texts.get(j) + " " + drawn.texts.get(i),
						RectF.intersects(drawn.boxes.get(j), box));
			}
		}
	}

	private static ShopCalculateActivity statistics() {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.mainFragment_Statistics).performClick();
		ShopCalculateActivity screen = TestSupport.next(main, ShopCalculateActivity.class);
		// The wait ends when the order count leaves its initial 0, which needs the data to hold at
		// least one paid order; settle then lets the other replies (chart, top sellers) land
		// before the caller reads them.
		TestSupport.waitFor("the figures", () -> !text(screen, R.id.Sale_order).equals("0"));
		TestSupport.settle(200);
		return screen;
	}

	@Test
	public void theFiguresComeFromThePaidOrdersByFigureAndPeriod() {
		ShopCalculateActivity screen = statistics();
		assertEquals("店铺统计", text(screen, R.id.title));
		// 29 paid orders of the 32 seeded (one pending, one cancelled, one closed), 286 visits.
		assertEquals("29", text(screen, R.id.Sale_order));
		assertEquals("15187.80", text(screen, R.id.Sale_money));
		assertEquals("2130.70", text(screen, R.id.Sale_comm));
		assertEquals("286", text(screen, R.id.good_pv_tv));
		// All time: a point a month, the orders counted.
		List<List<String>> points = chart(screen);
		// The all-time chart's last x label ends with the month marker, showing one point per
		// month; the values must add up to the 29 paid orders.
		assertTrue(points.get(0).toString(), points.get(0).get(points.get(0).size() - 1).endsWith("月"));
		assertEquals(new BigDecimal(29), sum(points.get(1)));
		// The top three sellers' pictures.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.Sale_3).getVisibility());

		// Choosing the sales figure redraws the chart with the same period's amounts, so the drawn
		// values must sum to the sales total.
		screen.findViewById(R.id.sale_linear).performClick();
		TestSupport.waitFor("the sales chart", () -> sum(chart(screen).get(1)).equals(new BigDecimal("15187.80")));
		assertEquals("销售额", text(screen, R.id.chart_tip_tv));

		screen.findViewById(R.id.shopCalcu_Time).performClick();
		// The latest dialog is the period picker the click just opened; its list offers three
		// periods.
		Dialog periods = ShadowDialog.getLatestDialog();
		assertTrue(periods.isShowing());
		ListView list = (ListView) periods.findViewById(R.id.dialog_listView);
		assertEquals(3, list.getAdapter().getCount());
		// Position 1 is the week; picking it must close the dialog and set the period text.
		list.performItemClick(null, 1, 0); // 最近一周
		assertFalse(periods.isShowing());
		assertEquals("最近一周", text(screen, R.id.shopCalcu_Time_txt));
		// Days are labelled MM-dd, months 6月.
		TestSupport.waitFor("a week of days", () -> chart(screen).get(0).size() == 7
				&& chart(screen).get(0).get(0).contains("-"));
		// A week holds some but not all of the paid orders, so the count lies strictly between 0
		// and 29, and the sales figure must equal the sum of the week's drawn values.
		int orders = Integer.parseInt(text(screen, R.id.Sale_order));
		assertTrue(orders > 0 && orders < 29);
		assertEquals(new BigDecimal(text(screen, R.id.Sale_money)), sum(chart(screen).get(1)));

		// The wait checks the tip and the values together, so a chart still drawing sales values
		// under the commission tip does not pass.
		screen.findViewById(R.id.comm_linear).performClick();
		TestSupport.waitFor("the commission chart", () -> "佣金".equals(text(screen, R.id.chart_tip_tv))
				&& sum(chart(screen).get(1)).equals(new BigDecimal(text(screen, R.id.Sale_comm))));
	}

	@Test
	@Config(qualifiers = "w320dp-h2000dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theChartsLabelsFitA320dpWideScreen() {
		// Native graphics and a 320dp width make measureText give real widths, so the week's seven
		// date labels and the scale must fit a narrow chart.
		ShopCalculateActivity screen = statistics();
		View chart = screen.findViewById(R.id.chart_view);
		screen.findViewById(R.id.shopCalcu_Time).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listView)).performItemClick(null, 1, 0);
		// A dash in any drawn text means a date label, so the week's points have replaced the
		// monthly ones.
		TestSupport.waitFor("a week of days", () -> new Drawn(chart).texts.toString().contains("-"));
		// the week's orders: seven days' dates, a scale of tenths
		assertLabelsFit(chart);

		screen.findViewById(R.id.comm_linear).performClick();
		// the week's commission: the top of the scale (the fifth text) is a maximum with cents
		TestSupport.waitFor("the commission", () -> new Drawn(chart).texts.get(4).contains("."));
		assertLabelsFit(chart);
	}

	@Test
	public void theRecordsListTheTopTenBySalesAndByVisits() {
		ShopCalculateActivity screen = statistics();
		// The records button opens the ranking screen as the next started activity.
		screen.findViewById(R.id.shopCalcu_Record).performClick();
		CalRecordActivity sales = TestSupport.next(screen, CalRecordActivity.class);
		View root = sales.getWindow().getDecorView();
		// rows and row come from OrderTest: ten rows are shown, the first and the tenth being the
		// top and the bottom of the sales ranking, each with its count.
		TestSupport.waitFor("the top ten", () -> OrderTest.rows(root) == 10);
		assertEquals("销量排行", ((TextView) sales.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("韩国补水保湿面膜 10片", "23 件"), OrderTest.row(root, 0));
		assertEquals(Arrays.asList("法国舒缓修护精华 30ml", "6 件"), OrderTest.row(root, 9));

		// Nothing in the app asks for the visits yet; the screen serves them as type 1.
		Intent intent = new Intent(TestSupport.app(), CalRecordActivity.class).putExtra("type", 1);
		// Launched directly with type 1 in the intent; the same activity then titles and fills
		// itself as the visits ranking.
		CalRecordActivity visits = TestSupport.launch(CalRecordActivity.class, intent);
		View visitsRoot = visits.getWindow().getDecorView();
		TestSupport.waitFor("the most visited", () -> OrderTest.rows(visitsRoot) == 10);
		assertEquals("流量排行", ((TextView) visits.findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("日本婴儿纸尿裤 M号 64片", "25 件"), OrderTest.row(visitsRoot, 0));
	}

	@Test
	public void fewerTopSellersLeaveNoEarlierPicture() throws Exception {
		// A shop whose top sellers are three goods at first, then one.
		AtomicInteger asked = new AtomicInteger();
		// Port 0 lets the system choose a free port, read back below to build the base URL.
		HttpServer shop = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		shop.createContext("/", ex -> {
			String reply = "{\"result\":1,\"info\":\"\",\"ordernum\":\"3\",\"money\":\"30.00\",\"yongji\":\"3.00\",\"click\":\"9\",\"diagram\":[]}";
			// Only the top-seller request is told apart, by the act in its query; every other
			// request gets the same figures reply with an empty chart.
			if (ex.getRequestURI().getQuery().contains("Calcu_Sale_10")) {
				String good = "{\"goods_thumb\":\"\"}";
				// asked counts top-seller requests: the first gets three goods, every later one a
				// single good.
				reply = "{\"result\":1,\"info\":\"\",\"data\":[" + good
						+ (asked.getAndIncrement() == 0 ? "," + good + "," + good : "") + "]}";
			}
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			// The length sent is the byte count of the UTF-8 body, which differs from the
			// character count for non-ASCII text.
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		shop.start();
		try {
			// Set after setUp has pointed the app at the shared server, so this screen's requests
			// all go to the local one; the finally block stops the server but leaves HTTP_URL,
			// which the next test's setUp sets again.
			AppData.HTTP_URL = "http://127.0.0.1:" + shop.getAddress().getPort() + "/";
			ShopCalculateActivity screen = TestSupport.launch(ShopCalculateActivity.class);
			// All three slots visible means the first, three-good reply has been applied.
			TestSupport.waitFor("three pictures", () -> screen.findViewById(R.id.Sale_3).getVisibility() == View.VISIBLE);
			screen.findViewById(R.id.order_linear).performClick();
			// Clicking the order figure makes the screen ask again, bringing the second, one-good
			// top-seller reply.
			TestSupport.waitFor("the second reply", () -> asked.get() == 2);
			// asked moves when the server answers, before the app handles the reply, so settle
			// gives that reply time to reach the views.
			TestSupport.settle(300);
			assertEquals(View.VISIBLE, screen.findViewById(R.id.Sale_1).getVisibility());
			// Slots 2 and 3 must be INVISIBLE, keeping their space, rather than left showing the
			// pictures from the first reply.
			assertEquals(View.INVISIBLE, screen.findViewById(R.id.Sale_2).getVisibility());
			assertEquals(View.INVISIBLE, screen.findViewById(R.id.Sale_3).getVisibility());
		} finally {
			shop.stop(0);
		}
	}
}
