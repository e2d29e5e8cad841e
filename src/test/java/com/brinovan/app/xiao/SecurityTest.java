/*
 * Drives the security settings screen and the screens its rows open: real-name registration, phone
 * unbinding and rebinding, and the email binding screen that the settings keep hidden. Each test
 * starts from a fresh shop owner whose phone is kept for the masking checks. Results are confirmed
 * both on screen and through the server's Security reply. The returnTo helper feeds a finished
 * screen's result back so the settings rows can be read again.
 */
package com.brinovan.app.xiao;

import static com.brinovan.app.xiao.TestSupport.click;
import static com.brinovan.app.xiao.TestSupport.text;
import static com.brinovan.app.xiao.TestSupport.toast;
import static com.brinovan.app.xiao.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;

import com.brinovan.app.xiao.base.AppData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The security settings and the screens its rows open for the owner's real name, phone and email.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	/**
	 * An identity number the real-name screen accepts; the other number typed in the real-name
	 * test is refused.
	 */
	private static final String ID_CARD = "11010519491231002X";

	/**
	 * The fresh owner's phone, set in setUp and used to build the expected masked forms.
	 */
	private String phone;

	@Before
	public void setUp() {
		TestSupport.server();
		phone = ShopOwner.fresh();
	}

	private static ShopSecurityActivity openSecurity() {
		ShopSecurityActivity security = TestSupport.launch(ShopSecurityActivity.class);
		// The rows are filled from an asynchronous reply, so the mobile text being non-empty marks
		// that it has arrived; the clock is then moved on before any row is read.
		TestSupport.waitFor("the security data",
				() -> text(security, R.id.Security_Mobile_txt).length() > 0);
		TestSupport.advance(5000);
		return security;
	}

	private static int stateIcon(ShopSecurityActivity security, int id) {
		// Reads the resource id the icon's drawable was created from through its Robolectric
		// shadow, which lets ok and nok icons be told apart.
		return shadowOf(((ImageView) security.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theRowsShowTheAccountsStateAndTheScore() {
		ShopSecurityActivity security = openSecurity();
		assertEquals("安全设置", text(security, R.id.title));
		// A fresh owner has no real name, so that row shows unverified with the nok icon, while
		// phone and both passwords show ok.
		assertEquals("70", text(security, R.id.Security_txt_Score));
		assertEquals("未认证", text(security, R.id.Security_RealName_txt));
		assertEquals(R.drawable.icon_nok, stateIcon(security, R.id.Security_RealName_state_img));
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
				text(security, R.id.Security_Mobile_txt));
		assertEquals(R.drawable.icon_ok, stateIcon(security, R.id.Security_Mobile_state_img));
		assertEquals(R.drawable.icon_ok, stateIcon(security, R.id.Security_psdLogin_state_img));
		assertEquals(R.drawable.icon_ok, stateIcon(security, R.id.Security_psdPay_state_img));
		assertEquals("农业银行", text(security, R.id.Security_bankManager_txt_bankName));
		String card = AppData.getBANK_CARD(security);
		// The card is masked as eight stars plus its characters from index 15 on: a 19-character
		// number shows its last four.
		assertEquals("********" + card.substring(15), text(security, R.id.Security_bankManager_txt_bankCard));
		assertEquals(View.GONE, security.findViewById(R.id.Security_Email).getVisibility());
	}

	@Test
	public void eachRowOpensItsScreenAndTheRowsRefreshOnReturn() {
		ShopSecurityActivity security = openSecurity();
		// Each row opens its own screen; the id-card row and the real-name row both open the
		// real-name screen.
		click(security, R.id.Security_Mobile);
		TestSupport.next(security, ShopMobileActivity.class);
		click(security, R.id.Security_psdLogin);
		TestSupport.next(security, PsdLoginChangeActivity.class);
		click(security, R.id.Security_psdPay);
		TestSupport.next(security, PsdPayActivity.class);
		click(security, R.id.Security_bankManager);
		TestSupport.next(security, BankManagerActivity.class);
		click(security, R.id.Security_idCard);
		TestSupport.next(security, ShopRealNameActivity.class);
		click(security, R.id.Security_RealName);
		ShopRealNameActivity realName = TestSupport.next(security, ShopRealNameActivity.class);

		type(realName, R.id.realNameBind_edit_name, "张三");
		type(realName, R.id.realNameBind_edit_code, ID_CARD);
		click(realName, R.id.realNameBind_btn);
		TestSupport.waitFor("the real name", realName::isFinishing);
		// Once the registration result is passed back the rows reload: name and identity number
		// show, the score rises from 70 to 100, and the real-name row stops being clickable.
		ShopOwner.returnTo(security, realName);
		TestSupport.advance(5000);
		assertEquals("张三", text(security, R.id.Security_RealName_txt));
		assertEquals(ID_CARD, text(security, R.id.Security_idCard_txt));
		assertEquals("100", text(security, R.id.Security_txt_Score));
		assertFalse(security.findViewById(R.id.Security_RealName).isClickable());
	}

	@Test
	public void theRealNameIsCheckedRegisteredAndThenReadOnly() {
		ShopRealNameActivity realName = TestSupport.launch(ShopRealNameActivity.class);
		assertEquals("实名认证", text(realName, R.id.title));
		// A name in Latin letters is refused, and so is an identity number the screen rejects,
		// each with its own toast and before any request.
		type(realName, R.id.realNameBind_edit_name, "Zhang San");
		click(realName, R.id.realNameBind_btn);
		assertEquals("请填写真实姓名！", toast());
		type(realName, R.id.realNameBind_edit_name, "张三");
		type(realName, R.id.realNameBind_edit_code, "110105194912310021");
		click(realName, R.id.realNameBind_btn);
		assertEquals("请填写正确的身份证号！", toast());

		click(realName, R.id.back);
		// Back first asks for confirmation; cancel closes the dialog and keeps the screen.
		Dialog ask = ShopOwner.dialog();
		assertEquals("确定退出实名认证？", ShopOwner.dialogMessage());
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(realName.isFinishing());

		type(realName, R.id.realNameBind_edit_code, ID_CARD);
		click(realName, R.id.realNameBind_btn);
		TestSupport.waitFor("the real name", realName::isFinishing);
		assertEquals("实名登记成功！", toast());
		// Registration ends with result code 1025, and the server's Security reply then carries
		// the name.
		assertEquals(1025, shadowOf(realName).getResultCode());
		assertEquals("张三", TestSupport.call("Security").optString("name"));

		ShopRealNameActivity again = TestSupport.launch(ShopRealNameActivity.class);
		// Once registered, the screen shows the stored values in disabled fields with no submit
		// button, and back finishes it without asking.
		assertEquals("张三", text(again, R.id.realNameBind_edit_name));
		assertEquals(ID_CARD, text(again, R.id.realNameBind_edit_code));
		assertFalse(again.findViewById(R.id.realNameBind_edit_name).isEnabled());
		assertFalse(again.findViewById(R.id.realNameBind_edit_code).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.realNameBind_btn).getVisibility());
		click(again, R.id.back);
		assertTrue(again.isFinishing());
	}

	@Test
	public void leavingTheRealNameScreenIsConfirmedInTheDialog() {
		ShopRealNameActivity realName = TestSupport.launch(ShopRealNameActivity.class);
		click(realName, R.id.back);
		// Confirming the leave dialog finishes the real-name screen.
		ShopOwner.dialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(realName.isFinishing());
	}

	@Test
	public void theBoundPhoneIsUnboundWithACodeAndAnotherOneBound() {
		ShopMobileActivity unbind = TestSupport.launch(ShopMobileActivity.class);
		assertEquals("解绑手机", text(unbind, R.id.title));
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(unbind, R.id.shop_mobile_tv));
		click(unbind, R.id.shopMobile_getCode);
		TestSupport.waitFor("the code", () -> text(unbind, R.id.shopMobile_getCode).contains("后重新获取"));
		// Submitting without a code is refused; with the code the phone is unbound and the server
		// reports an empty mobile_phone.
		click(unbind, R.id.shopMobile_btn);
		assertEquals("验证码不能为空！", toast());
		type(unbind, R.id.shopMobile_edit_code, TestSupport.server().lastCode());
		click(unbind, R.id.shopMobile_btn);
		TestSupport.waitFor("the unbinding", unbind::isFinishing);
		assertEquals("", TestSupport.call("Security").optString("mobile_phone"));

		// Unbinding opens the bind screen next. There a malformed number is refused before a code
		// is sent.
		ShopMobileActivity bind = TestSupport.next(unbind, ShopMobileActivity.class);
		assertEquals("绑定手机", text(bind, R.id.title));
		type(bind, R.id.shopMobile_edit_mobile, "1234567");
		click(bind, R.id.shopMobile_getCode);
		assertEquals("手机号格式不正确！", toast());
		// The new phone reuses the old phone's last four digits after a different seven-digit
		// prefix, so it stays eleven digits and differs from the old one.
		String newPhone = "1395555" + phone.substring(7);
		type(bind, R.id.shopMobile_edit_mobile, newPhone);
		click(bind, R.id.shopMobile_getCode);
		TestSupport.waitFor("the code", () -> text(bind, R.id.shopMobile_getCode).contains("后重新获取"));
		type(bind, R.id.shopMobile_edit_code, TestSupport.server().lastCode());
		click(bind, R.id.shopMobile_btn);
		TestSupport.waitFor("the binding", bind::isFinishing);
		assertEquals("操作成功！", toast());
		assertEquals(1026, shadowOf(bind).getResultCode());
		// Binding ends with result code 1026 and stores the new phone both locally and on the
		// server.
		assertEquals(newPhone, AppData.getPHONE(bind));
		assertEquals(newPhone, TestSupport.call("Security").optString("mobile_phone"));
	}

	@Test
	public void theHiddenEmailScreenStillBindsAnEmail() {
		EmailBindActivity email = TestSupport.launch(EmailBindActivity.class);
		assertEquals("绑定邮箱", text(email, R.id.title));
		type(email, R.id.emailBind_edit, "owner.example.com");
		click(email, R.id.emailBind_btn);
		// An address without @ is refused; a valid one is bound with result code 1027 and appears
		// in the server's Security reply.
		assertEquals("邮箱格式不正确！", toast());
		type(email, R.id.emailBind_edit, "owner@example.com");
		click(email, R.id.emailBind_btn);
		TestSupport.waitFor("the email", email::isFinishing);
		assertEquals("邮箱绑定成功！", toast());
		assertEquals(1027, shadowOf(email).getResultCode());
		assertEquals("owner@example.com", TestSupport.call("Security").optString("email"));
	}
}
