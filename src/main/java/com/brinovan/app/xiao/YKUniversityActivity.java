/*
 * Shows a titled list inside the fragment_find layout, with a back button that finishes the
 * activity. Pull-down refresh and pull-up load are both enabled, but each callback ends its
 * indicator at once. Any row click opens FindDetailActivity with no extras.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.brinovan.app.xiao.adapter.FindAdapter;
import com.brinovan.app.xiao.base.BaseActivity;

public class YKUniversityActivity extends BaseActivity implements
		View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	private AbPullToRefreshView mPullToRefreshView;
	private ListView mListView;
	private FindAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_find);
		((TextView)findViewById(R.id.title)).setText("小栈大学");
		findViewById(R.id.back).setOnClickListener(this);
		
		initView();
	}

	private void initView() {
		mPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
		mListView = (ListView) findViewById(R.id.mListView);
		
		View view=getLayoutInflater().inflate(R.layout.item_margin_0, null);
		// Added before setAdapter, as older ListView versions require; as a selectable header it
		// takes position 0, and clicking it also opens the detail screen.
		mListView.addHeaderView(view);
		mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listView_div));
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterLoadListener(this);
		mPullToRefreshView.setPullRefreshEnable(true);
		
		mAdapter = new FindAdapter(this, null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startActivity(new Intent(YKUniversityActivity.this,FindDetailActivity.class));
			}
		});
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
		// Ends the footer indicator straight away; no data is loaded.
		mPullToRefreshView.onFooterLoadFinish();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// Likewise ends the refresh indicator at once.
		mPullToRefreshView.onHeaderRefreshFinish();
	}

}
