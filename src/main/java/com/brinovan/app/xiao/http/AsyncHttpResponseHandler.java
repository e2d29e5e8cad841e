package com.brinovan.app.xiao.http;

/**
 * Callbacks of one request made through {@link HttpRestClient}, all delivered on the main thread:
 * onStart, then onSuccess or onFailure, then onFinish.
 * It declares no field and no method beyond these, so that the screens' own members
 * (mHandler, TAG, loading, ...) stay visible inside their anonymous subclasses.
 */
public class AsyncHttpResponseHandler {

	public AsyncHttpResponseHandler() {
	}

	public void onStart() {
	}

	/** The whole reply body. */
	public void onSuccess(String content) {
	}

	public void onSuccess(int statusCode, String content) {
		onSuccess(content);
	}

	/** content is never null: the reply body, or the error's message. */
	public void onFailure(Throwable error, String content) {
	}

	public void onFinish() {
	}
}
