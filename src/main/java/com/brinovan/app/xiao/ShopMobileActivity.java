/*
 * Lets the user bind or unbind the account phone (type 0) or change the shop's contact phone (any
 * other type), each guarded by an SMS code. A code request stores the returned codeyzm and starts
 * a countdown driven by HTTP_CODE messages on mHandler. Submitting checks the input, then either
 * verifies the code and clears the stored phone (unbind), or sends the new number with the typed
 * code and codeyzm (bind or shop change). mHttp_INDEX records which of the two requests message
 * 546 re-runs, and message 274 closes the screen with Activity_Result_2 after a successful save.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.MyUtils;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;
import com.brinovan.app.xiao.utils.VerifyTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺联系方式
 */
public class ShopMobileActivity extends BaseActivity implements OnClickListener {
	// 验证码
	private String CODE;
	// 验证码
	private String codeyzm;
	/**
	 * Number the last request was sent for; the bind and shop-change success callbacks save this
	 * value to AppData.
	 */
	private String PHONE;
	/**
	 * Seconds left on the resend countdown; decremented once per HTTP_CODE message and reset to
	 * 120 on each tap of the get-code button.
	 */
	private int TIME = 120;
	/**
	 * Selects what message 546 re-runs: 0 repeats the code request, 1 repeats the submit.
	 */
	private int mHttp_INDEX = 0;
	/**
	 * Launch mode read from the intent extra "type": 0 handles the account phone, anything else
	 * the shop contact phone.
	 */
	private int type = 0;
	private TextView mTxt_Code;
	private EditText mEdit_mobile;
	private EditText mEdit_code;
	private TextView mMobileTv;
	private TextView mMobileTipsTv;
	/**
	 * Message id for one countdown tick.
	 */
	private final int HTTP_CODE = 1;
	// 判断是否绑定手机 false已有就不输入 true未绑定要输入
	private boolean isBindPhone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shop_mobile);
		findViewById(R.id.back).setOnClickListener(this);

		initView();

	}

	private void initView() {
		// The Handler is created here on the UI thread, so its messages update views on that
		// thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 547:
					get_TOKEN();
					break;

				case 546:
					switch (mHttp_INDEX) {
					case 0:
						getCheckCode();
						break;

					case 1:
						UpDate_Phone();
						break;

					default:
						break;
					}
					break;

				case 274:
					ToastUtil
							.showText(getBaseContext(),
									"操作成功！");
					setResult(AppData.Activity_Result_2);
					finish();
					break;

				case HTTP_CODE:
					// Each tick shows TIME and re-posts itself a second later; once TIME drops
					// below zero the button is re-enabled and no further tick is posted. Starting
					// from 120 the label runs from 120s down to 0s, so the button stays disabled
					// for about 121 seconds.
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
					// The decrement also runs on the re-enabling tick, which leaves TIME at -2
					// until the next tap resets it.
					TIME--;
					break;
				}
			};
		};

		mEdit_mobile = (EditText) findViewById(R.id.shopMobile_edit_mobile);
		mEdit_code = (EditText) findViewById(R.id.shopMobile_edit_code);
		mTxt_Code = (TextView) findViewById(R.id.shopMobile_getCode);
		mMobileTv = (TextView) findViewById(R.id.shop_mobile_tv);
		mMobileTipsTv = (TextView) findViewById(R.id.mobile_tips_tv);
		findViewById(R.id.shopMobile_btn).setOnClickListener(this);
		findViewById(R.id.shopMobile_getCode).setOnClickListener(this);

		// A missing extra defaults to 0, so the relaunch from checkMobileCode opens in
		// account-phone mode.
		type = getIntent().getIntExtra("type", 0);

		// With a stored account phone the screen switches to unbind mode: the masked number is
		// shown, the edit box is hidden, and isBindPhone stays false so checkPhone reads the
		// stored number.
		if (type == 0) {
			String phone = AppData.getPHONE(this);

			if (!StringUtil.isEmpty(phone)) {
				((TextView) findViewById(R.id.title)).setText("解绑手机");
				mMobileTv.setVisibility(View.VISIBLE);
				mEdit_mobile.setVisibility(View.GONE);
				mMobileTv.setText(VerifyTool.maskPhone(phone));
				mMobileTipsTv.setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.id.title)).setText("绑定手机");
				isBindPhone = true;
				mMobileTv.setVisibility(View.GONE);
				mEdit_mobile.setVisibility(View.VISIBLE);
				mMobileTipsTv.setVisibility(View.VISIBLE);
			}
		} else {
			((TextView) findViewById(R.id.title)).setText("店铺联系手机");
			isBindPhone = true;

			String phone = AppData.getSHOP_PHONE(this);
			if (!StringUtil.isEmpty(phone)) {
				mEdit_mobile.setText(phone);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.shopMobile_getCode:
			// TIME is reset after the request call, so the countdown that a successful response
			// starts counts from 120.
			getCheckCode();
			TIME = 120;
			break;

		case R.id.shopMobile_btn:
			UpDate_Phone();
			break;

		default:
			break;
		}

	}

	/**
	 * 获取验证码
	 */
	private void getCheckCode() {
		// Nothing is requested unless checkPhone passes; mHttp_INDEX 0 makes message 546 repeat
		// this request.
		if (checkPhone()) {
			mHttp_INDEX = 0;

			// Prefers the stored account phone and falls back to the typed number only when the
			// stored value is empty or the literal text "null"; in unbind mode the edit box is
			// hidden, so the stored number is the only source.
			PHONE = AppData.getPHONE(this);
			if (TextUtils.isEmpty(PHONE)
					|| (PHONE != null && PHONE.equals("null"))) {
				PHONE = mEdit_mobile.getText().toString().trim();
			}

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
							try {
								JSONObject obj = new JSONObject(content);
								int result = obj.getInt("result");
								// codeyzm is kept for checkCode and sent back with the typed code
								// on submit; only a successful request sets it.
								if (result == 1) {
									// 成功
									codeyzm = obj.getString("codeyzm");
									mHandler.sendEmptyMessage(HTTP_CODE);
								} else {
									String info = obj.getString("info");
									// A failure message that mentions "token" triggers get_TOKEN
									// instead of a toast.
									if (info.contains("token"))
										get_TOKEN();
									else
										ToastUtil.showText(getBaseContext(),
												obj.getString("info"));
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

	/**
	 * 验证验证码并解绑
	 */
	private void checkMobileCode() {

		// Sends the typed CODE together with the codeyzm from the last code request. Success
		// clears the saved account phone and reopens this activity without extras, which then
		// shows bind mode because the stored phone is empty.
		HttpRestClient.Verify_CheckCode(this, CODE, codeyzm,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						loading();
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

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject obj = new JSONObject(content);
							int result = obj.getInt("result");
							if (result == 1) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										AppData.setPHONE(ShopMobileActivity.this, "");
										Intent intent = new Intent(
												ShopMobileActivity.this,
												ShopMobileActivity.class);
										startActivity(intent);
										finish();
									}
								});
							} else {
								ToastUtil.showText(getBaseContext(),
										obj.getString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * 修改手机号/绑定手机号
	 */
	private void UpDate_Phone() {
		// Validation runs phone first, then code, each showing its own toast and keyboard; nothing
		// is sent unless both pass.
		if (checkPhone()) {
			if (checkCode()) {
				CODE = mEdit_code.getText().toString().trim();
				// Unbind mode only verifies the code; bind and shop modes send the number and the
				// code in one request.
				if (!isBindPhone) {
					checkMobileCode();
				} else {
					// Marks the submit as the request that message 546 re-runs.
					mHttp_INDEX = 1;
					PHONE = mEdit_mobile.getText().toString().trim();
					if (type == 0) {
						// 绑定手机
						HttpRestClient.Bind_Mobile(this, PHONE, CODE, codeyzm,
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
											JSONObject obj = new JSONObject(
													content);
											int result = obj.getInt("result");
											if (result == 1) {
												// The new number becomes the stored account phone,
												// so a later visit opens in unbind mode.
												AppData.setPHONE(
														getBaseContext(), PHONE);
												mHandler.sendEmptyMessage(
														274);
											} else {
												String info = obj
														.getString("info");
												if (info.contains("token"))
													get_TOKEN();
												else
													ToastUtil
															.showText(
																	getBaseContext(),
																	obj.getString("info"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
										super.onFailure(error, content);
										Log.e(TAG, content);
									}

									@Override
									public void onFinish() {
										super.onFinish();
										destroyDialog();
									}
								});
					} else {
						// 店铺修改联系手机
						HttpRestClient.UpDate_Phone(this, PHONE, CODE, codeyzm,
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
											JSONObject obj = new JSONObject(
													content);
											int result = obj.getInt("result");
											if (result == 1) {
												// Shop mode saves to the shop phone instead, which
												// initView pre-fills next time.
												AppData.setSHOP_PHONE(
														getBaseContext(), PHONE);
												mHandler.sendEmptyMessage(274);
											} else {
												String info = obj
														.getString("info");
												if (info.contains("token"))
													get_TOKEN();
												else
													ToastUtil
															.showText(
																	getBaseContext(),
																	obj.getString("info"));
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(Throwable error,
											String content) {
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
			}
		}
	}

	/**
	 * 判断手机号
	 * 
	 * @return
	 */
	private boolean checkPhone() {
		boolean flag = false;
		String phone = mEdit_mobile.getText().toString().trim();
		// In unbind mode the hidden edit box is ignored and the stored account phone is checked
		// instead.
		if (!isBindPhone) {
			phone = AppData.getPHONE(this);
		}
		if (StringUtil.isEmpty(phone)) {
			ToastUtil.showText(this, "手机号不能为空！");
			displayKeyboard(mEdit_mobile);
		} else if (!MyUtils.getInstance().isMobileNO(phone)) {
			ToastUtil.showText(this, "手机号格式不正确！");
			displayKeyboard(mEdit_mobile);
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 判断验证码
	 * 
	 * @return
	 */
	private boolean checkCode() {
		boolean flag = false;
		String code = mEdit_code.getText().toString().trim();

		if (StringUtil.isEmpty(code)) {
			ToastUtil.showText(this, "验证码不能为空！");
			displayKeyboard(mEdit_code);
		} else if (codeyzm == null) {
			ToastUtil.showText(this, "验证码不正确！");
			displayKeyboard(mEdit_code);
		} else {
			flag = true;
		}
		return flag;
	}

}
