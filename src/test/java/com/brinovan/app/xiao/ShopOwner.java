package com.brinovan.app.xiao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
		String phone = String.format("136%08d", (System.nanoTime() / 1000) % 100000000);
		try {
			AppData.setTOKEN(TestSupport.app(), call("Get_Token").getString("token"));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		call("Register", "mobile", phone, "password", TestSupport.OWNER_PSD);
		signIn(phone, TestSupport.OWNER_PSD);
		return phone;
	}

	/** Logs in over HTTP and stores what the main page stores from its first requests. */
	static void signIn(String phone, String psd) {
		Context app = TestSupport.app();
		try {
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
			if (login.getInt("store") == 1) {
				JSONObject info = call("Shop_Info");
				AppData.setSHOP_NAME(app, info.getString("shop_name"));
				AppData.setSHOP_ID(app, info.getString("shop_id"));
				AppData.setSHOP_PHONE(app, info.getString("shop_phone"));
				JSONObject index = call("Shop_Index");
				SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(app);
				prefs.setSharedString("shop_url", index.getString("shop_url"));
				prefs.setSharedString("shop_url_h5", index.getJSONObject("h5").getString("url"));
				AppData.setSHOP_ICON(app, index.getString("shop_url"));
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** A call to the server as the app makes it (token and ticket added); fails unless result 1. */
	static JSONObject call(String act, String... fields) {
		try {
			JSONObject reply = post(act, fields);
			if (reply.getInt("result") != 1) {
				throw new AssertionError(act + ": " + reply);
			}
			return reply;
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	static JSONObject post(String act, String... fields) {
		Context app = TestSupport.app();
		try {
			StringBuilder form = new StringBuilder("token=")
					.append(URLEncoder.encode(AppData.getTOKEN(app), "UTF-8"))
					.append("&ticket=").append(URLEncoder.encode(AppData.getTICKET(app), "UTF-8"));
			for (int i = 0; i + 1 < fields.length; i += 2) {
				form.append('&').append(fields[i]).append('=')
						.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(AppData.HTTP_URL
					+ "app.php?act=" + act).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Unbinds the account's phone through the server (code sent to it, then verified). */
	static void unbindPhone(String phone) {
		try {
			JSONObject sent = call("Send_CheckCode", "mobile", phone);
			call("Verify_CheckCode", "code", sent.getString("code"), "codeyzm",
					sent.getString("codeyzm"));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		AppData.setPHONE(TestSupport.app(), "");
	}

	/** A six-digit code other than the one sent last. */
	static String wrongCode() {
		return "000000".equals(TestSupport.server().lastCode()) ? "111111" : "000000";
	}

	/** The text of the last toast shown (ToastUtil's toasts carry their text in a custom view). */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		return ((TextView) toast.getView().findViewById(R.id.tv_toast)).getText().toString();
	}

	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			throw new AssertionError("no dialog shows");
		}
		return dialog;
	}

	/** The message of the showing CommonDialog. */
	static String dialogMessage() {
		return ((TextView) dialog().findViewById(R.id.tv_message)).getText().toString();
	}

	/** Types the pay password into the showing PayDialog and confirms it. */
	static void pay(String psd) {
		Dialog dialog = dialog();
		((EditText) dialog.findViewById(R.id.edit_psd)).setText(psd);
		dialog.findViewById(R.id.btn_confirm).performClick();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(android.view.View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Hands child's result back to parent, as the system does when child finishes. */
	static void returnTo(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}
}
