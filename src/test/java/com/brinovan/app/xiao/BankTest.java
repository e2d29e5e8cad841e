/*
 * Drives the bank-card screens against the test server. Each test sets up an owner through
 * ShopOwner, opens BankManagerActivity and answers the pay-password prompt with ShopOwner.pay. It
 * then checks both the screen and the server's Security record. A wrong password must leave the
 * card untouched; the correct one, 123456 for these owners, lets the unbind or bind go ahead.
 */
package com.brinovan.app.xiao;

import static com.brinovan.app.xiao.TestSupport.text;
import static com.brinovan.app.xiao.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brinovan.app.xiao.base.AppData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The owner's bank card: shown, bound and unbound once the pay password is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class BankTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void theCardIsShownAndUnboundAfterThePayPassword() {
		ShopOwner.fresh();
		String card = AppData.getBANK_CARD(TestSupport.app());
		BankManagerActivity bank = TestSupport.launch(BankManagerActivity.class);
		assertEquals("我的银行卡", text(bank, R.id.title));
		assertEquals(View.GONE, bank.findViewById(R.id.no_data).getVisibility());
		ListView list = (ListView) bank.findViewById(R.id.mListView);
		// The card is the list's second child. Its row shows the bank name, the labelled card
		// number and a loaded icon bitmap.
		View row = list.getChildAt(1);
		assertEquals("农业银行", text(row, R.id.item_bank_txt_bankName));
		assertEquals("卡号：" + card, text(row, R.id.item_bank_txt_bankCode));
		assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.item_bank_icon)).getDrawable()).getBitmap());

		list.performItemClick(row, 1, 0);
		ShopOwner.pay("111111");
		TestSupport.waitFor("the check", () -> "交易密码错误".equals(toast()));
		// Reading Security straight from the server proves the refused password left the card in
		// place.
		assertEquals(card, TestSupport.call("Security").optString("bankcard"));

		ShopOwner.pay("123456");
		TestSupport.waitFor("the unbinding", () -> "解绑！".equals(toast()));
		assertEquals(View.VISIBLE, bank.findViewById(R.id.no_data).getVisibility());
		assertEquals("你还未绑定银行卡哦~", text(bank, R.id.no_data_txt));
		assertEquals(View.VISIBLE, bank.findViewById(R.id.bankManager_OP).getVisibility());
		// Unbinding also sets result code 1030 for the screen that opened this one, and the
		// server's card becomes empty.
		assertEquals(1030, shadowOf(bank).getResultCode());
		assertEquals("", TestSupport.call("Security").optString("bankcard"));
	}

	@Test
	public void anOwnerWithoutACardBindsOneAfterThePayPassword() {
		String phone = ShopOwner.fresh();
		// The card is removed, and a real name and a valid ID number are set directly on the
		// server. The owner then signs in again, so the app starts from an owner with no card.
		TestSupport.call("Del_BankCard", "bank_id", AppData.getBANK_ID(TestSupport.app()));
		TestSupport.call("Update_RealName", "realname", "王小明", "idcard", "110101199003074514");
		ShopOwner.signIn(phone, TestSupport.OWNER_PSD);
		BankManagerActivity bank = TestSupport.launch(BankManagerActivity.class);
		assertEquals(View.VISIBLE, bank.findViewById(R.id.bankManager_OP).getVisibility());

		TestSupport.click(bank, R.id.bankManager_btn);
		ShopOwner.pay("123456");
		TestSupport.waitFor("the bind-card screen", () -> shadowOf(bank).peekNextStartedActivity() != null);
		BankBindingActivity bind = TestSupport.next(bank, BankBindingActivity.class);
		// The bind screen takes the holder's name from the real name set above. A card number and
		// branch are refused until a bank is chosen.
		assertEquals("王小明", text(bind, R.id.bankBingActivity_txt_holder));
		TestSupport.type(bind, R.id.bankBingActivity_edit_bankCode, "6222021234567890999");
		TestSupport.type(bind, R.id.bankBingActivity_edit_bankInfo, "北京西单支行");
		TestSupport.click(bind, R.id.bankBingActivity_btn);
		assertEquals("请选择开户银行！", toast());
		TestSupport.click(bind, R.id.bankBindActivity_choose);
		// Item 2 of the bank dialog is the bank whose name the screen then shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("工商银行", text(bind, R.id.bankBingActivity_txt_bankName));
		TestSupport.click(bind, R.id.bankBingActivity_btn);
		TestSupport.waitFor("the binding", bind::isFinishing);
		// Once the bind screen finishes, returnTo brings the manager back, which then hides the
		// bind button and reloads the list with the new card.
		ShopOwner.returnTo(bank, bind);

		assertEquals(View.GONE, bank.findViewById(R.id.bankManager_OP).getVisibility());
		ListView list = (ListView) bank.findViewById(R.id.mListView);
		TestSupport.waitFor("the card's row", () -> list.getChildAt(1) != null);
		View row = list.getChildAt(1);
		assertEquals("工商银行", text(row, R.id.item_bank_txt_bankName));
		assertEquals("卡号：6222021234567890999", text(row, R.id.item_bank_txt_bankCode));
		JSONObject security = TestSupport.call("Security");
		assertEquals("6222021234567890999", security.optString("bankcard"));
		assertEquals("工商银行", security.optString("bank_name"));
	}

	@Test
	public void withNoPayPasswordItOffersToSetOne() {
		// An owner with no pay password gets a prompt instead of a card list, and confirming it
		// opens the screen that sets one.
		ShopOwner.registered();
		BankManagerActivity bank = TestSupport.launch(BankManagerActivity.class);
		assertEquals(View.VISIBLE, bank.findViewById(R.id.no_data).getVisibility());
		assertEquals("未设置交易密码，请先设置交易密码！", ShopOwner.dialogMessage());
		android.app.Dialog ask = ShopOwner.dialog();
		ask.findViewById(R.id.btn_confirm).performClick();
		TestSupport.next(bank, SetPayPswAct.class);
		assertFalse(ask.isShowing());
	}
}
