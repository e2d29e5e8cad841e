/*
 * Builds a pay-password dialog and checks the entry with the server. create wires the buttons.
 * Confirm accepts only six characters after trimming and calls check, which posts to
 * HttpRestClient.Check_PayPsd. Result 1 sends MSG_CHECK_PAY to the screen's handler. A token
 * refusal goes through renewTokenAndCheck, which renews the token through BaseActivity.renewToken
 * and repeats check once with renewal turned off, so a second refusal ends in a toast.
 */
package com.brinovan.app.xiao.UI;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the pay password and checks it with the server. When it is right, AppData.MSG_CHECK_PAY
 * goes to the handler given to the builder; the dialog stays open until the screen dismisses it.
 */
public class PayDialog extends Dialog {

	/**
	 * Set by Builder.create, so show must only be called on a dialog that the builder made.
	 */
	private PasswordEditText mEdit_psd;

	public PayDialog(Context context) {
		super(context, R.style.common_dialog);
	}

	/** Clears the password typed last time. */
	@Override
	public void show() {
		mEdit_psd.setText("");
		super.show();
	}

	public static class Builder {

		private Context context;
		private Handler handler;

		public Builder(Context context, Handler handler) {
			this.context = context;
			this.handler = handler;
		}

		public PayDialog create() {
			final PayDialog dialog = new PayDialog(context);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
			dialog.mEdit_psd = (PasswordEditText) layout.findViewById(R.id.edit_psd);
			layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			layout.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String psd = dialog.mEdit_psd.getText().toString().trim();
					// Exactly six characters are accepted; a shorter or longer entry shows
					// warn_pay_rl and sends nothing.
					if (psd.length() != 6) {
						ToastUtil.showText(context, context.getString(R.string.warn_pay_rl));
						return;
					}
					check(psd, true);
				}
			});
			int width = (int) (280 * context.getResources().getDisplayMetrics().density);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return dialog;
		}

		/** Checks psd; a refused token is renewed here (once) and the check repeated. */
		private void check(final String psd, final boolean renewToken) {
			HttpRestClient.Check_PayPsd(context, psd, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					try {
						JSONObject json = new JSONObject(content);
						String info = json.optString("info");
						if (json.getInt("result") == 1) {
							handler.sendEmptyMessage(AppData.MSG_CHECK_PAY);
						} else if (renewToken && info.contains("token")) {
							renewTokenAndCheck(psd);
						} else {
							ToastUtil.showText(context, info);
						}
					} catch (JSONException e) {
						// A reply that isn't JSON or has no result is only printed, and the user
						// sees nothing.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					// On a network failure, the handler's content becomes the toast text.
					ToastUtil.showText(context, content);
				}
			});
		}

		/** Renews the token, then checks psd again; the screen's handler hears nothing of it. */
		private void renewTokenAndCheck(final String psd) {
			BaseActivity.renewToken(context, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Only 546 is acted on. Any other message from the renewal ends the attempt
					// silently.
					if (msg.what == 546) {
						check(psd, false);
					}
				}
			});
		}
	}
}
