// A plain stand-in for the Pgyer update SDK's PgyUpdateManager: there is no update service here, so
// it answers "no update" unless a test has set one with setUpdateForTest.
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PgyUpdateManager {

	private static String mUpdate;

	/**
	 * Sets the reply the next registrations get: null means no update, otherwise the update
	 * service's JSON, e.g. {"code":0,"data":{"versionName":"2.0","downloadURL":"http://host/app.apk"}}.
	 */
	public static void setUpdateForTest(String json) {
		mUpdate = json;
	}

	/** Asks for an update; the answer comes later on the main thread, as the service's would. */
	public static void register(Activity activity, final UpdateManagerListener listener) {
		final String update = mUpdate;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (update == null) {
					listener.onNoUpdateAvailable();
				} else {
					listener.onUpdateAvailable(update);
				}
			}
		});
	}
}
