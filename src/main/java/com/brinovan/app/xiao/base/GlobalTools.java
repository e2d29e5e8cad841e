package com.brinovan.app.xiao.base;

import android.app.Activity;

import com.brinovan.app.xiao.data.Data_Share;
import com.brinovan.app.xiao.share.OnekeyShareThemeImpl;

public class GlobalTools {

	private static GlobalTools instance;

	public static synchronized GlobalTools getInstance() {
		if (instance == null) {
			instance = new GlobalTools();
		}
		return instance;
	}

	/**
	 * Opens the share sheet for share's title, text and url. dialogMode: the sheet sits over
	 * the screen at its foot; otherwise it fills the screen.
	 */
	public void share(Data_Share share, Activity activity, boolean dialogMode) {
		OnekeyShareThemeImpl impl = new OnekeyShareThemeImpl(activity, share);
		impl.setDialogMode(dialogMode);
		impl.show();
	}
}
