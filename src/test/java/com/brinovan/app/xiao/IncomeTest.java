/*
 * Robolectric tests of the income screen, the withdrawal screen and the paged income records, run
 * against the local test server. Before launching, each test sets an owner state through
 * ShopOwner: fresh, registered, or signed in as the seeded owner. openIncome waits for the loading
 * dialog to close so the amounts are in place. rows reads each record by building its view from
 * the adapter. The offline tests save AppData.HTTP_URL, break it with TestSupport.offline and put
 * it back themselves.
 */
package com.brinovan.app.xiao;

import static com.brinovan.app.xiao.TestSupport.click;
import static com.brinovan.app.xiao.TestSupport.text;
import static com.brinovan.app.xiao.TestSupport.toast;
import static com.brinovan.app.xiao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.brinovan.app.xiao.base.AppData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The owner's income, its records and the withdrawal.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static MyIncomeActivity openIncome() {
		MyIncomeActivity income = TestSupport.launch(MyIncomeActivity.class);
		// the loading dialog shows until My_Income has replied
		Dialog loading = ShadowDialog.getLatestDialog();
		TestSupport.waitFor("the income", () -> !loading.isShowing());
		return income;
	}

	@Test
	public void theIncomeShowsItsEightAmountsAndOpensTheDetailsAndTheWithdrawal() {
		ShopOwner.fresh();
		MyIncomeActivity income = openIncome();
		assertEquals("我的收入", text(income, R.id.title));
		assertEquals("550.50", text(income, R.id.myIncome_txt_amount));
		assertEquals("750.50", text(income, R.id.myIncome_txt_TotalIncome));
		assertEquals("750.50", text(income, R.id.myIncome_txt_confirmMoney));
		// This amount is compared with the server's own month_income instead of a fixed number.
		assertEquals(TestSupport.call("My_Income").optString("month_income"),
				text(income, R.id.myIncome_txt_monthIncome));
		assertEquals("0.00", text(income, R.id.myIncome_txt_moneyCashing));
		assertEquals("200.00", text(income, R.id.myIncome_txt_moneyCashed));
		assertEquals("150.50", text(income, R.id.jiangjin_txt_monthIncome));
		assertEquals("600.00", text(income, R.id.yongjin_txt_monthIncome));

		click(income, R.id.myIncome_detail);
		TestSupport.next(income, IncomeDetailActivity.class);
		click(income, R.id.myIncome_btn);
		DrawoutActivity draw = TestSupport.next(income, DrawoutActivity.class);
		// The withdrawal screen gets the balance as a string extra, the same text the income
		// screen shows.
		assertEquals("550.50", draw.getIntent().getStringExtra("money"));
	}

	@Test
	public void anAmountIsCheckedConfirmedWithThePayPasswordAndWithdrawn() {
		ShopOwner.fresh();
		MyIncomeActivity income = openIncome();
		click(income, R.id.myIncome_btn);
		DrawoutActivity draw = TestSupport.next(income, DrawoutActivity.class);
		assertEquals("我要提现", text(draw, R.id.title));
		assertEquals("农业银行", text(draw, R.id.drawActivity_txt_bankName));
		assertTrue(text(draw, R.id.drawActivity_txt_bankCode).startsWith("卡号：6228********"));
		assertNotNull(((BitmapDrawable) ((ImageView) draw.findViewById(R.id.drawActivity_bankIcon)).getDrawable()).getBitmap());
		EditText amount = (EditText) draw.findViewById(R.id.drawActivity_edit);
		assertEquals("你本次最大可提现550.50元", amount.getHint().toString());

		// The refusals are checked in order: an empty field, a lone dot, more than the balance
		// (600 > 550.50), then less than the minimum (50).
		click(draw, R.id.drawActivity_btn);
		assertEquals("请输入提现金额！", toast());
		type(draw, R.id.drawActivity_edit, ".");
		click(draw, R.id.drawActivity_btn);
		assertEquals("请输入提现金额！", toast());
		type(draw, R.id.drawActivity_edit, "600");
		click(draw, R.id.drawActivity_btn);
		assertEquals("超过可提现金额！", toast());
		type(draw, R.id.drawActivity_edit, "50");
		click(draw, R.id.drawActivity_btn);
		assertEquals("提现金额必须大于100元！", toast());

		type(draw, R.id.drawActivity_edit, "150");
		click(draw, R.id.drawActivity_btn);
		// A valid 150 opens the pay-password dialog, and ShopOwner.pay enters the password into
		// it.
		Dialog pay = ShopOwner.dialog();
		ShopOwner.pay("123456");
		TestSupport.waitFor("the withdrawal", () -> "提现成功".equals(toast()));
		assertTrue(!pay.isShowing());
		// The hint is rebuilt from 550.50 - 150 = 400.5 without padding to two decimals, while the
		// income screen shows 400.50.
		assertEquals("你本次最大可提现400.5元", amount.getHint().toString());
		assertEquals("", amount.getText().toString());
		// 1025 is the result code the income screen gets back. returnTo hands it over, and the
		// income screen reloads its amounts.
		assertEquals(1025, shadowOf(draw).getResultCode());

		ShopOwner.returnTo(income, draw);
		TestSupport.waitFor("the new balance", () -> text(income, R.id.myIncome_txt_amount).equals("400.50"));
		// The 150 just withdrawn now shows as cashing.
		assertEquals("150.00", text(income, R.id.myIncome_txt_moneyCashing));
	}

	@Test
	public void withNoCardTheWithdrawalOffersTheBankCardScreen() {
		ShopOwner.registered();
		MyIncomeActivity income = openIncome();
		assertEquals("0.00", text(income, R.id.myIncome_txt_amount));
		click(income, R.id.myIncome_btn);
		DrawoutActivity draw = TestSupport.next(income, DrawoutActivity.class);
		Dialog ask = ShopOwner.dialog();
		assertEquals("温馨提示", text(ask.getWindow().getDecorView(), R.id.tv_title));
		// With no bank card on the account, this dialog shows as soon as the withdrawal screen
		// opens.
		assertEquals("你还未绑定银行卡，无法取现，请先添加银行卡！", ShopOwner.dialogMessage());
		ask.findViewById(R.id.btn_confirm).performClick();
		TestSupport.next(draw, BankManagerActivity.class);
		// Confirming starts the bank card screen and finishes the withdrawal screen.
		assertTrue(draw.isFinishing());
	}

	/** The texts of the list's records (its header left out). */
	private static List<String> rows(IncomeDetailActivity detail) {
		ListView list = (ListView) detail.findViewById(R.id.mListView);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		// Starting at the header count skips the header. Each record becomes title|amount|info so
		// it can be split later.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(text(row, R.id.item_income_title) + "|" + text(row, R.id.item_income_amount) + "|"
					+ text(row, R.id.item_income_info));
		}
		return rows;
	}

	@Test
	public void theRecordsComePagedAndTellIncomeFromWithdrawals() throws Exception {
		ShopOwner.signIn(TestSupport.OWNER_PHONE, TestSupport.OWNER_PSD);
		JSONObject first = TestSupport.call("Account_List", "page", "0");
		// count from page 0 is used as the last page index, so the loop below loads pages 1 to
		// count.
		int lastPage = first.getInt("count");
		assertTrue(lastPage > 0);

		IncomeDetailActivity detail = TestSupport.launch(IncomeDetailActivity.class);
		assertEquals("明细", text(detail, R.id.title));
		TestSupport.waitFor("the first page", () -> rows(detail).size() == 10);
		assertEquals(View.GONE, detail.findViewById(R.id.no_data).getVisibility());
		// Each footer load must add rows, and waiting for a larger size keeps the pages in order.
		for (int page = 1; page <= lastPage; page++) {
			int before = rows(detail).size();
			detail.onFooterLoad(null);
			TestSupport.waitFor("page " + page, () -> rows(detail).size() > before);
		}
		// One more load past the last page only toasts that all data is loaded.
		detail.onFooterLoad(null);
		assertEquals("数据全部加载完成！", toast());

		boolean income = false, withdrawal = false;
		for (String row : rows(detail)) {
			String[] f = row.split("\\|");
			// The sign of the amount gives the kind of record: rows with '-' must name a bank
			// card, rows with '+' an order number.
			if (f[1].startsWith("-")) {
				withdrawal = true;
				assertTrue(row, f[2].startsWith("银行卡号 : "));
			} else {
				income = true;
				assertTrue(row, f[1].startsWith("+") && f[2].startsWith("订单号 : "));
			}
		}
		// Both kinds must appear among the loaded records.
		assertTrue(income && withdrawal);
	}

	@Test
	public void aFailedPullEndsAndThePullUpAfterItAsksThatPageAgain() {
		ShopOwner.signIn(TestSupport.OWNER_PHONE, TestSupport.OWNER_PSD);
		IncomeDetailActivity detail = TestSupport.launch(IncomeDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.mListView);
		AbPullToRefreshView pull = (AbPullToRefreshView) detail.findViewById(R.id.mPullRefreshView);
		TestSupport.waitFor("the first page", () -> rows(detail).size() == 10);

		// a pull down that fails ends, the list emptied
		String online = AppData.HTTP_URL;
		TestSupport.offline();
		// A drag from y 100 down to 500 is a pull down. The failed refresh empties the list and
		// shows no_data.
		TestSupport.drag(pull, 100, 500);
		TestSupport.waitFor("the failed refresh to end", () -> !TestSupport.pulling(pull));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.no_data).getVisibility());

		AppData.HTTP_URL = online;
		TestSupport.drag(pull, 100, 500);
		TestSupport.waitFor("the refresh", () -> !TestSupport.pulling(pull) && rows(detail).size() == 10);

		// a pull up that fails ends, and the next one gets the page after the first
		TestSupport.offline();
		// Selecting the last position and advancing 100 ms puts the list at its end, so the upward
		// drag is a pull up.
		list.setSelection(list.getAdapter().getCount() - 1);
		TestSupport.advance(100);
		TestSupport.drag(pull, 500, 100);
		TestSupport.waitFor("the failed load to end", () -> !TestSupport.pulling(pull));
		// The failed load leaves the first page in place.
		assertEquals(10, rows(detail).size());
		AppData.HTTP_URL = online;
		TestSupport.drag(pull, 500, 100);
		TestSupport.waitFor("page two", () -> rows(detail).size() > 10);
		JSONArray two = TestSupport.call("Account_List", "page", "1").optJSONArray("data");
		List<String> rows = rows(detail);
		// Page two is compared amount by amount with the server's page 1, which shows the failed
		// page was asked for again rather than skipped.
		assertEquals(10 + two.length(), rows.size());
		for (int i = 0; i < two.length(); i++) {
			assertEquals(two.optJSONObject(i).optString("money"), rows.get(10 + i).split("\\|")[1]);
		}
	}

	@Test
	public void withNoRecordsTheDetailsShowTheEmptyState() {
		ShopOwner.registered();
		IncomeDetailActivity detail = TestSupport.launch(IncomeDetailActivity.class);
		TestSupport.waitFor("the empty list",
				() -> detail.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals("暂无相关记录", text(detail, R.id.no_data_txt));
		assertEquals(0, rows(detail).size());
	}
}
