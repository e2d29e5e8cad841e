package com.brinovan.app.xiao;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.data.Data_Share;

/**
 * A web page: extras "url", "title", and with "share" true a share button for "shareUrl".
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private String title;
	private String shareUrl;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);
		title = getIntent().getStringExtra("title");
		shareUrl = getIntent().getStringExtra("shareUrl");
		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.back).setOnClickListener(this);
		View share = findViewById(R.id.webView_share);
		share.setVisibility(getIntent().getBooleanExtra("share", false) ? View.VISIBLE : View.GONE);
		share.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.webView_share:
			Data_Share data = new Data_Share();
			data.title = title;
			data.text = "100%正品保证，海关监管、保税区直邮";
			data.url = shareUrl;
			share(data);
			break;
		}
	}

}
