/*
 * Binds a bank card for the shop's owner. The holder line shows the stored real name, the bank is
 * picked from AppData.BANK_NAMES in a dialog, and the card number and branch are typed. http_bind
 * checks the three fields in order and posts them with HttpRestClient.Add_BankCard. A reply with
 * result 1 stores the card, the bank name and the server's bank_id in AppData and closes with
 * Activity_Result_1. A refusal whose info mentions a token starts get_TOKEN, and the handler's 546
 * then runs http_bind again.
 */
package com.brinovan.app.xiao;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡：持卡人为实名认证的姓名，成功后存入AppData并返回1025
 */
public class BankBindingActivity extends BaseActivity implements OnClickListener {
	/**
	 * Its text is what http_bind sends as the bank name, so an empty text means no bank has been
	 * picked yet.
	 */
	private TextView mTxt_bankName;
	private EditText mEdit_bankCode;
	private EditText mEdit_bankInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankbinding);
		((TextView) findViewById(R.id.title)).setText("绑定银行卡");

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.bankBindActivity_choose).setOnClickListener(this);
		findViewById(R.id.bankBingActivity_btn).setOnClickListener(this);
		((TextView) findViewById(R.id.bankBingActivity_txt_holder)).setText(AppData
				.getREAL_NAME(this));
		mTxt_bankName = (TextView) findViewById(R.id.bankBingActivity_txt_bankName);
		mEdit_bankCode = (EditText) findViewById(R.id.bankBingActivity_edit_bankCode);
		mEdit_bankInfo = (EditText) findViewById(R.id.bankBingActivity_edit_bankInfo);

		// Token renewal reports through this handler. After 546 the whole bind runs again and
		// re-reads the fields, so any edits made in the meantime are what gets sent.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 547://获取TOKEN（重试）
					get_TOKEN();
					break;

				case 546://获取TOKEN 成功，重新绑定
					http_bind();
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.bankBindActivity_choose://选择银行
			new AlertDialog.Builder(this).setItems(AppData.BANK_NAMES,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mTxt_bankName.setText(AppData.BANK_NAMES[which]);
						}
					}).show();
			break;

		case R.id.bankBingActivity_btn:
			http_bind();
			break;

		default:
			break;
		}
	}

	/**
	 * 绑定银行卡
	 */
	private void http_bind() {
		// bankName and bankCard are final because the response callback stores them in AppData
		// once the server accepts them.
		final String bankName = mTxt_bankName.getText().toString();
		final String bankCard = mEdit_bankCode.getText().toString().trim();
		String bankInfo = mEdit_bankInfo.getText().toString().trim();
		// Only the first empty field is reported per tap. For the two text fields, displayKeyboard
		// is also given that field.
		if (StringUtil.isEmpty(bankName)) {
			ToastUtil.showText(this, "请选择开户银行！");
		} else if (StringUtil.isEmpty(bankCard)) {
			ToastUtil.showText(this, "请填写银行卡号！");
			displayKeyboard(mEdit_bankCode);
		} else if (StringUtil.isEmpty(bankInfo)) {
			ToastUtil.showText(this, "请填写开户支行！");
			displayKeyboard(mEdit_bankInfo);
		} else {
			HttpRestClient.Add_BankCard(this, bankName, bankCard, bankInfo,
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
								// Any other result reads info. A JSON error in either branch is
								// only printed and leaves the screen open with no message.
								if (1 == obj.getInt("result")) {
									ToastUtil.showText(getBaseContext(), "绑定成功！");
									AppData.setBANK_CARD(getBaseContext(), bankCard);
									AppData.setBANK_NAME(getBaseContext(), bankName);
									AppData.setBANK_ID(getBaseContext(), obj.getString("bank_id"));
									setResult(AppData.Activity_Result_1);//绑定银行卡，返回
									finish();
								} else {
									String info = obj.getString("info");
									if (info.contains("token"))
										get_TOKEN();
									else
										ToastUtil.showText(getBaseContext(), info);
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
