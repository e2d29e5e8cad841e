/*
 * Shows a paged list of account entries fetched through HttpRestClient.Account_List, with
 * pull-down to reload from page 0 and pull-up to fetch the next page. Each response is merged into
 * mList_Data by entry id, so rows already held are updated in place rather than added again. Every
 * outcome except a token error posts message 274 to mHandler. That message toggles the empty-state
 * view, refreshes the adapter and ends both refresh animations. PAGE holds the page last requested
 * and is rolled back on failure, so the next pull retries the same page.
 */
package com.brinovan.app.xiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.brinovan.app.xiao.adapter.IncomeAdapter;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.data.Data_AccountDetail;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeDetailActivity extends BaseActivity implements
		View.OnClickListener,AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener {

	private ListView mListView;
	private AbPullToRefreshView mPullToRefreshView;
	private IncomeAdapter mAdapter;
	private List<Data_AccountDetail> mList_Data = new ArrayList<Data_AccountDetail>();
	/**
	 * Index of the page last requested; it starts at 0 and is sent to the server as a string.
	 */
	private int PAGE = 0;
	/**
	 * Upper bound taken from the response's "count"; footer loads continue only while PAGE is
	 * below it.
	 */
	private int PAGE_ALL = 0;
	private View NO_DATA;
	private ImageView NO_DATA_img;
	private TextView NO_DATA_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_find);
		((TextView) findViewById(R.id.title)).setText("明细");
		findViewById(R.id.back).setOnClickListener(this);
		// initView must run before initData because the response callbacks use the mHandler,
		// mAdapter and pull view that it sets up.
		initView();
		initData();
	}

	private void initView() {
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
				case 274:
					// Message 274 is the single place where the list UI catches up with mList_Data
					// after any load outcome.
					if (mList_Data.size() == 0) {
						NO_DATA.setVisibility(View.VISIBLE);
					} else {
						NO_DATA.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
					mPullToRefreshView.onFooterLoadFinish();
					mPullToRefreshView.onHeaderRefreshFinish();
					break;
				}
			}
		};
		NO_DATA = findViewById(R.id.no_data);
		NO_DATA_img = (ImageView) findViewById(R.id.no_data_img);
		NO_DATA_txt = (TextView) findViewById(R.id.no_data_txt);
		NO_DATA_img.setImageResource(R.drawable.icon_no_draw);
		NO_DATA_txt.setText("暂无相关记录");
		mPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mListView = (ListView) findViewById(R.id.mListView);
		// The header row is added before setAdapter, which older ListView versions require.
		View head = getLayoutInflater().inflate(R.layout.item_margin_0, null);
		mListView.addHeaderView(head);
		mListView.setDividerHeight(getResources().getDimensionPixelOffset(
				R.dimen.listView_div));
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setPullRefreshEnable(true);
		mAdapter = new IncomeAdapter(this, mList_Data);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// With a count of 3, pulls move PAGE from 0 to 1, 2 and then 3; the fourth pull at PAGE 3
		// only shows the toast and stops the footer animation.
		if(PAGE<PAGE_ALL){
			PAGE++;
			initData();
		}else{
			ToastUtil.showText(IncomeDetailActivity.this, "数据全部加载完成！");
			mPullToRefreshView.onFooterLoadFinish();
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// The list is cleared and the adapter notified before the request, so old rows disappear
		// while page 0 loads.
		PAGE = 0;
		mList_Data.clear();
		mAdapter.notifyDataSetChanged();
		initData();
	}
	private void initData() {
		HttpRestClient.Account_List(IncomeDetailActivity.this, PAGE + "",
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
								PAGE_ALL = obj.getInt("count");
								JSONArray data = obj.getJSONArray("data");
								Data_AccountDetail mData;
								// Each returned row is searched for in the list by id. A match is
								// overwritten and anything else is appended, so overlapping pages
								// do not duplicate rows.
								for(int i = 0; i < data.length();i++){
									mData = null;
									obj = data.getJSONObject(i);
									for (Data_AccountDetail data_AccountDetail : mList_Data) {
										if (data_AccountDetail.id.equals(obj.getString("id"))) {
											mData = data_AccountDetail;
											break;
										}
									}
									if(mData == null){
										mData = new Data_AccountDetail();
										mList_Data.add(mData);
									}
									mData.id = obj.getString("id");
									mData.btype = obj.getString("btype");
									mData.btypeName = obj.getString("btypeName");
									mData.money = obj.getString("money");
									mData.create_time = obj.getString("create_time");
									// The sn field comes from "ordersn" for TYPE_IN and for any
									// other type, and from "bank" only for TYPE_OUT.
									if(mData.btype.equals(Data_AccountDetail.TYPE_IN)){
										mData.sn = obj.getString("ordersn");
									}else if(mData.btype.equals(Data_AccountDetail.TYPE_OUT)){
										mData.sn = obj.getString("bank");
									}else{
										mData.sn = obj.getString("ordersn");
									}
								}
								mHandler.sendEmptyMessage(274);
							} else {
								// The token branch calls get_TOKEN and posts no 274, so the
								// refresh animations are not finished here.
								if (obj.getString("info").contains("token")) {
									get_TOKEN();
								} else {
									ToastUtil.showText(getBaseContext(),
											obj.getString("info"));
									// Rolling PAGE back, never below 0, makes the next footer pull
									// request the page that just failed.
									if (PAGE > 0) {
										PAGE--;
									}
									mHandler.sendEmptyMessage(274);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Rows parsed before the exception stay in the list and are shown.
							mHandler.sendEmptyMessage(274);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Log.e(TAG, content);
						if (PAGE > 0) {
							PAGE--;
						}
						mHandler.sendEmptyMessage(274);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						destroyDialog();
					}
				});
	}

}
