package com.brinovan.app.xiao.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.brinovan.app.xiao.UI.LoadingDialog;

/**
 * Base of the main screen's pages: the loading dialog and the token renewal, as in BaseActivity.
 */
public class BaseFragment extends Fragment {

	protected final String TAG = getClass().getSimpleName();
	protected Handler mHandler;
	private LoadingDialog mLoadingDialog;

	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void loading() {
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.createDialog(getActivity());
		}
		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	public void destroyDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		destroyDialog();
		super.onDestroyView();
	}

	public void get_TOKEN() {
		if (getActivity() == null) {
			return;
		}
		BaseActivity.renewToken(getActivity().getApplicationContext(), mHandler);
	}
}
