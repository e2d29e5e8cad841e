/*
 * Drives the main screen's articles tab, an article's detail screen and the service tab against
 * the test server; one test uses its own small HTTP server for an empty list. A pull scrolls the
 * list to one end, lets 100 ms pass and drags the AbPullToRefreshView. Article counts always leave
 * out the list's header views. The failure cases go offline with TestSupport.offline() and then
 * restore AppData.HTTP_URL.
 */
package com.brinovan.app.xiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.brinovan.app.xiao.base.AppData;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The articles tab (FindFragment) and an article (FindDetailActivity), and the service tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FindTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void theArticlesComeTenAPageAndPullsReloadOrLoadTheNext() {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.yk_order).performClick();
		final ListView list = (ListView) main.findViewById(R.id.mListView);
		TestSupport.waitFor("the articles", () -> list.getAdapter().getCount() > 1);
		// Worked paging: the first page holds 10 articles and the second adds 3 for 13. A third
		// pull finds nothing more and only shows a toast.
		assertEquals(10, articles(list));
		assertEquals("新手开店第一步：选好你的主打商品", title(list, 0));
		AbPullToRefreshView pull = (AbPullToRefreshView) main.findViewById(R.id.mPullRefreshView);

		// pull up at the list's foot: the next page, then nothing more
		pullUp(list, pull);
		TestSupport.waitFor("the next page", () -> articles(list) == 13);
		assertEquals("保健品推荐的注意事项", title(list, 12));
		pullUp(list, pull);
		assertEquals("全部数据加载完成！", TestSupport.toast());
		assertEquals(13, articles(list));

		// pull down at the top: page one again
		list.setSelection(0);
		TestSupport.advance(100);
		// Dragging from y 100 down to 500 is a pull down, and 1500 ms lets the refresh run. Page
		// one replaces the 13 rows rather than adding to them.
		TestSupport.drag(pull, 100, 500);
		TestSupport.advance(1500);
		TestSupport.waitFor("the first page", () -> articles(list) == 10);
		assertEquals(View.GONE, main.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void aFailedPullEndsAndTheNextLoadsThatPage() {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.yk_order).performClick();
		final ListView list = (ListView) main.findViewById(R.id.mListView);
		TestSupport.waitFor("the articles", () -> list.getAdapter().getCount() > 1);
		AbPullToRefreshView pull = (AbPullToRefreshView) main.findViewById(R.id.mPullRefreshView);
		// The working address is saved before going offline so it can be put back.
		String online = AppData.HTTP_URL;
		TestSupport.offline();
		pullUp(list, pull);
		TestSupport.waitFor("the failed load to end", () -> !TestSupport.pulling(pull));
		AppData.HTTP_URL = online;
		// After a failed pull, the next one asks for the same page again, so the list reaches 13
		// rather than skipping a page.
		pullUp(list, pull);
		TestSupport.waitFor("the page that failed", () -> articles(list) == 13);

		TestSupport.offline();
		list.setSelection(0);
		TestSupport.advance(100);
		TestSupport.drag(pull, 100, 500);
		TestSupport.advance(1500);
		TestSupport.waitFor("the failed refresh to end", () -> !TestSupport.pulling(pull));
		// A failed refresh ends the pull without clearing the rows already shown.
		assertEquals(13, articles(list));
	}

	@Test
	public void anEmptyListShowsItsNotice() throws Exception {
		// a server with no articles
		HttpServer none = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		none.createContext("/", ex -> {
			byte[] body = "{\"result\":1,\"info\":\"\",\"count\":0,\"article_list\":[]}"
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		none.start();
		try {
			AppData.HTTP_URL = "http://127.0.0.1:" + none.getAddress().getPort() + "/";
			BrinovanActivity main = TestSupport.launch(BrinovanActivity.class);
			main.findViewById(R.id.yk_order).performClick();
			final View noData = main.findViewById(R.id.no_data);
			TestSupport.waitFor("the empty notice", () -> noData.getVisibility() == View.VISIBLE);
			assertEquals("还没有相关文章哦~", TestSupport.text(main, R.id.no_data_txt));
		} finally {
			none.stop(0);
		}
	}

	@Test
	public void aRowOpensTheArticleWithItsGoodsAndItsShare() {
		BrinovanActivity main = TestSupport.mainScreen();
		main.findViewById(R.id.yk_order).performClick();
		final ListView list = (ListView) main.findViewById(R.id.mListView);
		TestSupport.waitFor("the articles", () -> list.getAdapter().getCount() > 1);
		// Position 1 opens the first article, whose title comes back below as the share's subject,
		// so a header sits at position 0.
		list.performItemClick(null, 1, 0);
		FindDetailActivity detail = TestSupport.next(main, FindDetailActivity.class);
		assertEquals("文章详情", TestSupport.text(detail, R.id.title));
		final WebView web = (WebView) detail.findViewById(R.id.findDetail_webView);
		TestSupport.waitFor("the article", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("从热销榜和精选好货里挑出适合朋友圈的商品"));

		// its goods show three seconds later; a row opens the goods
		ListView goods = (ListView) detail.findViewById(R.id.findDetail_listView);
		assertEquals(View.GONE, goods.getVisibility());
		// The goods list stays hidden until 3000 ms have passed. Its first row opens the goods
		// with id 1001.
		TestSupport.advance(3000);
		assertEquals(View.VISIBLE, goods.getVisibility());
		assertEquals(3, goods.getAdapter().getCount());
		goods.performItemClick(null, 0, 0);
		Intent good = shadowOf(detail).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), good.getComponent().getClassName());
		assertEquals("1001", good.getStringExtra("goods_id"));

		detail.findViewById(R.id.findDetail_share).performClick();
		// The returned intent carries the sent one as EXTRA_INTENT, as a chooser does when share()
		// finds the app missing. Its text is the article text, a space and the article's url.
		Intent inner = ShareTest.choose(detail, "微信").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("新手开店第一步：选好你的主打商品", inner.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("从热销榜和精选好货里挑出适合朋友圈的商品，开店就有好开头。 " + AppData.HTTP_URL + "article.html?id=1",
				inner.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theServiceTabShowsTheServicePage() {
		BrinovanActivity main = TestSupport.mainScreen();
		WebView web = (WebView) main.findViewById(R.id.webView);
		main.findViewById(R.id.yk_find).performClick();
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(AppData.HTTP_URL + "service.html", url);
		// The page is fetched on its own to show the server serves the service text. The title
		// view sits beside the WebView in its parent.
		assertTrue(MainScreenTest.get(url).contains("客服热线"));
		assertEquals("客服", ((TextView) ((View) web.getParent()).findViewById(R.id.title))
				.getText().toString());
	}

	// ---------------------------------------------------------------- helpers

	private static int articles(ListView list) {
		// Header views count in the adapter but aren't articles, so they are taken off.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static String title(ListView list, int article) {
		// The row is built through the adapter at the article's index shifted past the headers, so
		// this works for rows that aren't on screen.
		return ((TextView) list.getAdapter().getView(article + list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.item_find_txt_title)).getText().toString();
	}

	private static void pullUp(ListView list, AbPullToRefreshView pull) {
		// Selecting the last row puts the list at its foot, and dragging from y 500 up to 100 is a
		// pull up.
		list.setSelection(list.getAdapter().getCount() - 1);
		TestSupport.advance(100);
		TestSupport.drag(pull, 500, 100);
	}
}
