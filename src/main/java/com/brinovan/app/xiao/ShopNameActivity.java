/*
 * Edits the shop name: the box is pre-filled from AppData, and the submit button validates the
 * trimmed text and sends it with UpDate_ShopName. A result of 1 posts message 274, which saves the
 * submitted name to AppData, returns Activity_Result_2 and finishes. Message 546 simply re-runs
 * the submit with whatever the box holds at that moment.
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

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺名称
 */
public class ShopNameActivity extends BaseActivity implements OnClickListener {
	private EditText mEdit_name;
	/**
	 * Trimmed name of the last submit; the 274 handler saves this value rather than rereading the
	 * box.
	 */
	private String shopName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_name);
		((TextView) findViewById(R.id.title)).setText("店铺名称");

		findViewById(R.id.back).setOnClickListener(this);
		mEdit_name = (EditText) findViewById(R.id.shopName_edit);

		findViewById(R.id.shopName_btn).setOnClickListener(this);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 274:
					ToastUtil.showText(getBaseContext(), "店铺名称修改成功！");
					AppData.setSHOP_NAME(getBaseContext(), shopName);
					setResult(AppData.Activity_Result_2);
					finish();
					break;

				case 547:
					get_TOKEN();
					break;

				case 546:
					http();
					break;
				}
			}
		};

		// This is a local variable, so the shopName field stays unset until http() runs.
		String shopName = AppData.getSHOP_NAME(getBaseContext());
		if (!StringUtil.isEmpty(shopName)) {
			mEdit_name.setText(shopName);
			// Puts the cursor after the pre-filled text.
			mEdit_name.setSelection(mEdit_name.getText().toString().length());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.shopName_btn:
			http();
			break;

		default:
			break;
		}
	}

	/**
	 * 更新店铺名称
	 */
	private void http() {
		shopName = mEdit_name.getText().toString().trim();

		// Empty or all-blank input stops here with a toast and sends no request.
		if (StringUtil.isEmpty(shopName)) {
			ToastUtil.showText(this, "请输入店铺名称！");
			return;
		}

		HttpRestClient.UpDate_ShopName(this, shopName,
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
							if (result == 1) {
								mHandler.sendEmptyMessage(274);
							} else {
								String info = obj.getString("info");
								// Failure text that mentions "token" calls get_TOKEN instead of
								// being shown.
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
