/*
 * Robolectric tests for the catalogue screen that goods are added from, and for the category and
 * search screens it opens. Each test launches a screen after the two setup calls, then drives it
 * with clicks or direct calls to its pull-up handler. It waits for the replies to fill the lists
 * and checks the rows, labels, toasts and the intents the screen starts. Lists, rows and titles
 * are read through GoodScreens helpers, and launching and waiting go through TestSupport. One test
 * points AppData.HTTP_URL at a local HttpServer of its own and stops it in a finally block.
 */
package com.brinovan.app.xiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brinovan.app.xiao.base.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The catalogue to add goods from: categories, picked goods, ads, putting goods on sale and
 * taking them down, a category's goods and the searches.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodAddTest {

	/** A picked good the shop does not sell. */
	private static final String HONEY = "新西兰蜂蜜 500g";

	/**
	 * Runs before every test, so each test opens its screens only after both setup calls have run.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
		GoodScreens.login();
	}

	/** Replies still on their way land in this test, not the next. */
	private GoodAddActivity open() {
		// The wait ends only when the first category tab shows its name, which comes from the
		// catalogue reply, so callers read lists that are already filled.
		final GoodAddActivity screen = TestSupport.launch(GoodAddActivity.class);
		TestSupport.waitFor("catalogue", () -> TestSupport.text(screen.getWindow().getDecorView(),
				R.id.goodAdd_txt_cat_1).equals("母婴用品"));
		return screen;
	}

	/**
	 * Reads the sale button label of one row in the picked list; it flips between 上架 and 下架 as the
	 * good is put on sale or taken down.
	 */
	private static String button(ListView list, int index) {
		return TestSupport.text(GoodScreens.row(list, index), R.id.item_good_txt_share);
	}

	@Test
	public void showsTheCatalogueAndItsAds() {
		GoodAddActivity screen = open();
		View root = screen.getWindow().getDecorView();
		assertEquals("美妆个护", TestSupport.text(root, R.id.goodAdd_txt_cat_2));
		assertEquals("营养保健", TestSupport.text(root, R.id.goodAdd_txt_cat_3));
		assertEquals("食品生活", TestSupport.text(root, R.id.goodAdd_txt_cat_4));
		ListView picked = (ListView) screen.findViewById(R.id.goodAdd_listView);
		// The test server's reply gives 13 picked goods and 16 catalogue cells; the first picked
		// good is already on sale, so its button offers 下架.
		assertEquals(13, picked.getAdapter().getCount());
		assertEquals("德国婴儿配方奶粉2段 800g", GoodScreens.titles(picked).get(0));
		assertEquals("下架", button(picked, 0));
		GridView grid = (GridView) screen.findViewById(R.id.goodAdd_GridView);
		assertEquals(16, grid.getAdapter().getCount());

		// Ad pages come in a reply of their own, so they are waited for separately; clicking the
		// first ad opens the detail of good 1008.
		TestSupport.waitFor("the ads", () -> GoodScreens.pages(screen).size() == 3);
		GoodScreens.pages(screen).get(0).findViewById(R.id.item_img).performClick();
		Intent ad = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("1008", ad.getStringExtra("goods_id"));

		// A picked row opens the detail with type 1, the same type value GoodDetailTest uses to
		// open an on-sale good.
		GoodScreens.tapRow(picked, 0);
		Intent row = shadowOf(screen).getNextStartedActivity();
		assertEquals("1001", row.getStringExtra("goods_id"));
		assertEquals(1, row.getIntExtra("type", 0));
	}

	@Test
	public void afterARefusedTokenTheCatalogueAndItsAdsCome() {
		// With a stale token stored before launch, the screen still has to end with the full 13
		// picked goods and 16 cells.
		AppData.setTOKEN(TestSupport.app(), "stale");
		GoodAddActivity screen = open();
		assertEquals(13, ((ListView) screen.findViewById(R.id.goodAdd_listView)).getAdapter().getCount());
		assertEquals(16, ((GridView) screen.findViewById(R.id.goodAdd_GridView)).getAdapter().getCount());
		// The test waits for at least three ad pages and then settles, so any late or repeated ad
		// reply can arrive; the exact count of 3 then catches ads added twice.
		TestSupport.waitFor("the ads", () -> GoodScreens.pages(screen).size() >= 3);
		TestSupport.settle(300);
		assertEquals(3, GoodScreens.pages(screen).size());
	}

	@Test
	public void aPickedGoodIsPutOnSaleAndTakenDown() {
		GoodAddActivity screen = open();
		ListView picked = (ListView) screen.findViewById(R.id.goodAdd_listView);
		// The honey row is found by its title; its index is reused after reopening, so the test
		// relies on the reopened list keeping the same order.
		int honey = GoodScreens.titles(picked).indexOf(HONEY);
		assertEquals("上架", button(picked, honey));
		// The toast confirms the server's reply, and the button label then flips in place without
		// a reload.
		GoodScreens.row(picked, honey).findViewById(R.id.item_good_share).performClick();
		TestSupport.waitForToast("已成功上架！");
		assertEquals("下架", button(picked, honey));

		// The shop sells it now: the catalogue opened again offers to take it down.
		screen = open();
		// The list is looked up again because the second open launches a new screen.
		picked = (ListView) screen.findViewById(R.id.goodAdd_listView);
		assertEquals("下架", button(picked, honey));
		GoodScreens.row(picked, honey).findViewById(R.id.item_good_share).performClick();
		TestSupport.waitForToast("已成功下架！");
		assertEquals("上架", button(picked, honey));
	}

	@Test
	public void aSubCategoryListsItsGoodsSorted() {
		GoodAddActivity add = open();
		View tabs = add.findViewById(R.id.goodAdd_SlidingTab);
		// Clicking this category table shows the sliding tab strip with its three subcategories.
		add.findViewById(R.id.goodAdd_Table_mz).performClick();
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertEquals("[奶粉, 纸尿裤, 辅食]", TestSupport.texts(tabs).toString());
		((View) TestSupport.withText(tabs, "纸尿裤").getParent()).performClick();
		// The short settle lets the tap finish before the started category screen is taken from
		// the started intents.
		TestSupport.settle(100);
		GoodCatActivity cat = TestSupport.next(add, GoodCatActivity.class);
		assertEquals("纸尿裤", TestSupport.text(cat.getWindow().getDecorView(), R.id.title));

		// List 0 is the price tab; one tap on the price header reverses the order of its two rows.
		ListView price = GoodScreens.list(cat, 0);
		GoodScreens.waitForRows(price, 2);
		assertEquals("[日本婴儿拉拉裤 L号 44片, 日本婴儿纸尿裤 M号 64片]", GoodScreens.titles(price).toString());
		cat.findViewById(R.id.goodManager_price).performClick();
		TestSupport.waitFor("cheapest first", () -> GoodScreens.titles(price).size() == 2
				&& GoodScreens.titles(price).get(0).equals("日本婴儿纸尿裤 M号 64片"));
		// This is checked after the re-sort, so reloading the rows must not cost any tab list its
		// header.
		GoodScreens.assertEachListHasItsHeader(cat);

		GoodScreens.tapRow(price, 0);
		Intent detail = shadowOf(cat).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1004", detail.getStringExtra("goods_id"));
		cat.findViewById(R.id.search).performClick();
		// The search button on the category screen passes cat_id 12 to the screen it starts.
		assertEquals("12", shadowOf(cat).getNextStartedActivity().getStringExtra("cat_id"));
	}

	@Test
	public void aCategoryIsSearched() {
		// The search screen is launched directly with the cat_id extra it reads, without going
		// through the catalogue.
		Intent intent = new Intent(TestSupport.app(), GoodCatSearchActivity.class).putExtra("cat_id", "1");
		GoodCatSearchActivity screen = TestSupport.launch(GoodCatSearchActivity.class, intent);
		// An empty search box gets a toast prompt instead of results.
		screen.findViewById(R.id.search).performClick();
		assertEquals("请输入商品名称！", TestSupport.toast());

		ListView price = GoodScreens.list(screen, 0);
		((EditText) screen.findViewById(R.id.Search_edit)).setText("奶粉");
		screen.findViewById(R.id.search).performClick();
		GoodScreens.waitForRows(price, 3);
		assertEquals("[新西兰羊奶粉1段 900g, 德国婴儿配方奶粉2段 800g, 荷兰婴幼儿奶粉3段 900g]",
				GoodScreens.titles(price).toString());
		// One page only; a new search and a flipped sort after a pull up still show it.
		screen.onFooterLoad(null);
		// All three matches fit on the first page, so a pull up only toasts that everything is
		// loaded.
		assertEquals("全部数据加载完成！", TestSupport.toast());
		screen.findViewById(R.id.search).performClick();
		GoodScreens.waitForRows(price, 3);
		screen.onFooterLoad(null);
		screen.findViewById(R.id.goodManager_price).performClick();
		TestSupport.waitFor("cheapest first", () -> GoodScreens.titles(price).size() == 3
				&& GoodScreens.titles(price).get(0).equals("荷兰婴幼儿奶粉3段 900g"));
		GoodScreens.assertEachListHasItsHeader(screen);
		// List 1, the second tab, fills with the same three matches.
		GoodScreens.waitForRows(GoodScreens.list(screen, 1), 3);

		GoodScreens.tapRow(price, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals("1002", detail.getStringExtra("goods_id"));
		assertEquals(1, detail.getIntExtra("type", 0));
	}

	@Test
	public void theCatalogueIsSearchedAndPaged() {
		GoodAddActivity add = open();
		add.findViewById(R.id.search).performClick();
		GoodAddSearchActivity screen = TestSupport.next(add, GoodAddSearchActivity.class);
		screen.findViewById(R.id.search).performClick();
		assertEquals("请输入商品名称！", TestSupport.toast());

		// "0" is in 21 names: three pages.
		ListView price = GoodScreens.list(screen, 0);
		((EditText) screen.findViewById(R.id.Search_edit)).setText("0");
		screen.findViewById(R.id.search).performClick();
		// Pages hold ten rows: pull ups grow the list to 10, 20 and then 21, and the fourth pull
		// finds nothing more and toasts.
		GoodScreens.waitForRows(price, 10);
		assertEquals("法国经典淡香水 50ml", GoodScreens.titles(price).get(0));
		screen.onFooterLoad(null);
		GoodScreens.waitForRows(price, 20);
		screen.onFooterLoad(null);
		GoodScreens.waitForRows(price, 21);
		screen.onFooterLoad(null);
		assertEquals("全部数据加载完成！", TestSupport.toast());

		// A new search and a flipped sort start again from the first page.
		screen.findViewById(R.id.search).performClick();
		GoodScreens.waitForRows(price, 10);
		screen.onFooterLoad(null);
		GoodScreens.waitForRows(price, 20);
		// Flipping the price sort after two loaded pages drops the list back to a single page of
		// 10 rows.
		screen.findViewById(R.id.goodManager_price).performClick();
		GoodScreens.waitForRows(price, 10);
		assertEquals("韩国海苔脆片 10袋", GoodScreens.titles(price).get(0));
		GoodScreens.assertEachListHasItsHeader(screen);

		GoodScreens.tapRow(price, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1023", detail.getStringExtra("goods_id"));
		// Only the presence of the type extra is checked here, not its value.
		assertTrue(detail.hasExtra("type"));
	}

	@Test
	public void anAdOpensTheGoodsIdItsLinkEndsWith() throws Exception {
		// a server whose ads link a five-digit id, a bare short id and a page of no goods
		HttpServer ads = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 lets the system pick a free port, read back below; queries ending in Guang_Gao
		// get three ads, and every other request gets result 0 with a message.
		ads.createContext("/", ex -> {
			byte[] body = (ex.getRequestURI().getQuery().endsWith("Guang_Gao")
					? "{\"result\":1,\"info\":\"\",\"data\":[{\"img\":\"\",\"url\":\"h5/goods.html?id=10081\"},"
							+ "{\"img\":\"\",\"url\":\"12\"},{\"img\":\"\",\"url\":\"h5/sale.html\"}]}"
					: "{\"result\":0,\"info\":\"维护中\"}").getBytes(StandardCharsets.UTF_8);
			// The length sent is the byte count of the UTF-8 body, not the string length, because
			// a fixed length tells the client where the body ends.
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		ads.start();
		try {
			// HTTP_URL is pointed at this server's bound port, and stop(0) in finally frees the
			// server even when an assertion fails.
			AppData.HTTP_URL = "http://127.0.0.1:" + ads.getAddress().getPort() + "/";
			GoodAddActivity screen = TestSupport.launch(GoodAddActivity.class);
			TestSupport.waitFor("the ads", () -> GoodScreens.pages(screen).size() == 3);
			GoodScreens.pages(screen).get(0).findViewById(R.id.item_img).performClick();
			// The goods id is the text after id= in the link, or the whole link when it is only an
			// id; a link with neither, like the third, starts no activity.
			assertEquals("10081", shadowOf(screen).getNextStartedActivity().getStringExtra("goods_id"));
			GoodScreens.pages(screen).get(1).findViewById(R.id.item_img).performClick();
			assertEquals("12", shadowOf(screen).getNextStartedActivity().getStringExtra("goods_id"));
			GoodScreens.pages(screen).get(2).findViewById(R.id.item_img).performClick();
			assertNull(shadowOf(screen).getNextStartedActivity());
		} finally {
			ads.stop(0);
		}
	}

	@Test
	public void aCategoryTabGetsItsOwnGoodsAndAFailedPullEnds() {
		// Launched directly with cat_id 1 and a title, as the catalogue would launch it.
		Intent intent = new Intent(TestSupport.app(), GoodCatActivity.class).putExtra("cat_id", "1")
				.putExtra("title", "母婴用品");
		GoodCatActivity cat = TestSupport.launch(GoodCatActivity.class, intent);
		ListView price = GoodScreens.list(cat, 0);
		ListView comm = GoodScreens.list(cat, 1);
		// Each tab of this category holds seven goods.
		GoodScreens.waitForRows(price, 7);
		// The price tab's cheapest-first goods are on their way when the commission tab is shown
		// (the loading dialog let go).
		cat.findViewById(R.id.goodManager_price).performClick();
		ShadowDialog.getLatestDialog().onBackPressed();
		cat.findViewById(R.id.goodManager_comm).performClick();
		TestSupport.waitFor("cheapest first", () -> GoodScreens.titles(price).size() == 7
				&& GoodScreens.titles(price).get(0).equals("德国有机果泥组合 6袋"));
		GoodScreens.waitForRows(comm, 7);
		// The count of 8 is seven goods plus the header, and the header is child 0, so the first
		// good is child 1; both show the late price reply reached its list.
		TestSupport.advance(100);
		assertEquals("the price list was told of its goods", 8, price.getCount());
		assertEquals("德国有机果泥组合 6袋", TestSupport.text(price.getChildAt(1), R.id.item_good_txt_title));

		// No network: the pull down ends; with it back, the next pull brings the goods again.
		String server = AppData.HTTP_URL;
		// The server address is saved first and restored before the second pull, so that pull
		// reaches the same server again.
		TestSupport.offline();
		// With the network down, the pull down on list 1 must still leave its pulling state.
		GoodScreens.pullDown(cat, 1);
		GoodScreens.waitForThePullToEnd(cat, 1);
		AppData.HTTP_URL = server;
		GoodScreens.pullDown(cat, 1);
		GoodScreens.waitForRows(comm, 7);
		TestSupport.settle(300);
		// Settling after the rows arrive lets the successful reload end its pull too.
		assertFalse("the pull ended", TestSupport.pulling(GoodScreens.pullView(cat, 1)));
	}
}
