/*
 * Shows one article. onCreate reads the article id and share fields from the launching Intent,
 * tunes the WebView for screen width and density, and calls http() to fetch the article. A
 * successful response fills webView_content, mList_Data and share_url, then sends message 274 to
 * mHandler. That message loads the HTML into the WebView and, three seconds later, reveals and
 * refreshes the goods list. Tapping a goods row opens GoodDetailActivity with that row's goods_id,
 * and the share button packs the cached title, url, text and image into a Data_Share.
 * setConfigCallback runs with the window manager on create and with null on destroy.
 */
package com.brinovan.app.xiao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.TextSize;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brinovan.app.xiao.UI.MyListView;
import com.brinovan.app.xiao.adapter.FindDetail_GoodAdapter;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.data.Data_Good;
import com.brinovan.app.xiao.data.Data_Share;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private WebView mWebView;
	private MyListView myListView;
	private List<Data_Good> mList_Data = new ArrayList<>();
	private FindDetail_GoodAdapter mAdapter;

	/**
	 * Holds the h5 url from the last successful response and stays null until then, so a share tap
	 * made before loading finishes passes a null url.
	 */
	private String share_url;

	/**
	 * Raw article HTML from article_details.content; only message 274 reads it, after http() has
	 * set it.
	 */
	private String webView_content;
	private String article_id;
	private String share_title;
	private String text;
	private String img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		setConfigCallback(windowManager);

		// Any of these four extras is null if the launching Intent omits it; article_id goes
		// unchanged into the request in http().
		article_id = getIntent().getStringExtra("article_id");
		img = getIntent().getStringExtra("img");
		share_title = getIntent().getStringExtra("title");
		text = getIntent().getStringExtra("text");
		// Message 546 reissues the article request, 547 calls get_TOKEN, and 274 is sent by http()
		// after a successful parse.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 546:
					http();
					break;
				case 547:
					get_TOKEN();
					break;

				case 274:
					// The style block keeps divs at full width and caps images at 100% width, so
					// wide images shrink to fit the view.
					StringBuilder sb = new StringBuilder();
					sb.append("<head><style>div{margin: 0px; padding: 0px; width: 100% !important;}img{max-width: 100% !important;; width: auto; height: auto;}</style></head>")
							.append(webView_content);
					try {
						mWebView.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
					} catch (Exception e) {
					}
					
					// The list stays GONE until 3000 ms after the HTML load starts, and
					// notifyDataSetChanged is called only here, so the goods parsed in http()
					// appear with this delayed reveal. setFocusable(false) keeps focus off the
					// list.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							myListView.setVisibility(View.VISIBLE);
							myListView.setFocusable(false);
							mAdapter.notifyDataSetChanged();
						}
					}, 3000);
					break;
				}
			}
		};

		setContentView(R.layout.activity_find_detail);

		((TextView) findViewById(R.id.title)).setText("文章详情");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.findDetail_share).setOnClickListener(this);
		
		
		mWebView = (WebView) findViewById(R.id.findDetail_webView);
		// One of the width branches below always replaces this SINGLE_COLUMN setting.
		mWebView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Width buckets in pixels: below 720 gets scale 100 and NORMAL text, 720 to 1079 gets 110
		// and LARGER, and 1080 and up gets 140 and LARGEST. A 720-pixel screen, for example, falls
		// in the middle bucket.
		if (width < 720) {
			mWebView.setInitialScale(100);
			mWebView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
			mWebView.getSettings().setTextSize(TextSize.NORMAL);
		}else if (width < 1080) {
			mWebView.setInitialScale(110);
			mWebView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
			mWebView.getSettings().setTextSize(TextSize.LARGER);
		}
		else {
			mWebView.setInitialScale(140);
			mWebView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
			mWebView.getSettings().setTextSize(TextSize.LARGEST);
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// These are exact matches on densityDpi. HIGH, XHIGH and TV use FAR, LOW uses CLOSE, and
		// MEDIUM uses MEDIUM, as does any density equal to none of these constants.
		int mDensity = metrics.densityDpi; 
		if (mDensity == DisplayMetrics.DENSITY_HIGH) { 
		mWebView.getSettings().setDefaultZoom(ZoomDensity.FAR); 
		} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
		mWebView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
		} else if(mDensity == DisplayMetrics.DENSITY_LOW) { 
		mWebView.getSettings().setDefaultZoom(ZoomDensity.CLOSE); 
		}else if(mDensity == DisplayMetrics.DENSITY_XHIGH){
		mWebView.getSettings().setDefaultZoom(ZoomDensity.FAR);
		}else if (mDensity == DisplayMetrics.DENSITY_TV) { 
		mWebView.getSettings().setDefaultZoom(ZoomDensity.FAR); 
		}else { 
		mWebView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM); 
		}
		
		myListView = (MyListView) findViewById(R.id.findDetail_listView);
		// Hidden until the delayed runnable of message 274 shows it.
		myListView.setVisibility(View.GONE);
		mAdapter = new FindDetail_GoodAdapter(this, mList_Data);
		myListView.setAdapter(mAdapter);
		myListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(FindDetailActivity.this,
								GoodDetailActivity.class);
						intent.putExtra("goods_id", mList_Data.get(position).goods_id);
						// With CLEAR_TOP, if a GoodDetailActivity is already in the task, the
						// activities above it are closed rather than another copy being stacked on
						// top.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});

		http();
	}

	/** 通过反射替换WebView内部ConfigCallback持有的WindowManager **/
	public void setConfigCallback(WindowManager windowManager) {
		// Follows WebView.mWebViewCore, then mBrowserFrame, then the static sConfigCallback
		// through each field's declared type, and sets that object's mWindowManager to the
		// argument. A null sConfigCallback returns early, and any reflection failure, such as a
		// missing field, is swallowed so the activity carries on.
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			// get(null) works because sConfigCallback is static, so no instance is needed.
			Object configCallback = field.get(null);

			if (null == configCallback) {
				return;
			}

			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);

		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mWebView.removeAllViews();
		// Passing null clears the window manager reference from the static callback, which
		// outlives this activity, before the WebView is destroyed.
		setConfigCallback(null);
		mWebView.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.findDetail_share:
			// Values come from the Intent extras and the last response; any not yet set remain
			// null.
			Data_Share share = new Data_Share();
			share.title =share_title;
			share.url = share_url;
			share.text = text;
			share.img = img;
			share(share);
			break;
		default:
			break;
		}
	}

	private void http() {

		// onStart shows the loading dialog and onFinish dismisses it; onFailure adds nothing
		// beyond the superclass.
		HttpRestClient.Find_Detail(FindDetailActivity.this, article_id,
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
							// On result 1 every key read below must exist. A missing key throws
							// JSONException, which is printed, and message 274 is not sent, though
							// goods already appended stay in mList_Data.
							if (obj.getInt("result") == 1) {
								JSONObject article_details = obj
										.getJSONObject("article_details");
								webView_content = article_details
										.getString("content");

								JSONArray goods_list = obj
										.getJSONArray("goods_list");
								// Each entry is appended to mList_Data, the list passed to
								// mAdapter in onCreate.
								for (int i = 0; i < goods_list.length(); i++) {
									Data_Good mData = new Data_Good();
									mData.goods_id = goods_list.getJSONObject(
											i).getString("goods_id");
									mData.shop_price = goods_list
											.getJSONObject(i).getString(
													"shop_price");
									mData.goods_name = goods_list
											.getJSONObject(i).getString(
													"goods_name");
									mData.goods_thumb = goods_list
											.getJSONObject(i).getString(
													"goods_thumb");

									mList_Data.add(mData);
								}

								JSONObject h5 = obj.getJSONObject("h5");
								share_url = h5.getString("url");

								mHandler.sendEmptyMessage(274);
							} else {
								// A non-1 result whose info mentions "token" triggers get_TOKEN();
								// any other info string is shown as a toast.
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
