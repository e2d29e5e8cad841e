/*
 * Shows the shop account's security status and animates a 0–100 score for it. On creation the
 * screen asks the server for the security record through http(). That call copies each returned
 * field into AppData and posts message 274, so initData() redraws every row from the stored values
 * and adds up the score. initData() then resets SCORE_0 and starts a chain of MSG_SCORE messages
 * on mHandler that counts the shown number up to SCORE, recoloring the background from red through
 * orange to green. Tapping a row opens its editing screen for a result, and any return re-runs
 * initData() from AppData without a new request.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopSecurityActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * End colors of the score gradient: red at 0, orange at 50 and green at 100. The handler's
	 * formulas reproduce them exactly at those points, and Color_Red is also the starting
	 * background.
	 */
	private int Color_Green = Color.argb(255, 0, 169, 84);
	private int Color_Orange = Color.argb(255, 255, 113, 39);
	private int Color_Red = Color.argb(255, 255, 31, 31);

	/**
	 * Value currently shown by the score animation; each MSG_SCORE tick increments it and
	 * initData() resets it to 0.
	 */
	private int SCORE_0 = 0;
	/**
	 * Target of the count; initData() rebuilds it from 0 as a sum of per-item points
	 * (15+15+20+10+20+20), so it never exceeds 100, the end of the color formulas.
	 */
	private int SCORE = 100;
	/**
	 * With one point per tick, counting to 100 takes about three seconds.
	 */
	private int TIME = 30;// 毫秒
	private final int MSG_SCORE = 0x01;// 分数 相关

	private View BG, BG_Title, ANIM;
	private Animation mAnimation;
	private TextView mTxt_Score;

	private TextView mTxt_RealName, mTxt_RealName_not, mTxt_idCard,
			mTxt_idCard_not, mTxt_Phone, mTxt_Email, mTxt_LoginPsd,
			mTxt_PayPsd;
	private TextView mTxt_BankName, mTxt_BankCard;
	private ImageView mImg_RealName, mImg_RealName_enter, mImg_idCard,
			mImg_idCard_enter, mImg_Phone, mImg_Email, mImg_LoginPsd,
			mImg_PayPsd, mImg_Bank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_security);
		initView();
	}

	private void initView() {
		// Created on the main thread during onCreate, so every message below, including those
		// posted from the HTTP callbacks, runs on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 547 and 546 are retries: 547 asks for a new token and 546 repeats the security
				// request.
				case 547:
					get_TOKEN();
					break;
				case 546:
					http();
					break;
				// 274 is posted after a successful response has been stored in AppData.
				case 274:
					initData();
					break;
				case MSG_SCORE:
					// 设置 颜色
					SCORE_0++;
					int argb = 0;
					if (SCORE_0 <= 50) {
						int R = 255;
						int G = 31 + 82 * SCORE_0 / 50;
						int B = 31 + 8 * SCORE_0 / 50;
						// SCORE_0 = 0 gives (255,31,31) = Color_Red, and 50 gives (255,113,39) =
						// Color_Orange.
						argb = Color.argb(255, R, G, B);
					} else if (SCORE_0 <= 100) {
						// From 51 to 100 the color moves from orange to green. At 100 it is
						// (0,169,84) = Color_Green, and at 75 it is (128,141,61), since 25*5.1 =
						// 127.5 truncates to 127 and the integer divisions drop fractions.
						int R = 255 - (int) ((SCORE_0 - 50) * 5.1);
						int G = 113 + 56 * (SCORE_0 - 50) / 50;
						int B = 39 + 45 * (SCORE_0 - 50) / 50;
						argb = Color.argb(255, R, G, B);
					}
					BG.setBackgroundColor(argb);
					// 设置 文字
					mTxt_Score.setText(SCORE_0 + "");
					// Reposts itself only while below the target, so the count stops exactly at
					// SCORE; for example a target of 50 takes 50 ticks and ends on orange.
					if (SCORE_0 < SCORE)
						mHandler.sendEmptyMessageDelayed(MSG_SCORE, TIME);

					break;
				}
			}
		};

		// The wave animation plays on ANIM each time initData() starts the score count.
		mAnimation = AnimationUtils.loadAnimation(mContext, R.anim.wave);

		((TextView) findViewById(R.id.title)).setText("安全设置");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.Security_RealName).setOnClickListener(this);
		findViewById(R.id.Security_idCard).setOnClickListener(this);
		findViewById(R.id.Security_Mobile).setOnClickListener(this);
		findViewById(R.id.Security_Email).setOnClickListener(this);
		// The email row is hidden, and initData() gives it no points.
		findViewById(R.id.Security_Email).setVisibility(View.GONE);
		findViewById(R.id.Security_psdLogin).setOnClickListener(this);
		findViewById(R.id.Security_psdPay).setOnClickListener(this);
		findViewById(R.id.Security_bankManager).setOnClickListener(this);

		// 评分 相关
		BG = findViewById(R.id.Security_Score_bg);
		BG_Title = findViewById(R.id.r_title);
		ANIM = findViewById(R.id.Security_Score_anim);
		mTxt_Score = (TextView) findViewById(R.id.Security_txt_Score);
		// Background starts red, matching score 0, before any data arrives.
		BG.setBackgroundColor(Color_Red);

		mTxt_RealName = (TextView) findViewById(R.id.Security_RealName_txt);
		mTxt_RealName_not = (TextView) findViewById(R.id.Security_RealName_txt_not);
		mTxt_idCard = (TextView) findViewById(R.id.Security_idCard_txt);
		mTxt_idCard_not = (TextView) findViewById(R.id.Security_idCard_txt_not);
		mTxt_Phone = (TextView) findViewById(R.id.Security_Mobile_txt);
		mTxt_Email = (TextView) findViewById(R.id.Security_Email_txt);
		mTxt_LoginPsd = (TextView) findViewById(R.id.Security_psdLogin_txt);
		mTxt_PayPsd = (TextView) findViewById(R.id.Security_psdPay_txt);
		mTxt_BankName = (TextView) findViewById(R.id.Security_bankManager_txt_bankName);
		mTxt_BankCard = (TextView) findViewById(R.id.Security_bankManager_txt_bankCard);

		mImg_RealName = (ImageView) findViewById(R.id.Security_RealName_state_img);
		mImg_RealName_enter = (ImageView) findViewById(R.id.img_rr);
		mImg_idCard = (ImageView) findViewById(R.id.Security_idCard_state_img);
		mImg_idCard_enter = (ImageView) findViewById(R.id.img_rr_1);
		mImg_Phone = (ImageView) findViewById(R.id.Security_Mobile_state_img);
		mImg_Email = (ImageView) findViewById(R.id.Security_Email_state_img);
		mImg_LoginPsd = (ImageView) findViewById(R.id.Security_psdLogin_state_img);
		mImg_PayPsd = (ImageView) findViewById(R.id.Security_psdPay_state_img);
		mImg_Bank = (ImageView) findViewById(R.id.Security_bankManager_state_img);

		// The request is sent only after every view is bound, because its success path reaches
		// initData(), which writes to these fields.
		http();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// 实名认证
		case R.id.Security_RealName:
		// The real-name and ID-card rows open the same verification screen; initData() makes both
		// unclickable once a real name is stored.
		case R.id.Security_idCard:
			intent = new Intent(this, ShopRealNameActivity.class);
			break;
		// 修改手机
		case R.id.Security_Mobile:
			intent = new Intent(this, ShopMobileActivity.class);
			break;
		// 邮箱绑定
		case R.id.Security_Email:
			intent = new Intent(this, EmailBindActivity.class);
			break;
		// 登录密码
		case R.id.Security_psdLogin:
			intent = new Intent(this, PsdLoginChangeActivity.class);
			break;
		// 支付密码
		case R.id.Security_psdPay:
			// State 0 comes from is_password in the last security response and chooses setting a
			// first pay password over changing an existing one.
			if (AppData.getPAY_PSD_STATE(getBaseContext()) == 0)
				intent = new Intent(this, SetPayPswAct.class);
			else
				intent = new Intent(this, PsdPayActivity.class);
			break;
		// 银行卡管理
		case R.id.Security_bankManager:
			intent = new Intent(this, BankManagerActivity.class);
			break;
		}

		// Every row opens for a result so onActivityResult() can refresh the page on return; back
		// creates no intent.
		if (intent != null)
			startActivityForResult(intent, AppData.Activity_Request_1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request and result code, including a cancel, and reads the cached AppData
		// values rather than asking the server again.
		initData();
	}

	/**
	 * 安全设置 头部
	 */
	private void http() {
		// onStart and onFinish open and close the loading dialog around the request.
		HttpRestClient.Security(this, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				loading();
			}

			@Override
			public void onSuccess(String content) {
				Log.e(TAG, content);
				super.onSuccess(content);

				try {
					JSONObject obj = new JSONObject(content);
					// Result 1 means success. Otherwise an info text containing token triggers
					// get_TOKEN(), and any other info is shown as a toast.
					if (obj.getInt("result") == 1) {

						// Each key is required: a missing one throws JSONException, which is only
						// printed, leaving earlier values stored and skipping the 274 redraw.
						AppData.setREAL_NAME(getBaseContext(),
								obj.getString("name"));
						AppData.setID_CARD(getBaseContext(),
								obj.getString("idcard"));
						AppData.setPHONE(getBaseContext(),
								obj.getString("mobile_phone"));
						AppData.setEMAIL(getBaseContext(),
								obj.getString("email"));
						AppData.setBANK_ID(getBaseContext(),
								obj.getString("bank_id"));
						AppData.setBANK_CARD(getBaseContext(),
								obj.getString("bankcard"));
						AppData.setBANK_NAME(getBaseContext(),
								obj.getString("bank_name"));
						AppData.setPAY_PSD_STATE(getBaseContext(),
								obj.getInt("is_password"));
						// The redraw goes through mHandler rather than a direct call, so
						// initData() runs as a queued message on the UI thread.
						mHandler.sendEmptyMessage(274);
					} else if (obj.getString("info").contains("token")) {
						get_TOKEN();
					} else {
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

	private void initData() {

		// The score is rebuilt from zero on each call so repeated refreshes do not add up.
		SCORE = 0;

		// 实名
		String realName = AppData.getREAL_NAME(this);
		// With no real name both verification rows stay clickable; once one is stored both are
		// locked, so the ID-card row's clickability follows the real name rather than its own
		// value.
		if (StringUtil.isEmpty(realName)) {
			mTxt_RealName.setText("未认证");
			mTxt_RealName_not.setVisibility(View.GONE);
			mImg_RealName.setImageResource(R.drawable.icon_nok);
			mImg_RealName_enter.setVisibility(View.VISIBLE);

			findViewById(R.id.Security_RealName).setClickable(true);
			findViewById(R.id.Security_idCard).setClickable(true);

		} else {
			SCORE += 15;
			findViewById(R.id.Security_RealName).setClickable(false);
			findViewById(R.id.Security_idCard).setClickable(false);

			mTxt_RealName.setText(realName);
			mTxt_RealName_not.setVisibility(View.VISIBLE);
			mImg_RealName.setImageResource(R.drawable.icon_ok);
			mImg_RealName_enter.setVisibility(View.INVISIBLE);
		}

		// 身份证
		String idCard = AppData.getID_CARD(this);
		if (StringUtil.isEmpty(idCard)) {
			mTxt_idCard.setText("未认证");
			mTxt_idCard_not.setVisibility(View.GONE);
			mImg_idCard.setImageResource(R.drawable.icon_nok);
			mImg_idCard_enter.setVisibility(View.VISIBLE);
		} else {
			SCORE += 15;
			// The ID number is shown in full, unlike the phone and bank card.
			StringBuffer d = new StringBuffer(idCard);
			mTxt_idCard.setText(d);
			mTxt_idCard_not.setVisibility(View.VISIBLE);
			mImg_idCard.setImageResource(R.drawable.icon_ok);
			mImg_idCard_enter.setVisibility(View.INVISIBLE);
		}

		// 手机
		String phone = AppData.getPHONE(this);
		if (StringUtil.isEmpty(phone)) {
			mTxt_Phone.setText("未绑定");
			mImg_Phone.setImageResource(R.drawable.icon_nok);
		} else {
			SCORE += 20;
			// Characters 3 to 6 are masked, so 12345678901 becomes 123****8901;
			// StringBuffer.replace needs at least three characters here.
			StringBuffer p = new StringBuffer(phone).replace(3, 7, "****");
			mTxt_Phone.setText(p);
			mImg_Phone.setImageResource(R.drawable.icon_ok);
		}

		// 登录密码
		String login = AppData.getPSD(this);
		if (StringUtil.isEmpty(login)) {
			mTxt_LoginPsd.setText("未设置");
			mTxt_LoginPsd.setVisibility(View.VISIBLE);
			mImg_LoginPsd.setImageResource(R.drawable.icon_nok);
		} else {
			SCORE += 10;
			mTxt_LoginPsd.setVisibility(View.GONE);
			mImg_LoginPsd.setImageResource(R.drawable.icon_ok);
		}

		// 支付密码
		int pay = AppData.getPAY_PSD_STATE(this);
		if (pay == 0) {
			mTxt_PayPsd.setText("未设置");
			mTxt_PayPsd.setVisibility(View.VISIBLE);
			mImg_PayPsd.setImageResource(R.drawable.icon_nok);
		} else {
			SCORE += 20;
			mTxt_PayPsd.setVisibility(View.GONE);
			mImg_PayPsd.setImageResource(R.drawable.icon_ok);
		}

		// 银行卡
		String bankName = AppData.getBANK_NAME(this);
		String bankCard = AppData.getBANK_CARD(this);
		// The bank row is judged by the bank name alone.
		if (StringUtil.isEmpty(bankName)) {
			mTxt_BankCard.setText("未绑定");
			mTxt_BankName.setVisibility(View.GONE);
			mImg_Bank.setImageResource(R.drawable.icon_nok);
		} else {
			SCORE += 20;
			// The first 15 characters become eight stars, so a 19-digit card shows ******** plus
			// its last 4 digits; a card of 15 or fewer characters shows only the stars.
			StringBuffer b = new StringBuffer(bankCard).replace(0, 15,
					"********");
			mTxt_BankCard.setText(b);
			mTxt_BankName.setText(bankName);
			mTxt_BankName.setVisibility(View.VISIBLE);
			mImg_Bank.setImageResource(R.drawable.icon_ok);
		}

		// 评分动画
		SCORE_0 = 0;
		// Restarting from 0 replays the count on each refresh; the first tick comes after TIME,
		// and each tick schedules the next.
		mTxt_Score.setText("0");
		ANIM.startAnimation(mAnimation);
		mHandler.sendEmptyMessageDelayed(MSG_SCORE, TIME);

	}

}
