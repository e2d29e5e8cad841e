/*
 * Drives the account screens under Robolectric against the ShopServer from TestSupport. The tests
 * click real views and read back toasts, started activities and AppData; one test calls the
 * server's actions directly with post. Checks made before any request are asserted straight after
 * the click, while server replies are awaited with waitFor or waitForToast. newAccount makes
 * starting accounts directly on the server. logIn follows whichever screen the login opens, which
 * is how a test tells an account with a shop from one without.
 */
package com.brinovan.app.xiao;

import static com.brinovan.app.xiao.TestSupport.post;
import static com.brinovan.app.xiao.TestSupport.text;
import static com.brinovan.app.xiao.TestSupport.toast;
import static com.brinovan.app.xiao.TestSupport.type;
import static com.brinovan.app.xiao.TestSupport.waitForToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import shopserver.ShopServer;

/**
 * The account jobs: log in, register, forgotten password, open a shop, and the token every
 * screen fetches on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Kept so a test can read lastCode(), the code the server generated. The app never sees that
	 * code in a reply, as theServerChecksTheCodeItSentAndNeverSendsItBack asserts.
	 */
	private ShopServer server;

	@Before
	public void setUp() {
		server = TestSupport.server();
	}

	@Test
	public void theOwnerLogsInToTheMainScreen() {
		LoginActivity login = TestSupport.launch(LoginActivity.class);
		Activity next = logIn(login, TestSupport.OWNER_PHONE, TestSupport.OWNER_PSD);
		// An account with a shop lands on the main screen; the new account in the register test,
		// which has no shop, lands on OpenShopActivity instead.
		assertTrue(next instanceof BrinovanActivity);
		assertTrue(login.isFinishing());
		assertTrue(AppData.getIS_LOGIN(login));
		assertEquals("登录成功", toast());
	}

	@Test
	public void loginChecksItsFieldsAndShowsTheServersRefusal() {
		LoginActivity login = TestSupport.launch(LoginActivity.class);
		// The empty-field toasts are read without waiting, so these checks happen before any
		// request. The wrong password fails only at the server.
		login.findViewById(R.id.loginActivity_login).performClick();
		assertEquals("用户名不能为空！", toast());

		type(login, R.id.loginActivity_edit_usr, TestSupport.OWNER_PHONE);
		login.findViewById(R.id.loginActivity_login).performClick();
		assertEquals("密码不能为空！", toast());

		type(login, R.id.loginActivity_edit_psd, "wrong-password");
		login.findViewById(R.id.loginActivity_login).performClick();
		waitForToast("密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(AppData.getIS_LOGIN(login));
	}

	@Test
	public void registerGetsACodeCountsDownAndLeadsToOpeningAShop() {
		LoginActivity login = TestSupport.launch(LoginActivity.class);
		login.findViewById(R.id.loginActivity_register).performClick();
		RegisterActivity register = TestSupport.next(login, RegisterActivity.class);
		assertEquals("注册", text(register, R.id.title));

		type(register, R.id.registerActivity_edit_mobile, "13900000101");
		TextView getCode = (TextView) register.findViewById(R.id.registerActivity_getCode);
		getCode.performClick();
		// Worked timing: the button reads 120s when the code arrives and is still counting after
		// 100000 ms. After 125000 ms in all, past the 120 seconds, it is back to its prompt and
		// clickable.
		TestSupport.waitFor("the code", () -> getCode.getText().toString().endsWith("后重新获取"));
		assertEquals("120s 后重新获取", getCode.getText().toString());
		assertFalse(getCode.isClickable());
		TestSupport.advance(100000);
		assertTrue(getCode.getText().toString().endsWith("s 后重新获取"));
		TestSupport.advance(25000);
		assertEquals("重新获取验证码", getCode.getText().toString());
		assertTrue(getCode.isClickable());

		type(register, R.id.registerActivity_edit_code, server.lastCode());
		type(register, R.id.registerActivity_edit_psd, "abc123");
		// A successful registration stores the phone as the user in AppData and opens the shop
		// form rather than the main screen.
		register.findViewById(R.id.registerActivity_btn).performClick();
		TestSupport.waitFor("the shop form", () -> shadowOf(register).peekNextStartedActivity() != null);
		assertEquals("注册成功 --> 申请开店！", toast());
		TestSupport.next(register, OpenShopActivity.class);
		assertEquals("13900000101", AppData.getUSR(register));

		// the new account logs in, and has no shop yet
		LoginActivity again = TestSupport.launch(LoginActivity.class);
		assertTrue(logIn(again, "13900000101", "abc123") instanceof OpenShopActivity);
	}

	@Test
	public void registerChecksPhoneCodeAndPasswordAndShowsTheServersRefusal() {
		RegisterActivity register = TestSupport.launch(RegisterActivity.class);
		register.findViewById(R.id.registerActivity_getCode).performClick();
		assertEquals("手机号不能为空！", toast());
		type(register, R.id.registerActivity_edit_mobile, "1380000");
		register.findViewById(R.id.registerActivity_getCode).performClick();
		assertEquals("手机号格式不正确！", toast());

		// a phone that already has an account gets its code, but the server refuses to register it
		type(register, R.id.registerActivity_edit_mobile, TestSupport.OWNER_PHONE);
		register.findViewById(R.id.registerActivity_getCode).performClick();
		TestSupport.waitFor("the code", () -> text(register, R.id.registerActivity_getCode).endsWith("后重新获取"));
		// Picks whichever of two codes differs from the real one, so the server is sure to refuse
		// it as a wrong code.
		type(register, R.id.registerActivity_edit_code, "000000".equals(server.lastCode()) ? "111111" : "000000");
		type(register, R.id.registerActivity_edit_psd, "abc123");
		register.findViewById(R.id.registerActivity_btn).performClick();
		waitForToast("验证码错误");
		type(register, R.id.registerActivity_edit_code, server.lastCode());
		// With the right code in place, the password checks run locally: a Chinese character and a
		// 3-character password are refused without waiting.
		type(register, R.id.registerActivity_edit_psd, "abc中文12");
		register.findViewById(R.id.registerActivity_btn).performClick();
		assertEquals("密码不能包含中文！", toast());
		type(register, R.id.registerActivity_edit_psd, "abc");
		register.findViewById(R.id.registerActivity_btn).performClick();
		assertEquals("密码长度为6-20位！", toast());
		type(register, R.id.registerActivity_edit_psd, "abc123");
		// Only now does the server answer, refusing the phone that already has an account, and no
		// screen is started.
		register.findViewById(R.id.registerActivity_btn).performClick();
		waitForToast("该手机号已注册");
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void aForgottenPasswordIsReplacedAndTheNewOneLogsIn() {
		// The account is made straight on the server without a shop, so after the reset the login
		// leads to OpenShopActivity.
		newAccount("13900000102", "first1");
		LoginActivity login = TestSupport.launch(LoginActivity.class);
		login.findViewById(R.id.loginActivity_forget).performClick();
		ForgetActivity forget = TestSupport.next(login, ForgetActivity.class);
		assertEquals("忘记密码", text(forget, R.id.title));
		// The forgotten-password screen uses the register layout's view ids, with its own title
		// and button text.
		assertEquals("确 定", text(forget, R.id.registerActivity_btn));

		type(forget, R.id.registerActivity_edit_mobile, "13900000102");
		forget.findViewById(R.id.registerActivity_getCode).performClick();
		TestSupport.waitFor("the code", () -> text(forget, R.id.registerActivity_getCode).endsWith("后重新获取"));
		forget.findViewById(R.id.registerActivity_btn).performClick();
		assertEquals("验证码不能为空！", toast());
		type(forget, R.id.registerActivity_edit_code, server.lastCode());
		type(forget, R.id.registerActivity_edit_psd, "new1");
		forget.findViewById(R.id.registerActivity_btn).performClick();
		assertEquals("密码长度为6-20位！", toast());
		type(forget, R.id.registerActivity_edit_psd, "second2");
		forget.findViewById(R.id.registerActivity_btn).performClick();
		// A successful change finishes the screen instead of opening another.
		TestSupport.waitFor("the reply", forget::isFinishing);
		assertEquals("修改成功！", toast());

		LoginActivity again = TestSupport.launch(LoginActivity.class);
		type(again, R.id.loginActivity_edit_usr, "13900000102");
		type(again, R.id.loginActivity_edit_psd, "first1");
		again.findViewById(R.id.loginActivity_login).performClick();
		// The old password is refused before the new one is tried, which proves the change
		// replaced it.
		waitForToast("密码错误");
		assertTrue(logIn(again, "13900000102", "second2") instanceof OpenShopActivity);
	}

	@Test
	public void theServerChecksTheCodeItSentAndNeverSendsItBack() {
		newAccount("13900000104", "first1");
		String token = post("Get_Token").optString("token");
		// The reply carries codeyzm but not the code itself, which other tests take from
		// server.lastCode().
		JSONObject sent = post("Send_CheckCode", "token", token, "mobile", "13900000104");
		assertEquals(1, sent.optInt("result"));
		assertFalse(sent.has("code"));
		JSONObject reply = post("Forget_psd", "token", token, "mobile", "13900000104", "password",
				"second2", "code", ShopOwner.wrongCode(), "codeyzm", sent.optString("codeyzm"));
		assertEquals("验证码错误", reply.optString("info"));
		// A request without the two code fields also fails. The first password still logs in,
		// which shows neither attempt changed it.
		assertEquals(0, post("Forget_psd", "token", token, "mobile", "13900000104", "password",
				"second2").optInt("result"));
		assertEquals(1, post("Login", "token", token, "user_name", "13900000104", "password",
				"first1").optInt("result"));
	}

	@Test
	public void openingAShopChecksTheNameAndLeadsToTheMainScreen() {
		newAccount("13900000103", "abc123");
		LoginActivity login = TestSupport.launch(LoginActivity.class);
		OpenShopActivity open = (OpenShopActivity) logIn(login, "13900000103", "abc123");
		assertEquals("注册开店", text(open, R.id.title));

		open.findViewById(R.id.openShop_btn).performClick();
		assertEquals("请输入店铺名称！", toast());
		// Nine characters are refused as too long and four are accepted, so the limit lies between
		// four and eight.
		type(open, R.id.openShop_edit_shopName, "一二三四五六七八九");
		open.findViewById(R.id.openShop_btn).performClick();
		assertEquals("请缩短店铺名称！", toast());
		type(open, R.id.openShop_edit_shopName, "小周的店");
		open.findViewById(R.id.openShop_btn).performClick();
		TestSupport.waitFor("the shop", () -> shadowOf(open).peekNextStartedActivity() != null);
		assertEquals("店铺注册成功！", toast());
		// On success the shop name is stored in AppData, and the form finishes as it opens the
		// main screen.
		assertTrue(open.isFinishing());
		TestSupport.next(open, BrinovanActivity.class);
		assertEquals("小周的店", AppData.getSHOP_NAME(open));

		// the server has the shop now: the next login goes straight to the main screen
		LoginActivity again = TestSupport.launch(LoginActivity.class);
		assertTrue(logIn(again, "13900000103", "abc123") instanceof BrinovanActivity);
	}

	@Test
	public void leavingTheShopFormAsksFirstAndCanReturnToLogin() {
		OpenShopActivity open = TestSupport.launch(OpenShopActivity.class);
		open.findViewById(R.id.back).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(TestSupport.texts(dialog.getWindow().getDecorView())
				.contains("没有注册开店无法使用APP，确定退出注册开店？"));
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(open.isFinishing());

		// The second back press is answered by the same dialog object the test already holds.
		// Confirming it closes the form and returns to the login screen.
		open.findViewById(R.id.back).performClick();
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertTrue(open.isFinishing());
		TestSupport.next(open, LoginActivity.class);
	}

	@Test
	public void aFreshInstallFetchesATokenAndTheScreenRepeatsItsCall() {
		// a screen through BaseActivity: the login is refused for want of a token, then repeated
		assertEquals("", AppData.getTOKEN(TestSupport.app()));
		LoginActivity login = TestSupport.launch(LoginActivity.class);
		type(login, R.id.loginActivity_edit_usr, TestSupport.OWNER_PHONE);
		type(login, R.id.loginActivity_edit_psd, TestSupport.OWNER_PSD);
		login.findViewById(R.id.loginActivity_login).performClick();
		TestSupport.waitFor("the login reply", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(BrinovanActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertFalse(AppData.getTOKEN(login).isEmpty());

		// a page through BaseFragment: the dashboard's user-info calls are refused, then repeated
		AppData.setTOKEN(login, "");
		AppData.setSHOP_ID(login, "");
		BrinovanActivity main = TestSupport.launch(BrinovanActivity.class);
		TestSupport.waitFor("the shop info", () -> "1".equals(AppData.getSHOP_ID(main)));
		assertFalse(AppData.getTOKEN(main).isEmpty());
		assertEquals(TestSupport.OWNER_PHONE, AppData.getSHOP_PHONE(main));
	}

	// ---------------------------------------------------------------- helpers

	/** Types phone and password on the login screen, logs in and launches the screen it opens. */
	static Activity logIn(LoginActivity login, String phone, String psd) {
		type(login, R.id.loginActivity_edit_usr, phone);
		type(login, R.id.loginActivity_edit_psd, psd);
		login.findViewById(R.id.loginActivity_login).performClick();
		// peek leaves the started intent queued for getNextStartedActivity to take. The screen is
		// launched from that intent by class name so its extras arrive too, and a missing class
		// becomes an AssertionError.
		TestSupport.waitFor("the login reply", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		try {
			return TestSupport.launch(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}





	/** Registers an account (without a shop) straight on the server. */
	static void newAccount(String phone, String psd) {
		// Does the register screen's three steps through post: a token, a code request whose
		// codeyzm goes back with server.lastCode(), then Register. Any result but 1, such as for a
		// phone already registered, fails the test, which is why each test registers its own
		// number.
		String token = post("Get_Token").optString("token");
		String codeyzm = post("Send_CheckCode", "token", token, "mobile", phone).optString("codeyzm");
		JSONObject reply = post("Register", "token", token, "mobile", phone, "password", psd,
				"code", TestSupport.server().lastCode(), "codeyzm", codeyzm);
		if (reply.optInt("result") != 1) {
			throw new AssertionError("Register: " + reply);
		}
	}

}
