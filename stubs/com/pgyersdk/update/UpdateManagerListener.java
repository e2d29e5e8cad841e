// A plain stand-in for the Pgyer update SDK's UpdateManagerListener, with only the members this
// app calls.
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pgyersdk.javabean.AppBean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateManagerListener {

	public abstract void onUpdateAvailable(String result);

	public abstract void onNoUpdateAvailable();

	/** Reads the "data" object of the update service's reply (see PgyUpdateManager.setUpdateForTest). */
	public static AppBean getAppBeanFromString(String result) {
		try {
			JSONObject data = new JSONObject(result).getJSONObject("data");
			return new AppBean(data.getString("downloadURL"));
		} catch (JSONException e) {
			Log.e("UpdateManagerListener", "bad update reply: " + result, e);
			return new AppBean(null);
		}
	}

	/** Opens the download address (in the browser). */
	public static void startDownloadTask(Activity activity, String downloadURL) {
		if (downloadURL == null) {
			return;
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
	}
}
