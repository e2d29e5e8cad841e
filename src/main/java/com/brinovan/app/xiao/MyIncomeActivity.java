/*
 * Shows the income summary fetched from HttpRestClient.My_Income, writing each JSON field into its
 * own TextView. It links to IncomeDetailActivity for the entry list and to DrawoutActivity for a
 * withdrawal, passing along the displayed withdrawable amount. When a child activity returns
 * Activity_Result_1, the summary is fetched again so the balances reflect the withdrawal.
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
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIncomeActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTxt_amount; // 可提现
	private TextView mTxt_totalIncome; // 累计收入
	private TextView mTxt_confirmMoney; // 已确认返现
	private TextView mTxt_monthIncome; // 当月收入
	private TextView mTxt_moneyCashing; // 提现中
	private TextView mTxt_moneyCashed; // 已提现
	private TextView mJiangjinTv;//奖金
	private TextView mYongjinTv;//佣金
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_income);
		((TextView) findViewById(R.id.title)).setText("我的收入");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.myIncome_btn).setOnClickListener(this);
		findViewById(R.id.myIncome_detail).setOnClickListener(this);
		mTxt_amount = (TextView) findViewById(R.id.myIncome_txt_amount);
		mTxt_totalIncome = (TextView) findViewById(R.id.myIncome_txt_TotalIncome);
		mTxt_confirmMoney = (TextView) findViewById(R.id.myIncome_txt_confirmMoney);
		mTxt_monthIncome = (TextView) findViewById(R.id.myIncome_txt_monthIncome);
		mTxt_moneyCashing = (TextView) findViewById(R.id.myIncome_txt_moneyCashing);
		mTxt_moneyCashed = (TextView) findViewById(R.id.myIncome_txt_moneyCashed);
		mJiangjinTv = (TextView) findViewById(R.id.jiangjin_txt_monthIncome);
		mYongjinTv = (TextView) findViewById(R.id.yongjin_txt_monthIncome);
		// mHandler is set before initData so that 546 reloads the summary and 547 calls get_TOKEN.
		mHandler = new Handler() {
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
		initData();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.myIncome_detail:
			// 查看明细
			startActivity(new Intent(this, IncomeDetailActivity.class));
			break;
		case R.id.myIncome_btn:
			// 提现
			intent = new Intent(this, DrawoutActivity.class);
			// The amount is read from the view as text, so before the first load it is whatever
			// the layout holds.
			intent.putExtra("money", mTxt_amount.getText().toString().trim());
			break;
		}
		if (intent != null) {
			startActivityForResult(intent, AppData.Activity_Request_1);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any child returning Activity_Result_1 triggers a reload,
		// whatever the request code.
		switch (resultCode) {
		case AppData.Activity_Result_1:
			initData();
			break;
		}
	}
	private void initData() {
		HttpRestClient.My_Income(this, new AsyncHttpResponseHandler() {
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
						// Fields are written in order. If a key is missing, JSONException stops
						// the sequence, and the views after it keep their previous text.
						mTxt_amount.setText(obj.getString("cash_sum"));
						mTxt_totalIncome.setText(obj.getString("total_financial"));
						mTxt_confirmMoney.setText(obj.getString("collect_cash"));
						mTxt_monthIncome.setText(obj.getString("month_income"));
						mTxt_moneyCashing.setText(obj.getString("cash_now"));
						mTxt_moneyCashed.setText(obj.getString("cashed_sum"));
						mJiangjinTv.setText(obj.getString("jiangji"));
						mYongjinTv.setText(obj.getString("yongji"));
					} else if (obj.getString("info").contains("token")) {
						get_TOKEN();
					} else {
						ToastUtil.showText(getBaseContext(), obj.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A network failure only logs, so the displayed values stay as they were.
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
