/*
 * Lists a shop's top ten goods, ranked by sales or by visits as chosen by the intent's type extra.
 * http fetches the ranking, refills mList_Data from the reply's data array and posts 274 to
 * mHandler, which toggles the empty view and refreshes the adapter. Pull-to-refresh runs http
 * again, while the footer only ends its load. When the server's info mentions a token, get_TOKEN
 * runs and the handler's 546 repeats the request.
 */
package com.brinovan.app.xiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.brinovan.app.xiao.adapter.CalculationAdapter;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.data.Data_Calculation;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's top ten goods: extra "type" 0 by sales (Calcu_Sale_10), 1 by visits (Calcu_Flow_10).
 */
public class CalRecordActivity extends BaseActivity implements View.OnClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * 0 picks the sales ranking and its title; any other value picks visits.
	 */
	private int type;
	private AbPullToRefreshView mPullToRefreshView;
	private View mNo_data;
	/**
	 * Shared with CalculationAdapter. Only the success path changes it, and the adapter is told
	 * afterwards through message 274.
	 */
	private List<Data_Calculation> mList_Data = new ArrayList<Data_Calculation>();
	private CalculationAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_find);
		type = getIntent().getIntExtra("type", 0);
		((TextView) findViewById(R.id.title)).setText(type == 0 ? "销量排行" : "流量排行");
		findViewById(R.id.back).setOnClickListener(this);
		mNo_data = findViewById(R.id.no_data);
		mPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setPullRefreshEnable(true);
		mAdapter = new CalculationAdapter(this, mList_Data);
		((ListView) findViewById(R.id.mListView)).setAdapter(mAdapter);
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 274:
					// The list is cleared before refilling, so an empty data array shows the
					// no-data view rather than the old rows.
					mNo_data.setVisibility(mList_Data.isEmpty() ? View.VISIBLE : View.GONE);
					mAdapter.notifyDataSetChanged();
					break;
				case 546:
					http();
					break;
				case 547:
					get_TOKEN();
					break;
				}
			}
		};
		// Loads once on creation; later loads come from pull-to-refresh or the token retry.
		http();
	}

	private void http() {
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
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
						JSONArray array = obj.getJSONArray("data");
						// Cleared only after result 1, so a refused or failed request keeps the
						// previous rows on screen.
						mList_Data.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject item = array.getJSONObject(i);
							Data_Calculation data = new Data_Calculation();
							data.goods_id = item.getString("goods_id");
							data.goods_name = item.getString("goods_name");
							data.goods_thumb = item.getString("goods_thumb");
							data.count = item.getString("count");
							mList_Data.add(data);
						}
						mHandler.sendEmptyMessage(274);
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
			public void onFinish() {
				// Runs after success or failure alike, so the loading dialog and the header
				// spinner both stop either way.
				super.onFinish();
				destroyDialog();
				mPullToRefreshView.onHeaderRefreshFinish();
			}
		};
		// One handler serves both endpoints because both replies are parsed the same way.
		if (type == 0) {
			HttpRestClient.Calcu_Sale_10(this, handler);
		} else {
			HttpRestClient.Calcu_Flow_10(this, handler);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		http();
	}

	/** The list is the whole top ten: there is no next page. */
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		mPullToRefreshView.onFooterLoadFinish();
	}
}
