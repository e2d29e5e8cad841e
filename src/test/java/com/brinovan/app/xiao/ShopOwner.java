/*
 * Test helpers that put an account into the state that login and the main page leave behind. They
 * call server actions directly through TestSupport.call and copy the replies into AppData and
 * SharedPreferencesUtil. fresh and registered both create an account and finish with signIn.
 * signIn runs a fixed order: Get_Token, then Login, then Security, then Shop_Info and Shop_Index
 * only for a store owner. A reply missing a field raises JSONException, which is turned into an
 * AssertionError so the calling test fails. The remaining helpers read or fill the dialog
 * currently showing, and hand a child activity's result back to its parent.
 */
package com.brinovan.app.xiao;

import static com.brinovan.app.xiao.TestSupport.call;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;


/**
 * For the tests of the shop page, security, password, bank-card and income screens: an owner
 * signed in the way the login and the main page leave the app (token, ticket, the Security,
 * Shop_Info and Shop_Index data stored), and what those screens show (toasts, dialogs).
 */
class ShopOwner {

	/** A new owner of its own (shop, card, pay password 123456, income), signed in. */
	static String fresh() {
		String phone = TestSupport.server().newOwner();
		signIn(phone, TestSupport.OWNER_PSD);
		return phone;
	}

	/** A newly registered account (no shop, no pay password, no card, no records), signed in. */
	static String registered() {
		// The number is "136" plus the last eight digits of a microsecond clock, zero-padded. For
		// example, nanoTime 1234567890123456789 gives 1234567890123456, then 90123456, so the
		// phone is "13690123456".
		String phone = String.format("136%08d", (System.nanoTime() / 1000) % 100000000);
		try {
			// A token is fetched and stored first, as signIn does, before the code and register
			// calls.
			AppData.setTOKEN(TestSupport.app(), call("Get_Token").getString("token"));
			String codeyzm = call("Send_CheckCode", "mobile", phone).getString("codeyzm");
			// Register needs both the code the server issued last and the codeyzm from the
			// Send_CheckCode reply.
			call("Register", "mobile", phone, "password", TestSupport.OWNER_PSD, "code",
					TestSupport.server().lastCode(), "codeyzm", codeyzm);
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		signIn(phone, TestSupport.OWNER_PSD);
		return phone;
	}

	/** Logs in over HTTP and stores what the main page stores from its first requests. */
	static void signIn(String phone, String psd) {
		Context app = TestSupport.app();
		try {
			// The token is stored before Login, and the ticket from Login before the Security and
			// shop calls that follow it.
			AppData.setTOKEN(app, call("Get_Token").getString("token"));
			JSONObject login = call("Login", "user_name", phone, "password", psd);
			AppData.setTICKET(app, login.getString("ticket"));
			AppData.setUSR(app, phone);
			AppData.setPSD(app, psd);
			AppData.setIS_LOGIN(app, true);
			JSONObject s = call("Security");
			AppData.setREAL_NAME(app, s.getString("name"));
			AppData.setID_CARD(app, s.getString("idcard"));
			AppData.setPHONE(app, s.getString("mobile_phone"));
			AppData.setEMAIL(app, s.getString("email"));
			AppData.setBANK_ID(app, s.getString("bank_id"));
			AppData.setBANK_CARD(app, s.getString("bankcard"));
			AppData.setBANK_NAME(app, s.getString("bank_name"));
			AppData.setPAY_PSD_STATE(app, s.getInt("is_password"));
			// The shop fields are read only when the login reply's store is 1; otherwise this call
			// leaves SHOP_NAME, SHOP_ID, SHOP_PHONE and SHOP_ICON as they were.
			if (login.getInt("store") == 1) {
				JSONObject info = call("Shop_Info");
				AppData.setSHOP_NAME(app, info.getString("shop_name"));
				AppData.setSHOP_ID(app, info.getString("shop_id"));
				AppData.setSHOP_PHONE(app, info.getString("shop_phone"));
				JSONObject index = call("Shop_Index");
				SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
				prefs.setSharedString("shop_url", index.getString("shop_url"));
				// shop_url is stored twice, as the "shop_url" preference and as SHOP_ICON, while
				// the h5 URL comes from the nested "h5" object.
				prefs.setSharedString("shop_url_h5", index.getJSONObject("h5").getString("url"));
				AppData.setSHOP_ICON(app, index.getString("shop_url"));
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}



	/** Unbinds the account's phone through the server (code sent to it, then verified). */
	static void unbindPhone(String phone) {
		try {
			// The code is sent to the same phone and verified with the server's last code; only
			// after both calls succeed is the locally stored PHONE cleared.
			JSONObject sent = call("Send_CheckCode", "mobile", phone);
			call("Verify_CheckCode", "code", TestSupport.server().lastCode(), "codeyzm",
					sent.getString("codeyzm"));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		AppData.setPHONE(TestSupport.app(), "");
	}

	/** A six-digit code other than the one sent last. */
	static String wrongCode() {
		// This never returns the last code: it gives "000000", or "111111" when "000000" was the
		// code just sent.
		return "000000".equals(TestSupport.server().lastCode()) ? "111111" : "000000";
	}


	/**
	 * Fails when no dialog has been shown yet, or when the latest one has been dismissed.
	 */
	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			throw new AssertionError("no dialog shows");
		}
		return dialog;
	}

	/** The message of the showing CommonDialog. */
	static String dialogMessage() {
		// Requires the showing dialog to contain a TextView with id tv_message.
		return ((TextView) dialog().findViewById(R.id.tv_message)).getText().toString();
	}

	/** Types the pay password into the showing PayDialog and confirms it. */
	static void pay(String psd) {
		// The password is typed into edit_psd before btn_confirm is clicked, so the confirm
		// handler reads it.
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.edit_psd)).setText(psd);
		dialog.findViewById(R.id.btn_confirm).performClick();
	}





	/** Hands child's result back to parent, as the system does when child finishes. */
	static void returnTo(Activity parent, Activity child) {
		// Passing the child's own launching intent lets the parent's shadow match it to the
		// original request. The result code and data are whatever the child set before finishing.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}
}
