/*
 * Loads the partner invitation share data from HttpRestClient.Team_Invatation when the screen
 * opens and keeps its url and word in fields. The promotion button builds a Data_Share from that
 * url plus the shop name and passes it to share. The QR button opens QRCodeActivity with the "url"
 * extra this activity was started with. A failed or rejected request leaves the share fields as
 * they were.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.data.Data_Share;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.SharedPreferencesUtil;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationPartnerActivity extends BaseActivity implements
		View.OnClickListener {

	private String shop_url;
	
	private String share_url;
	private String share_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mHandler is set before initData so messages 546 (reload) and 547 (get_TOKEN) can be
		// handled once the request is under way.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 546:
					initData();
					break;
				case 547:
					get_TOKEN();
					break;
				}
			}
		};
		setContentView(R.layout.activity_invitation_partner);
		((TextView) findViewById(R.id.title)).setText("邀请合伙人");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.invitationPartner_Extension).setOnClickListener(this);
		findViewById(R.id.invitationPartner_QRcode).setOnClickListener(this);
		// This url goes only to the QR screen; the share link comes separately from the server
		// response.
		shop_url = getIntent().getStringExtra("url");
		initData();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.invitationPartner_Extension:
			// 邀请推广
			Data_Share share = new Data_Share();
			// share_url stays null until initData has succeeded at least once.
			share.url = share_url;
			share.text = "政府扶持、零成本、零门槛、货源海关监管，一对一指导助你成为创业大咖";
			share.title = AppData.getSHOP_NAME(this) + "为你定制了一份创业计划";
			// The image is the stored "shop_url" preference when it is not empty, and a fixed
			// picture otherwise.
			if(StringUtil.isEmpty(SharedPreferencesUtil.getInstance(this).getSharedString("shop_url"))){
				share.img = "http://pic.orsoon.com/uploads/allimg/1602/10-1602041405460-L.png";
			}else{
				share.img = SharedPreferencesUtil.getInstance(this).getSharedString("shop_url");
			}
			share(share);
			break;
		case R.id.invitationPartner_QRcode:
			// 二维码名片
			intent = new Intent(this, QRCodeActivity.class);
			intent.putExtra("url", shop_url);
			break;
		}
		// Only the QR case sets intent; the other cases finish or share directly.
		if (intent != null) {
			startActivityForResult(intent, AppData.Activity_Request_1);
		}
	}
	private void initData() {
		HttpRestClient.Team_Invatation(this,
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
							if (obj.getInt("result") == 1) {
								// Both values come from the nested "h5" object. If a key is
								// missing, JSONException is raised and logged below, and share_url
								// keeps its earlier value.
								JSONObject h5 = obj.getJSONObject("h5");
								share_title = h5.getString("word");
								share_url = h5.getString("url");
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
