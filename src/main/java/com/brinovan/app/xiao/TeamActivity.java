/*
 * Shows the member's team as a paged list with pull-to-refresh, plus a button that shares an
 * invitation. initData() requests page PAGE, appends the returned members to mList_Data, the list
 * the adapter displays, and records the count in PAGE_ALL along with the share link. Message 274
 * on mHandler then redraws the list, toggles the empty view and ends both pull indicators. A
 * footer pull advances PAGE until it passes PAGE_ALL, a header pull restarts at page 0 with an
 * empty list, and failed loads step PAGE back so the same page is asked for again.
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
import com.brinovan.app.xiao.adapter.MyTeamAdapter;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.data.Data_OffLine;
import com.brinovan.app.xiao.data.Data_Share;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.SharedPreferencesUtil;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamActivity extends BaseActivity implements View.OnClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	private TextView mTxt_OffLine;
	private String share_title, share_url;
	private ListView mListView;
	private AbPullToRefreshView mPullToRefreshView;

	private MyTeamAdapter mAdapter;
	/**
	 * Shared with MyTeamAdapter, so changes here show only after notifyDataSetChanged().
	 */
	private List<Data_OffLine> mList_Data = new ArrayList<Data_OffLine>();

	private View NO_DATA;
	private ImageView NO_DATA_img;
	private TextView NO_DATA_txt;

	/**
	 * PAGE is the page last requested, counted from 0.
	 */
	private int PAGE = 0;
	/**
	 * PAGE_ALL is the count value from the latest response and the highest page a footer pull may
	 * request.
	 */
	private int PAGE_ALL = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team);
		((TextView) findViewById(R.id.title)).setText("我的团队");
		findViewById(R.id.back).setOnClickListener(this);
		initView();
		initData();
	}

	private void initView() {
		// 547 asks for a new token and returns; 546 repeats the request for the current PAGE; 274
		// ends a load, whether it succeeded or failed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 547:
					get_TOKEN();
					return;
				case 546:
					initData();
					break;
				case 274:
					if (mList_Data.size() == 0) {
						NO_DATA.setVisibility(View.VISIBLE);
					} else {
						NO_DATA.setVisibility(View.GONE);
					}

					mAdapter.notifyDataSetChanged();
					// Both indicators are finished because 274 does not record which pull started
					// the load.
					mPullToRefreshView.onFooterLoadFinish();
					mPullToRefreshView.onHeaderRefreshFinish();
					break;

				}
			}
		};

		NO_DATA = findViewById(R.id.no_data);
		NO_DATA_img = (ImageView) findViewById(R.id.no_data_img);
		NO_DATA_txt = (TextView) findViewById(R.id.no_data_txt);
		NO_DATA_img.setImageResource(R.drawable.icon_no_team);
		NO_DATA_txt.setText("快去召唤小伙伴吧！");

		mTxt_OffLine = (TextView) findViewById(R.id.teamActivity_txt_OffLine);
		findViewById(R.id.teamActivity_btn).setOnClickListener(this);

		mPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mListView = (ListView) findViewById(R.id.mListView);

		View head = this.getLayoutInflater()
				.inflate(R.layout.item_margin, null);
		// The header view is added before setAdapter(), which older Android ListView versions
		// require.
		mListView.addHeaderView(head);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setPullRefreshEnable(true);

		mAdapter = new MyTeamAdapter(this, mList_Data);
		mListView.setAdapter(mAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.teamActivity_btn:
			Data_Share mShare = new Data_Share();
			// share_url stays null until a successful response sets it.
			mShare.url = share_url;
			mShare.text = "政府扶持、零成本、零门槛、货源海关监管，一对一指导助你成为创业大咖";
			mShare.title = AppData.getSHOP_NAME(this) + "为你定制了一份创业计划";
			// The image falls back to a fixed picture when no shop_url preference is stored.
			if (StringUtil.isEmpty(SharedPreferencesUtil.getInstance(this)
					.getSharedString("shop_url")))
				mShare.img = "http://pic.orsoon.com/uploads/allimg/1602/10-1602041405460-L.png";
			else
				mShare.img = SharedPreferencesUtil.getInstance(this)
						.getSharedString("shop_url");
			share(mShare);
			break;
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		PAGE++;
		// With count 2, for example, pages 1 and 2 load; the next pull makes PAGE 3 and stops
		// without a request, and PAGE is not rolled back here.
		if (PAGE > PAGE_ALL) {
			ToastUtil.showText(this, "全部数据加载完成！");
			mPullToRefreshView.onFooterLoadFinish();
			return;
		}
		initData();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		PAGE = 0;
		// Old rows are cleared and redrawn before the page-0 request, so the response is not
		// appended to stale data.
		mList_Data.clear();
		mAdapter.notifyDataSetChanged();
		initData();
	}

	private void initData() {
		HttpRestClient.My_Team(this, PAGE + "", new AsyncHttpResponseHandler() {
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
						// 线下，海报标题，分享链接
						mTxt_OffLine.setText(obj.getString("member_one_count"));
						// PAGE_ALL is refreshed by every successful page.
						PAGE_ALL = obj.getInt("count");
						JSONObject h5 = obj.getJSONObject("h5");
						share_title = h5.getString("word");
						share_url = h5.getString("url");

						// 团队
						JSONArray array = obj.getJSONArray("member_one");
						for (int i = 0; i < array.length(); i++) {
							// obj is reused for each member, so the outer response object is no
							// longer reachable after the loop.
							obj = array.getJSONObject(i);
							Data_OffLine o = new Data_OffLine();
							o.member_id = obj.getString("member_id");
							o.name = obj.getString("name");
							o.mobile_phone = obj.getString("mobile_phone");
							o.counts = obj.getString("count");
							o.commsion = obj.getString("fx_money");
							o.shop_status = obj.getInt("shop_status");
							// Members are appended, never replacing earlier pages; only
							// onHeaderRefresh() clears them.
							mList_Data.add(o);
						}
						mHandler.sendEmptyMessage(274);
					} else if (obj.getString("info").contains("token")) {
						get_TOKEN();
					} else {
						ToastUtil.showText(getBaseContext(),
								obj.getString("info"));
						// A failed footer load gives its page back, to be asked again.
						if (PAGE > 0) {
							PAGE--;
						}
						mHandler.sendEmptyMessage(274);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// A network failure rolls the page back the same way a server error does, and 274
				// still ends the pull indicators.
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
