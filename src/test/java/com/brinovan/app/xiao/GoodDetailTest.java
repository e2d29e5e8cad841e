/*
 * Robolectric tests for the good detail screen, launched with a goods_id extra and an optional
 * type extra, the way the lists launch it. The open helper waits until the good's name is shown.
 * The tests then read labels, lists, the flag image and the WebView's loaded HTML, press the sale
 * and share buttons, and check toasts, the activity result and the activities started. After each
 * change of sale status, a second detail opened for the same good confirms the seller count the
 * server now reports.
 */
package com.brinovan.app.xiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinovan.app.xiao.base.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * A good's detail: what it shows, putting it on sale and taking it down, sharing it, its comments
 * and its articles.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodDetailTest {

	/**
	 * Runs before every test, so each detail is opened only after both setup calls.
	 */
	@Before
	public void setUp() {
		TestSupport.server();
		GoodScreens.login();
	}

	/** Replies still on their way land in this test, not the next. */
	/** Opens the detail as the lists do: the good's id and, when given, its sale status. */
	private static GoodDetailActivity open(String goodsId, Integer type) {
		// The type extra is added only when one is given, so null leaves it out, as when an ad
		// opens the detail; the wait ends once the name label is filled.
		Intent intent = new Intent(TestSupport.app(), GoodDetailActivity.class).putExtra("goods_id", goodsId);
		if (type != null) {
			intent.putExtra("type", type);
		}
		final GoodDetailActivity detail = TestSupport.launch(GoodDetailActivity.class, intent);
		TestSupport.waitFor("detail", () -> TestSupport.text(detail.getWindow().getDecorView(),
				R.id.goodDetail_txt_goodName).length() > 0);
		return detail;
	}

	private static String text(Activity screen, int id) {
		return TestSupport.text(screen.getWindow().getDecorView(), id);
	}

	@Test
	public void showsTheGood() {
		// Type 1 opens the good as on sale, so the op label offers 下架.
		GoodDetailActivity detail = open("1004", 1);
		assertEquals("商品详情", text(detail, R.id.title));
		assertEquals("日本婴儿纸尿裤 M号 64片", text(detail, R.id.goodDetail_txt_goodName));
		assertEquals("价格：￥99.00", text(detail, R.id.goodDetail_txt_price));
		assertEquals("￥9.90", text(detail, R.id.goodDetail_txt_comm));
		assertEquals("运费：￥0.00", text(detail, R.id.goodDetail_txt_freight));
		assertEquals("销量：5210件", text(detail, R.id.goodDetail_txt_sale));
		assertEquals("有1人在卖", text(detail, R.id.goodDetail_txt_people));
		assertEquals("轻薄透气，整夜干爽", text(detail, R.id.goodDetail_sellingPoint_txt));
		assertEquals("评论（3）", text(detail, R.id.goodDetail_comments_txt));
		assertEquals("下架", text(detail, R.id.goodDetail_txt_op));
		// The header counts 3 comments, while the detail's own list shows 2 of them; the comments
		// screen loads all 3.
		assertEquals(2, ((ListView) detail.findViewById(R.id.goodDetail_comments_listView)).getAdapter().getCount());
		ListView articles = (ListView) detail.findViewById(R.id.goodDetail_extension_listView);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.goodDetail_Extension).getVisibility());
		assertTrue(TestSupport.texts(articles.getAdapter().getView(0, null, articles)).contains("母婴商品怎么推荐更容易成交"));
		assertEquals(3, GoodScreens.pages(detail).size());
		BitmapDrawable flag = (BitmapDrawable) ((ImageView) detail.findViewById(R.id.goodDetail_img_country)).getDrawable();
		// The country flag must be shown as a decoded bitmap 48 pixels wide.
		assertEquals(48, flag.getBitmap().getWidth());
		// The description is loaded into the WebView as data, so its HTML is read back through the
		// shadow.
		String html = shadowOf((WebView) detail.findViewById(R.id.goodsDetail_webView_detail)).getLastLoadData().data;
		assertTrue(html, html.contains("日本婴儿纸尿裤 M号 64片，海关监管"));
	}

	@Test
	public void aGoodIsPutOnSaleAndTakenDownWithTheResultTheListsRead() {
		// As an ad opens it: no sale status, so it is offered for sale.
		GoodDetailActivity detail = open("1003", null);
		// Opened without a type, the good is offered for sale.
		assertEquals("上架", text(detail, R.id.goodDetail_txt_op));
		detail.findViewById(R.id.goodDetail_op).performClick();
		TestSupport.waitForToast("已成功上架！");
		assertEquals("下架", text(detail, R.id.goodDetail_txt_op));
		// The result is 1031 while the sale status differs from the one the detail was opened
		// with, and RESULT_OK once it matches again.
		assertEquals(1031, shadowOf(detail).getResultCode());
		// A second detail for the same good reads the seller count from the server: 1 after
		// putting it on sale, 0 after taking it down.
		assertEquals("有1人在卖", text(open("1003", 1), R.id.goodDetail_txt_people));

		detail.findViewById(R.id.goodDetail_op).performClick();
		TestSupport.waitForToast("已成功下架！");
		assertEquals("上架", text(detail, R.id.goodDetail_txt_op));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("有0人在卖", text(open("1003", 2), R.id.goodDetail_txt_people));
	}

	@Test
	public void afterARefusedTokenTheGoodIsStillTakenDown() {
		// The good is put on sale before the detail opens, so the take down has something to act
		// on.
		ShopOwner.fresh();
		GoodScreens.putOnSale("1003");
		GoodDetailActivity detail = open("1003", 1);
		// The stale token is stored after opening, so only the take-down request is sent with it.
		AppData.setTOKEN(detail, "stale");
		detail.findViewById(R.id.goodDetail_op).performClick();
		TestSupport.waitForToast("已成功下架！");
		assertEquals(1031, shadowOf(detail).getResultCode());
		assertEquals(3, GoodScreens.pages(detail).size());
		assertEquals("有0人在卖", text(open("1003", 2), R.id.goodDetail_txt_people));
	}

	@Test
	public void aGoodIsShared() {
		GoodDetailActivity detail = open("1004", 1);
		detail.findViewById(R.id.goodDetail_share).performClick();
		ShareTest.choose(detail, "复制链接");
		// The copied link is HTTP_URL followed by the goods page with shop 1 and the good's id.
		assertEquals(AppData.HTTP_URL + "h5/goods.html?shop=1&id=1004", GoodScreens.clipboard());
	}

	@Test
	public void moreCommentsAndAnArticleOpenTheirScreens() {
		GoodDetailActivity detail = open("1004", 1);
		ListView articles = (ListView) detail.findViewById(R.id.goodDetail_extension_listView);
		GoodScreens.tapRow(articles, 0);
		Intent article = shadowOf(detail).getNextStartedActivity();
		assertEquals(FindDetailActivity.class.getName(), article.getComponent().getClassName());
		// The first article row opens FindDetailActivity with article id 2.
		assertEquals("2", article.getStringExtra("article_id"));

		detail.findViewById(R.id.goodDetail_comments_more).performClick();
		final CommentsActivity comments = TestSupport.next(detail, CommentsActivity.class);
		assertEquals("商品评论", text(comments, R.id.title));
		final ListView list = (ListView) comments.findViewById(R.id.mListView);
		GoodScreens.waitForRows(list, 3);
		List<String> shown = TestSupport.texts(GoodScreens.row(list, 0));
		assertTrue(shown.toString(), shown.contains("第二次购买了，宝宝很喜欢。"));
	}

	@Test
	public void leavingBeforeTheDetailComesIsQuiet() {
		Intent intent = new Intent(TestSupport.app(), GoodDetailActivity.class).putExtra("goods_id", "1004");
		ActivityController<GoodDetailActivity> controller = Robolectric.buildActivity(GoodDetailActivity.class, intent).create();
		// The detail, with its comments and articles, is on its way when the user goes back.
		controller.get().finish();
		// The screen is destroyed before settling, so every reply lands on a finished screen; the
		// test passes as long as nothing throws while they arrive.
		controller.destroy();
		TestSupport.settle(1000);
	}
}
