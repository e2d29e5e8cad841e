/*
 * Collects a username and password, checks that both are non-empty, and sends them to
 * HttpRestClient.Login. On success the credentials and the returned ticket are saved through
 * AppData. Accounts with no store are sent to OpenShopActivity; the rest are marked logged in and
 * routed through message 274 to BrinovanActivity. When AppData already reports a login, onCreate
 * posts 274 at once and the form is skipped.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEdit_usr;
	private EditText mEdit_psd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The handler must exist before the IS_LOGIN check below posts 274 to it; 546 retries
		// Login and 547 calls get_TOKEN.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 546:
					Login();
					break;
				case 547:
					get_TOKEN();
					break;
				case 274:
					startActivity(new Intent(getBaseContext(),
							BrinovanActivity.class));
					finish();
					break;
				}
			}
		};
		mEdit_usr = (EditText) findViewById(R.id.loginActivity_edit_usr);
		mEdit_psd = (EditText) findViewById(R.id.loginActivity_edit_psd);
		findViewById(R.id.loginActivity_login).setOnClickListener(this);
		findViewById(R.id.loginActivity_register).setOnClickListener(this);
		findViewById(R.id.loginActivity_forget).setOnClickListener(this);
		
		if(!StringUtil.isEmpty(AppData.getUSR(this))){
			mEdit_usr.setText(AppData.getUSR(this));
		}
		// Placing the cursor after the prefilled username lets the user keep typing at its end.
		String userStr = mEdit_usr.getText().toString().trim();
		if (!TextUtils.isEmpty(userStr)) {
			int length = userStr.length();
			mEdit_usr.setSelection(length);
		}
		if(!StringUtil.isEmpty(AppData.getPSD(this))){
			mEdit_psd.setText(AppData.getPSD(this));
		}
		if(AppData.getIS_LOGIN(this)){
			// Posting the message instead of starting BrinovanActivity directly defers the switch
			// until onCreate has returned.
			mHandler.sendEmptyMessage(274);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginActivity_login:
			Login();
			break;
		case R.id.loginActivity_register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.loginActivity_forget:
			startActivity(new Intent(this, ForgetActivity.class));
			break;
		}
	}

	private void Login() {
		final String usr = mEdit_usr.getText().toString().trim();
		final String psd = mEdit_psd.getText().toString().trim();
		// The username is checked before the password, so only one toast shows and the keyboard
		// opens on the first empty field.
		if (StringUtil.isEmpty(usr)) {
			ToastUtil.showText(this, "用户名不能为空！");
			displayKeyboard(mEdit_usr);
		} else if (StringUtil.isEmpty(psd)) {
			ToastUtil.showText(this, "密码不能为空！");
			displayKeyboard(mEdit_psd);
		} else {
			HttpRestClient.Login(this, usr, psd, new AsyncHttpResponseHandler() {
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
							// If the username differs from the stored one, the saved AppData is
							// cleared first, so the previous account's data is not kept under the
							// new user.
							if(!usr.equals(AppData.getUSR(getBaseContext()))){
								AppData.removeData(getBaseContext());
							}
							AppData.setUSR(getBaseContext(), usr);
							// The username is stored as the phone number too.
							AppData.setPHONE(getBaseContext(), usr);
							AppData.setPSD(getBaseContext(), psd);
							AppData.setTICKET(getBaseContext(), obj.getString("ticket"));
							// store isOpen
							if (obj.getInt("store") == 0) {
								ToastUtil.showText(getBaseContext(),
										"请先注册开店！");
								startActivity(new Intent(LoginActivity.this,OpenShopActivity.class));
								LoginActivity.this.finish();
							}else{
								AppData.setIS_LOGIN(getBaseContext(), true);
								mHandler.sendEmptyMessage(274);
							}
							// The server's info message is shown for both store outcomes.
							ToastUtil.showText(getBaseContext(),
									obj.getString("info"));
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

}
