/*
 * Exercises the login password change and the pay password, both setting it for the first time and
 * changing it. Each screen is launched for a shop owner prepared by ShopOwner, driven by typing
 * and clicking, and then checked three ways: the toast, the activity's result code, and the
 * server's own answer to a direct request. Verification codes are read back from the test server
 * with lastCode() after the send button's text shows the resend countdown.
 */
package com.brinovan.app.xiao;

import static com.brinovan.app.xiao.TestSupport.click;
import static com.brinovan.app.xiao.TestSupport.text;
import static com.brinovan.app.xiao.TestSupport.toast;
import static com.brinovan.app.xiao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.brinovan.app.xiao.base.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login password, and the pay password set for the first time and changed.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static int result(String act, String... fields) {
		// Posts to the server outside the UI and returns its result field; optInt yields 0 when
		// the field is missing, so a missing field reads the same as a refusal.
		return TestSupport.post(act, fields).optInt("result");
	}

	@Test
	public void theLoginPasswordIsChangedAfterTheOldOneIsChecked() {
		String phone = ShopOwner.fresh();
		PsdLoginChangeActivity change = TestSupport.launch(PsdLoginChangeActivity.class);
		assertEquals("修改登录密码", text(change, R.id.title));
		type(change, R.id.psdLogin_edit_psdOld, "111111");
		type(change, R.id.psdLogin_edit_psd, "654321");
		type(change, R.id.psdLogin_edit_psd_confirm, "654321");
		click(change, R.id.psdLogin_btn);
		// A wrong old password is refused with a toast and the screen stays open.
		assertEquals("原密码错误！", toast());

		type(change, R.id.psdLogin_edit_psdOld, TestSupport.OWNER_PSD);
		click(change, R.id.psdLogin_btn);
		// Finishing is asynchronous because the change goes through the server, so the test waits
		// for it. Afterwards the old password must fail a real login and the new one must pass,
		// and the locally stored password must also be the new one.
		TestSupport.waitFor("the new password", change::isFinishing);
		assertEquals("登录密码设置成功！", toast());
		assertEquals(1028, shadowOf(change).getResultCode());
		assertEquals("654321", AppData.getPSD(change));
		assertEquals(0, result("Login", "user_name", phone, "password", TestSupport.OWNER_PSD));
		assertEquals(1, result("Login", "user_name", phone, "password", "654321"));
	}

	@Test
	public void theFirstPayPasswordIsTypedTwiceAndSetWithACode() {
		ShopOwner.registered();
		SetPayPswAct set = TestSupport.launch(SetPayPswAct.class);
		assertEquals("交易密码", text(set, R.id.title));
		click(set, R.id.psdPay_getCode);
		// The code request is asynchronous; the countdown text on the button shows the code was
		// sent before lastCode() is read.
		TestSupport.waitFor("the code", () -> text(set, R.id.psdPay_getCode).contains("后重新获取"));
		type(set, R.id.first_psdPay_edit_psd, "112233");
		type(set, R.id.second_psdPay_edit_psd, "112234");
		type(set, R.id.psdPay_edit_code, TestSupport.server().lastCode());
		click(set, R.id.psdPay_btn);
		// Two different passwords are refused locally even with a valid code; the expected toast
		// text starts with a space and is matched exactly.
		assertEquals(" 两次输入交易密码不一样", toast());

		type(set, R.id.second_psdPay_edit_psd, "112233");
		click(set, R.id.psdPay_btn);
		TestSupport.waitFor("the pay password", set::isFinishing);
		assertEquals("设置成功！", toast());
		assertEquals(1029, shadowOf(set).getResultCode());
		// The local pay-password state becomes 1 and the server accepts the new password.
		assertEquals(1, AppData.getPAY_PSD_STATE(set));
		assertEquals(1, result("Check_PayPsd", "pay_password", "112233"));
	}

	@Test
	public void thePayPasswordIsChangedWhenTheOldOneIsRight() {
		ShopOwner.fresh();
		PsdPayActivity change = TestSupport.launch(PsdPayActivity.class);
		assertEquals("修改交易密码", text(change, R.id.title));
		String phone = AppData.getPHONE(change);
		// Only the first three digits and the part from index 7 on are shown: 13800001234 becomes
		// 138****1234.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(change, R.id.psdPay_mobile));
		click(change, R.id.psdPay_getCode);
		TestSupport.waitFor("the code", () -> text(change, R.id.psdPay_getCode).contains("后重新获取"));
		type(change, R.id.psdPay_edit_code, TestSupport.server().lastCode());
		type(change, R.id.old_psdPay_edit_psd, "999999");
		type(change, R.id.psdPay_edit_psd_confirm, "654321");
		click(change, R.id.psdPay_btn);
		// The wrong old pay password is rejected by the server, so the toast is awaited rather
		// than read at once, and the screen must stay open.
		TestSupport.waitFor("the check", () -> "旧交易密码输入错误".equals(toast()));
		assertFalse(change.isFinishing());

		type(change, R.id.old_psdPay_edit_psd, "123456");
		click(change, R.id.psdPay_btn);
		TestSupport.waitFor("the new pay password", change::isFinishing);
		assertEquals("设置成功！", toast());
		assertEquals(1029, shadowOf(change).getResultCode());
		// After the change the old pay password is refused and the new one accepted.
		assertEquals(0, result("Check_PayPsd", "pay_password", "123456"));
		assertEquals(1, result("Check_PayPsd", "pay_password", "654321"));
	}

	@Test
	public void afterARefusedTokenThePayPasswordIsStillChanged() {
		ShopOwner.fresh();
		PsdPayActivity change = TestSupport.launch(PsdPayActivity.class);
		click(change, R.id.psdPay_getCode);
		TestSupport.waitFor("the code", () -> text(change, R.id.psdPay_getCode).contains("后重新获取"));
		type(change, R.id.psdPay_edit_code, TestSupport.server().lastCode());
		type(change, R.id.old_psdPay_edit_psd, "123456");
		type(change, R.id.psdPay_edit_psd_confirm, "654321");
		// The token is replaced with a value the server refuses just before submitting; the change
		// must still finish and the new pay password must hold on the server.
		AppData.setTOKEN(change, "stale");
		click(change, R.id.psdPay_btn);
		TestSupport.waitFor("the new pay password", change::isFinishing);
		assertEquals("设置成功！", toast());
		assertEquals(1, result("Check_PayPsd", "pay_password", "654321"));
	}

	@Test
	public void withNoPhoneBoundTheChangeAsksToBindOneFirst() {
		String phone = ShopOwner.fresh();
		ShopOwner.unbindPhone(phone);
		PsdPayActivity change = TestSupport.launch(PsdPayActivity.class);
		// With the phone unbound the masked number is replaced by a notice, and a dialog offers to
		// bind one; confirming it opens the bind screen.
		assertEquals("还没绑定手机！", text(change, R.id.psdPay_mobile));
		assertEquals("你的账号还没有绑定手机，请先绑定！", ShopOwner.dialogMessage());
		ShopOwner.dialog().findViewById(R.id.btn_confirm).performClick();
		ShopMobileActivity bind = TestSupport.next(change, ShopMobileActivity.class);
		assertEquals("绑定手机", text(bind, R.id.title));
	}
}
