package com.brinovan.app.xiao.classic;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovan.app.xiao.share.OnekeyShareThemeImpl;

import java.util.ArrayList;

/**
 * The page that lists the share platforms: a grid (from newAdapter) and a cancel button, in a
 * dialog that fills the screen, or sits at its foot in dialog mode. Choosing a platform shares to
 * it and closes the page.
 */
public abstract class PlatformPage {

	private OnekeyShareThemeImpl impl;
	private boolean portrait;
	private Dialog dialog;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	/** Opens the page. */
	public void show() {
		onCreate();
	}

	/** Keeps the screen upright while the page shows. */
	public void requestPortraitOrientation() {
		portrait = true;
	}

	public void onCreate() {
		final Activity activity = impl.getActivity();
		float density = activity.getResources().getDisplayMetrics().density;
		boolean dialogMode = impl.isDialogMode();

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		TextView title = new TextView(activity);
		title.setText("分享到");
		title.setGravity(Gravity.CENTER);
		title.setTextSize(17);
		title.setTextColor(dialogMode ? 0xFF333333 : Color.WHITE);
		title.setBackgroundColor(dialogMode ? Color.WHITE : 0xFFEE5D86);
		root.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));

		PlatformPageAdapter adapter = newAdapter(impl.getPlatformList());
		GridView grid = new GridView(activity);
		grid.setNumColumns(3);
		grid.setVerticalSpacing((int) (12 * density));
		grid.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(adapter);
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				dialogMode ? ViewGroup.LayoutParams.WRAP_CONTENT : 0, dialogMode ? 0 : 1));

		Button cancel = new Button(activity);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		root.addView(cancel, ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));

		if (dialogMode) {
			dialog = new Dialog(activity, android.R.style.Theme_Dialog);
		} else {
			dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);
		}
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		if (dialogMode) {
			window.setGravity(Gravity.BOTTOM);
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		if (portrait) {
			final int oldOrientation = activity.getRequestedOrientation();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					activity.setRequestedOrientation(oldOrientation);
				}
			});
		}
		dialog.show();
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platformList);

	/** Shares to the chosen platform and closes the page. */
	public void performClick(Object platform) {
		dialog.dismiss();
		impl.share((OnekeyShareThemeImpl.Platform) platform);
	}
}
