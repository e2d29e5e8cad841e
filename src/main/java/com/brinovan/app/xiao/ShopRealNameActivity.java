/*
 * Registers the user's real name and ID card number. http_realName checks the name, then the ID
 * number, and only when both pass sends Update_RealName; a result of 1 posts message 274, which
 * stores both values in AppData, returns Activity_Result_1 and finishes. When a real name is
 * already saved, both fields are filled and read-only, clear and submit are hidden, and back
 * leaves at once. Otherwise back opens a confirmation dialog.
 */
package com.brinovan.app.xiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovan.app.xiao.UI.CommonDialog;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.IDCardUtils;
import com.brinovan.app.xiao.utils.MyUtils;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名登记界面
 */
public class ShopRealNameActivity extends BaseActivity implements
		OnClickListener {
	private EditText mEdit_name;
	private EditText mEdit_idCard;
	private CommonDialog.Builder mBuilder_;
	private CommonDialog mDialog_;
	/**
	 * True once a saved real name makes the screen read-only; back then skips the confirmation
	 * dialog.
	 */
	private boolean NOT_EDIT = false;
	/**
	 * name and idCard hold the values from the last validation pass, and the 274 handler reads
	 * them when saving.
	 */
	private String name;
	private String idCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realname_binding);
		((TextView) findViewById(R.id.title)).setText("实名认证");

		findViewById(R.id.back).setOnClickListener(this);
		mEdit_name = (EditText) findViewById(R.id.realNameBind_edit_name);
		mEdit_idCard = (EditText) findViewById(R.id.realNameBind_edit_code);

		findViewById(R.id.realNameBind_btn).setOnClickListener(this);
		findViewById(R.id.realNameBind_del).setOnClickListener(this);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 274:
					ToastUtil.showText(getBaseContext(), "实名登记成功！");
					setResult(AppData.Activity_Result_1);
					AppData.setREAL_NAME(getBaseContext(), name);
					AppData.setID_CARD(getBaseContext(), idCard);
					finish();
					break;

				case 547:
					get_TOKEN();
					break;

				case 546:
					http_realName();
					break;
				}
			}
		};

		// The dialog is built once and reused. Its negative button finishes the activity, while
		// the positive one only dismisses the dialog and keeps the user on the form.
		mBuilder_ = new CommonDialog.Builder(this);
		mBuilder_.setMessage("确定退出实名认证？");
		mBuilder_.setNegativeButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				mDialog_.dismiss();
			}

		});
		mBuilder_.setPositiveButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog_.dismiss();
			}
		});

		mDialog_ = mBuilder_.create();

		// The saved real name alone decides read-only mode; the saved ID number is shown alongside
		// it.
		if (!StringUtil.isEmpty(AppData.getREAL_NAME(this))) {
			// 已经登记过
			NOT_EDIT = true;
			String realName = AppData.getREAL_NAME(this);
			mEdit_name.setText(realName);
			mEdit_name.setEnabled(false);

			// Local variable; the idCard field is untouched here.
			String idCard = AppData.getID_CARD(this);
			StringBuffer buff = new StringBuffer(idCard);

			mEdit_idCard.setText(buff);
			mEdit_idCard.setEnabled(false);

			findViewById(R.id.realNameBind_del).setVisibility(View.GONE);
			findViewById(R.id.realNameBind_btn).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (NOT_EDIT) {
				finish();
			} else {
				mDialog_.show();
			}

			break;

		// Clears only the name field; the ID field is left as is.
		case R.id.realNameBind_del:
			mEdit_name.setText("");
			break;

		case R.id.realNameBind_btn:
			http_realName();
			break;

		default:
			break;
		}

	}

	/**
	 * 实名认证
	 */
	private void http_realName() {
		// Each check stops at the first failure with its own toast. The name must pass
		// MyUtils.isZHONGWEN and the ID must pass IDCardUtils.isValidate18Idcard before anything
		// is sent.
		name = mEdit_name.getText().toString().trim();
		if (StringUtil.isEmpty(name)) {
			ToastUtil.showText(this, "请填写姓名！");
		} else if (!MyUtils.getInstance().isZHONGWEN(name)) {
			ToastUtil.showText(this, "请填写真实姓名！");
			displayKeyboard(mEdit_name);
		} else {
			idCard = mEdit_idCard.getText().toString().trim();
			if (StringUtil.isEmpty(idCard)) {
				ToastUtil.showText(this, "请填写身份证号！");
			} else if (!IDCardUtils.isValidate18Idcard(idCard)) {
				ToastUtil.showText(this, "请填写正确的身份证号！");
				displayKeyboard(mEdit_idCard);
			} else {
				HttpRestClient.Update_RealName(this, idCard, name,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
								loading();
							}

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								// Logs the raw response at error level before parsing.
								Log.e(TAG, content);
								try {
									JSONObject obj = new JSONObject(content);
									int result = obj.getInt("result");
									if (result == 1) {
										mHandler.sendEmptyMessage(274);
									} else {
										String info = obj.getString("info");
										// Failure text that mentions "token" triggers get_TOKEN;
										// any other text is shown as a toast.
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
