/*
 * Resets a forgotten password with two requests. Tapping the get-code view validates the phone and
 * calls getCheckCode. On success that stores the server's code id in CODE and starts a
 * once-per-second countdown through mHandler. The confirm button calls Forget, which needs a valid
 * phone, a typed code, a received CODE and a password of at least six characters, and then sends
 * them all. On success, message 274 saves the new password with AppData.setPSD and closes the
 * screen. mHttp_INDEX records which request ran last, so message 546 can repeat it.
 */
package com.brinovan.app.xiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.MyUtils;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEdit_mobile, mEdit_code, mEdit_psd;
	private TextView mTxt_Code;
	/**
	 * Seconds left in the resend countdown. A get-code tap resets it to 120, each HTTP_CODE
	 * message decrements it, and a full run leaves it at -2.
	 */
	private int TIME = 120;

	/**
	 * Set to 0 when getCheckCode starts a request and to 1 when Forget does; message 546 calls the
	 * matching method again.
	 */
	private int mHttp_INDEX = 0;
	/**
	 * What-code for countdown ticks, distinct from the 546, 547 and 274 codes handled in the same
	 * switch.
	 */
	private final int HTTP_CODE = 1;
	/**
	 * Whether the password field currently shows plain text; the lock view toggles it.
	 */
	private boolean IS_PSD_VISIBLE = false;
	private String CODE;// 所发验证码的编号(codeyzm)
	private String PHONE;
	private String PSD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);

		initView();
	}

	private void initView() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Trace from TIME 120: each tick from 120 down to 0 disables the view, shows the
				// count and reschedules itself 1000 ms later. The tick at -1 restores the
				// clickable blue label and stops rescheduling, about 121 seconds after the first
				// tick.
				case HTTP_CODE:
					if (TIME >= 0) {
						mTxt_Code.setClickable(false);
						mTxt_Code.setTextColor(getResources().getColor(
								R.color.txt_gray_color));
						mTxt_Code.setText(TIME + "s 后重新获取");
						mHandler.sendEmptyMessageDelayed(HTTP_CODE, 1000);
					} else {
						mTxt_Code.setClickable(true);
						mTxt_Code.setTextColor(getResources().getColor(
								R.color.txt_blue_color));
						mTxt_Code.setText("获取验证码");
					}
					// The decrement runs in both branches, so TIME keeps falling below zero; only
					// a get-code tap sets it back.
					TIME--;
					break;
				case 546:
					switch (mHttp_INDEX) {
					case 0:
						getCheckCode();
						break;
					case 1:
						Forget();
						break;
					default:
						break;
					}
					break;
				case 547:
					get_TOKEN();
					break;

				case 274:
					ToastUtil.showText(getBaseContext(), "修改成功！");
					AppData.setPSD(getBaseContext(), PSD);

					finish();
					break;
				}
			}
		};

		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("忘记密码");

		((Button) findViewById(R.id.registerActivity_btn)).setText("确 定");
		findViewById(R.id.registerActivity_del).setOnClickListener(this);
		findViewById(R.id.registerActivity_psdLock).setOnClickListener(this);
		findViewById(R.id.registerActivity_btn).setOnClickListener(this);
		findViewById(R.id.registerActivity_getCode).setOnClickListener(this);

		mEdit_mobile = (EditText) findViewById(R.id.registerActivity_edit_mobile);
		mEdit_code = (EditText) findViewById(R.id.registerActivity_edit_code);
		mEdit_psd = (EditText) findViewById(R.id.registerActivity_edit_psd);
		mTxt_Code = (TextView) findViewById(R.id.registerActivity_getCode);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.registerActivity_getCode:
			getCheckCode();
			// The reset follows the request call, so a countdown started by a successful response
			// begins at 120. It is also reset when checkPhone fails and no request is sent.
			TIME = 120;// 重置
			break;

		case R.id.registerActivity_del:
			mEdit_mobile.setText("");
			break;
		case R.id.registerActivity_psdLock:
			IS_PSD_VISIBLE = !IS_PSD_VISIBLE;
			if (IS_PSD_VISIBLE) {
				// VISIBLE_PASSWORD shows the characters and PASSWORD masks them; each is combined
				// with TYPE_CLASS_TEXT.
				mEdit_psd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				mEdit_psd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}

			break;
		case R.id.registerActivity_btn:
			Forget();
			break;
		default:
			break;
		}
	}

	/** 获取验证码 **/
	private void getCheckCode() {
		// Nothing is sent if checkPhone fails; its toast and keyboard prompt are the only
		// feedback.
		if (checkPhone()) {
			mHttp_INDEX = 0;

			PHONE = mEdit_mobile.getText().toString().trim();

			HttpRestClient.Send_CheckCode(ForgetActivity.this, PHONE,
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
									// CODE keeps the server's id for the sent code so Forget can
									// send it back; the typed code is never compared with it
									// locally.
									CODE = obj.getString("codeyzm");

									mHandler.sendEmptyMessage(HTTP_CODE);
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

	/** 重置密码 **/
	private void Forget() {
		// The checks run in order and short-circuit, so only the first failing field gets a toast
		// and the keyboard.
		if (checkPhone() && checkCode() && checkPassword()) {
			mHttp_INDEX = 1;

			PHONE = mEdit_mobile.getText().toString().trim();
			// The password is trimmed, so surrounding spaces are dropped from both the sent value
			// and the value message 274 stores.
			PSD = mEdit_psd.getText().toString().trim();

			HttpRestClient.Forget_psd(ForgetActivity.this, PHONE, PSD,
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
								// Result 1 hands off to message 274. Otherwise, info containing
								// "token" calls get_TOKEN, any other info is toasted, and the
								// activity stays open.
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
	}

	private boolean checkPhone() {
		boolean b = false;
		String phone = mEdit_mobile.getText().toString().trim();
		if (StringUtil.isEmpty(phone)) {
			ToastUtil.showText(ForgetActivity.this, "手机号不能为空！");
			displayKeyboard(mEdit_mobile);
		} else if (!(MyUtils.getInstance().isMobileNO(phone))) {
			ToastUtil.showText(ForgetActivity.this, "手机号格式不正确！");
			displayKeyboard(mEdit_mobile);
		} else {
			b = true;
		}

		return b;
	}

	private boolean checkCode() {
		boolean b = false;
		String code = mEdit_code.getText().toString().trim();
		if (StringUtil.isEmpty(code)) {
			ToastUtil.showText(ForgetActivity.this, "验证码不能为空！");
			displayKeyboard(mEdit_code);
		} else if (CODE == null) {
			ToastUtil.showText(ForgetActivity.this, "验证码不正确！");
			displayKeyboard(mEdit_code);
		} else {
			b = true;
		}

		return b;
	}

	private boolean checkPassword() {
		boolean b = false;
		String pass = mEdit_psd.getText().toString().trim();
		if (StringUtil.isEmpty(pass)) {
			ToastUtil.showText(ForgetActivity.this, "密码不能为空！");
			displayKeyboard(mEdit_psd);
		} else if (pass.length() < 6) {
			ToastUtil.showText(ForgetActivity.this,
					getString(R.string.warn_pass_rl));
			displayKeyboard(mEdit_psd);
		} else {
			b = true;
		}

		return b;
	}
}
