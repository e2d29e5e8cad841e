package com.brinovan.app.xiao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.base.AppData;

/**
 * The customer-service tab: the server's service page in a WebView.
 */
public class WebFragement extends Fragment {

	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_help_center, container, false);
		((TextView) view.findViewById(R.id.title)).setText("客服");
		view.findViewById(R.id.back).setVisibility(View.GONE);
		view.findViewById(R.id.webView_share).setVisibility(View.GONE);
		mWebView = (WebView) view.findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		initData();
		return view;
	}

	/** (Re)loads the service page. */
	public void initData() {
		if (mWebView != null) {
			mWebView.loadUrl(AppData.HTTP_URL + "service.html");
		}
	}
}
