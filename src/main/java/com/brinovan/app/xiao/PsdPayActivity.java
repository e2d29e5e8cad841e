/*
 * Lets the user change the payment password in three chained network steps: request an SMS code,
 * verify the old password, then submit the new password with that code. onClick starts
 * getCheckCode or Update_PayPassword, and their async handlers report back by sending messages to
 * mHandler, which drives the resend countdown and finishes the activity on success. mHttp_INDEX
 * records the last request started, so message 546 can run it again. Without a bound phone number
 * the bind dialog is shown and every request is blocked.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovan.app.xiao.UI.CommonDialog;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.MyUtils;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改交易密码
 */
public class PsdPayActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	/**
	 * Bind-phone prompt: the negative button opens ShopMobileActivity for a result and the
	 * positive button only dismisses it; checkPhone reuses it.
	 */
	private CommonDialog mDialog;
	private CommonDialog.Builder mBuilder;
	private TextView mTxt_Code;
	private TextView mTxt_mobile;
	private EditText mEdit_code;
	private EditText mEdit_old_psd;// 旧交易密码
	private EditText mEdit_psdConfirm; // 新交易密码
	/**
	 * CODE stays null until a code request returns result 1, and checkCode rejects submission
	 * while it is null; PSD holds the trimmed new password sent by updateNewPsw.
	 */
	private String CODE, PHONE, PSD;// CODE: 所发验证码的编号(codeyzm)
	/**
	 * Countdown seconds; onClick resets it to 120 before the response arrives, so each new
	 * countdown starts from the full value.
	 */
	private int TIME = 120;
	/**
	 * Which request message 546 runs again: 0 code request, 1 full validation and update, 2
	 * old-password check.
	 */
	private int mHttp_INDEX = 0;
	private final int HTTP_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_psd_pay);
		initView();
	}

	private void initView() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HTTP_CODE:
					// Ticks once per second while TIME >= 0. From 120 that shows 121 labels,
					// "120s" down to "0s", then re-enables the button when TIME is -1. The message
					// is not rescheduled once enabled, so the loop stops.
					if (TIME >= 0) {
						mTxt_Code.setClickable(false);
						mTxt_Code.setTextColor(getResources().getColor(
								R.color.txt_gray_color));
						mTxt_Code
								.setText(TIME + "s" + " 后重新获取");
						mHandler.sendEmptyMessageDelayed(HTTP_CODE, 1000);
					} else {
						mTxt_Code.setClickable(true);
						mTxt_Code.setTextColor(getResources().getColor(
								R.color.txt_blue_color));
						mTxt_Code.setText("获取验证码");
					}
					TIME--;
					break;
				// Dispatches on mHttp_INDEX. Index 1 is overwritten by 2 inside
				// checkOldPayPassword before its request starts, so a retry after an update runs
				// the old-password check directly without the field checks.
				case 546:
					switch (mHttp_INDEX) {
					case 0:
						getCheckCode();
						break;
					case 1:
						Update_PayPassword();
						break;
					case 2:
						checkOldPayPassword();
						break;
					}
					break;
				// Success path from updateNewPsw: stores pay-password state 1, returns
				// Activity_Result_5 to the caller and closes.
				case 274:
					ToastUtil.showText(getBaseContext(), "设置成功！");
					AppData.setPAY_PSD_STATE(getBaseContext(), 1);
					setResult(AppData.Activity_Result_5);
					finish();
					break;
				case 547:
					get_TOKEN();
					break;
				}
			}

		};
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("修改交易密码");
		mTxt_mobile = (TextView) findViewById(R.id.psdPay_mobile);
		mEdit_code = (EditText) findViewById(R.id.psdPay_edit_code);
		mEdit_old_psd = (EditText) findViewById(R.id.old_psdPay_edit_psd);
		mEdit_psdConfirm = (EditText) findViewById(R.id.psdPay_edit_psd_confirm);
		mTxt_Code = (TextView) findViewById(R.id.psdPay_getCode);
		findViewById(R.id.psdPay_psdLock).setOnClickListener(this);
		findViewById(R.id.psdPay_psdLock_confirm).setOnClickListener(this);
		findViewById(R.id.psdPay_getCode).setOnClickListener(this);
		findViewById(R.id.psdPay_btn).setOnClickListener(this);
		mBuilder = new CommonDialog.Builder(this);
		mBuilder.setMessage("你的账号还没有绑定手机，请先绑定！");
		mBuilder.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(PsdPayActivity.this,
						 ShopMobileActivity.class), AppData.Activity_Request_1);
				mDialog.dismiss();
			}
		});
		mBuilder.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
			}
		});
		mDialog = mBuilder.create();
		// An empty stored phone marks the field red and shows the bind dialog straight away.
		String phone = AppData.getPHONE(this);
		if (StringUtil.isEmpty(phone)) {
			mTxt_mobile.setText("还没绑定手机！");
			mTxt_mobile.setTextColor(getResources().getColor(
					R.color.txt_red_color));
			mDialog.show();
		} else {
			// Masks characters 3 to 6, e.g. 13812345678 becomes 138****5678. StringBuffer.replace
			// clamps an end past the length, but a phone shorter than 3 characters throws.
			StringBuffer p = new StringBuffer(phone);
			p.replace(3, 7, "****");
			mTxt_mobile.setText(p);
			mTxt_mobile.setTextColor(getResources().getColor(
					R.color.txt_black_color));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.psdPay_psdLock:
			// Each tap flips the flag and switches between visible and masked password input types
			// for the old-password field.
			IS_PSD_VISIBLE = !IS_PSD_VISIBLE;
			if (IS_PSD_VISIBLE) {
				mEdit_old_psd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				mEdit_old_psd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		case R.id.psdPay_psdLock_confirm:
			IS_CONFIRM_VISIBLE = !IS_CONFIRM_VISIBLE;
			if (IS_CONFIRM_VISIBLE) {
				mEdit_psdConfirm.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				mEdit_psdConfirm.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			break;
		case R.id.psdPay_getCode:
			getCheckCode();
			// getCheckCode sends its request asynchronously, so this reset happens before the
			// success handler starts the countdown.
			TIME = 120;
			break;
		case R.id.psdPay_btn: // 确认
			Update_PayPassword();
			break;
		}
	}

	/** 密码可见性 */
	private boolean IS_PSD_VISIBLE = false;
	/** 确认密码可见性 */
	private boolean IS_CONFIRM_VISIBLE = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, whatever the requestCode. Result 2 re-reads the stored phone
		// and redraws the masked number or the warning.
		switch (resultCode) {
		case AppData.Activity_Result_2:
			String phone = AppData.getPHONE(this);
			if (StringUtil.isEmpty(phone)) {
				mTxt_mobile.setText("还没绑定手机！");
				mTxt_mobile.setTextColor(getResources().getColor(
						R.color.txt_red_color));
				mDialog.show();
			} else {
				StringBuffer p = new StringBuffer(phone);
				p.replace(3, 7, "****");
				mTxt_mobile.setText(p);
				mTxt_mobile.setTextColor(getResources().getColor(
						R.color.txt_black_color));
			}
			break;
		}
	}

	/** 获取验证码 */
	private void getCheckCode() {
		// checkPhone shows the bind dialog and blocks the request when no phone is stored.
		if (checkPhone()) {
			mHttp_INDEX = 0;
			PHONE = AppData.getPHONE(this);
			HttpRestClient.Send_CheckCode(this, PHONE,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							loading();
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							Log.e(TAG, content);
							try {
								JSONObject obj = new JSONObject(content);
								// Any result other than 1 goes to get_TOKEN. Malformed JSON is
								// only printed and leaves the countdown off.
								if (obj.getInt("result") == 1) {
									CODE = obj.getString("codeyzm");
									mHandler.sendEmptyMessage(HTTP_CODE);
								} else {
									get_TOKEN();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							Log.e(TAG, content);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							destroyDialog();
						}

					});
		}
	}

	private void checkOldPayPassword() {
		// Records index 2 so message 546 repeats only this check, reading the old-password field
		// again.
		mHttp_INDEX = 2;
		HttpRestClient.Check_PayPsd(this, mEdit_old_psd.getText().toString()
				.trim(), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject json = new JSONObject(content);
					int result = json.getInt("result");
					// Only result 1 moves on to updateNewPsw; the new password is never sent
					// unless the old one passed. An "info" containing "token" calls get_TOKEN
					// instead of showing the wrong-password toast.
					if (result == 1) {
						// 修改交易密码
						updateNewPsw();
					} else {
						if (json.getString("info").contains("token")) {
							get_TOKEN();
						} else {
							ToastUtil.showText(PsdPayActivity.this, "旧交易密码输入错误");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}

		});
	}

	/** 修改/设置交易密码 */
	private void Update_PayPassword() {
		// Checks short-circuit in order: phone bound, code entered and requested, old and new
		// passwords non-empty and different, new password format. Only the first failure shows a
		// toast.
		if (checkPhone() && checkCode() && checkConfirm() && checkPassword()) {
			mHttp_INDEX = 1;
			PSD = mEdit_psdConfirm.getText().toString().trim();
			checkOldPayPassword();
		}
	}

	/** 修改交易密码 */
	private void updateNewPsw() {
		// Sends PSD as set by Update_PayPassword, the typed code and the CODE returned with it.
		// Result 1 posts message 274; otherwise a token error calls get_TOKEN and any other "info"
		// text is shown as a toast.
		HttpRestClient.Update_PayPassword(this, PSD,
				mEdit_code.getText().toString().trim(), CODE,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						loading();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject obj = new JSONObject(content);
							if (obj.getInt("result") == 1) {
								mHandler.sendEmptyMessage(274);
							} else {
								if (obj.getString("info").contains("token")) {
									get_TOKEN();
								} else {
									ToastUtil.showText(getBaseContext(),
											obj.getString("info"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						destroyDialog();
					}

				});
	}

	/**
	 * Re-reads the stored phone on each call, so a number bound in ShopMobileActivity is picked up
	 * without restarting.
	 */
	private boolean checkPhone() {
		boolean state = true;
		if (StringUtil.isEmpty(AppData.getPHONE(this))) {
			mDialog.show();
			state = false;
		}
		return state;
	}

	private boolean checkCode() {
		boolean state = false;
		String code = mEdit_code.getText().toString().trim();
		if (StringUtil.isEmpty(code)) {
			ToastUtil.showText(this, "验证码不能为空！");
			displayKeyboard(mEdit_code);
		} else {
			// Only checks that a code was requested; the typed value is not compared with CODE
			// here and is sent to the server in updateNewPsw.
			if (CODE == null) {
				ToastUtil.showText(this, "验证码不正确！");
				displayKeyboard(mEdit_code);
			} else {
				state = true;
			}
		}
		return state;
	}

	/** 密码检查(格式) */
	private boolean checkPassword() {
		boolean state = false;
		PSD = mEdit_psdConfirm.getText().toString().trim();
		if (StringUtil.isEmpty(PSD)) {
			ToastUtil.showText(this, "密码不能为空！");
			displayKeyboard(mEdit_psdConfirm);
		} else if (!MyUtils.getInstance().checkNumber(PSD)) {
			ToastUtil.showText(this, getString(R.string.warn_pay_rl));
			displayKeyboard(mEdit_psdConfirm);
		} else {
			state = true;
		}
		return state;
	}

	/** 新旧密码检查(不能为空，不能相同) */
	private boolean checkConfirm() {
		boolean state = false;
		String oldPSD = mEdit_old_psd.getText().toString().trim();
		String psdConfirm = mEdit_psdConfirm.getText().toString().trim();
		if (StringUtil.isEmpty(oldPSD)) {
			ToastUtil.showText(this, "请输入旧交易密码！");
			displayKeyboard(mEdit_old_psd);
		} else if (StringUtil.isEmpty(psdConfirm)) {
			ToastUtil.showText(this, "请输入新交易密码！");
			displayKeyboard(mEdit_psdConfirm);
		} else if (oldPSD.equals(psdConfirm)) {
			ToastUtil.showText(this, "新旧交易密码不能一样");
			displayKeyboard(mEdit_old_psd);
		} else {
			state = true;
		}
		return state;
	}

	/**
	 * 密码框焦点变化检查
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs on every focus change, gained or lost, and may show toasts and refocus the
		// new-password field.
		checkPassword();
	}

}
