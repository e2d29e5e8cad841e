package com.brinovan.app.xiao.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brinovan.app.xiao.UI.LoadingDialog;
import com.brinovan.app.xiao.data.Data_Share;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens: the loading dialog, the token renewal and sharing.
 * A screen puts its own Handler in mHandler; after get_TOKEN it gets 546 (token renewed: repeat
 * the last request) or 547 (no token: ask again).
 */
public class BaseActivity extends FragmentActivity {

	protected final String TAG = getClass().getSimpleName();
	protected Handler mHandler;
	protected Context mContext;
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		BrinoVanApplication.getsInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		destroyDialog();
		BrinoVanApplication.getsInstance().removeActivity(this);
		super.onDestroy();
	}

	/** Shows the loading dialog; once, however many requests run. */
	public void loading() {
		if (isFinishing()) {
			return;
		}
		if (mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.createDialog(this);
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

	public void get_TOKEN() {
		renewToken(this, mHandler);
	}

	/**
	 * Fetches a new token and stores it, then sends 546 to handler (repeat the last request),
	 * or 547 when none came. A null handler gets nothing.
	 */
	public static void renewToken(final Context context, final Handler handler) {
		HttpRestClient.Get_Token(context, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				int what = 547;
				try {
					JSONObject obj = new JSONObject(content);
					if (obj.getInt("result") == 1) {
						AppData.setTOKEN(context, obj.getString("token"));
						what = 546;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (handler != null) {
					handler.sendEmptyMessage(what);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (handler != null) {
					handler.sendEmptyMessage(547);
				}
			}
		});
	}

	/** Puts the cursor into edit and shows the keyboard for it. */
	public void displayKeyboard(EditText edit) {
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public void share(Data_Share share) {
		GlobalTools.getInstance().share(share, this, false);
	}
}
