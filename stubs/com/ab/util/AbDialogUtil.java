// A small working replacement of the AndBase library's AbDialogUtil (shows a view as a dialog over
// its activity and removes it again), with only the members this app calls.
package com.ab.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * One dialog at a time: showFragment shows a view in it, removeDialog closes it.
 */
public class AbDialogUtil {

	private static Dialog mDialog;
	private static Context mOwner;

	/**
	 * Shows the view in a dialog over the activity the view was inflated with. The same view may
	 * be shown again: it is taken out of the previous dialog first.
	 */
	public static void showFragment(View view) {
		dismiss();
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		Context context = view.getContext();
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		mDialog = dialog;
		mOwner = context;
		dialog.show();
	}

	/** Closes the dialog shown over this context's activity, if any. */
	public static void removeDialog(Context context) {
		if (mDialog != null && mOwner == context) {
			dismiss();
		}
	}

	private static void dismiss() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
			mOwner = null;
		}
	}
}
