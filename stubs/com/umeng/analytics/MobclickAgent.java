// A plain stand-in for the Umeng analytics SDK's MobclickAgent: there is no analytics service
// here, so it only logs the calls at debug level.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void openActivityDurationTrack(boolean track) {
		Log.d(TAG, "openActivityDurationTrack " + track);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
