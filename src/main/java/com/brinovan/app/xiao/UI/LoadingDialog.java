/*
 * Shows a centered loading indicator that touching outside cannot close. createDialog is the only
 * way to get an instance and sets the content. The first show runs onCreate, which finds the icon,
 * swallows clicks on the root layout and starts the load animation.
 */
package com.brinovan.app.xiao.UI;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.brinovan.app.xiao.R;

public class LoadingDialog extends Dialog {

	/**
	 * The dialog onCreate and setColor act on: this one. createDialog keeps the new dialog in a
	 * local, so no dialog, nor its activity, is held once the activity is gone.
	 */
	private LoadingDialog mLoadingDialog = this;
	private Context mContext;
	private ImageView iv_progress_icon;
	private Animation hyperspaceJumpAnimation;

	private LoadingDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	private LoadingDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}

	public static LoadingDialog createDialog(Context context) {
		LoadingDialog mLoadingDialog = new LoadingDialog(context, R.style.load_dialog);
		mLoadingDialog.setContentView(R.layout.dialog_loading);
		mLoadingDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		mLoadingDialog.setCanceledOnTouchOutside(false);
		return mLoadingDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (mLoadingDialog != null) {
			iv_progress_icon = (ImageView) mLoadingDialog
					.findViewById(R.id.iv_progress_icon);
			// 拦截点击事件
			mLoadingDialog.findViewById(R.id.load_relative).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			// Stored so startanim can restart the same animation later.
			hyperspaceJumpAnimation = AnimationUtils.loadAnimation(mContext,
					R.anim.load);
			iv_progress_icon.startAnimation(hyperspaceJumpAnimation);
		}
	}

	/**
	 * Call only after the dialog has been shown, since the icon and animation are set in onCreate;
	 * before that this throws NullPointerException.
	 */
	public void startanim() {
		iv_progress_icon.clearAnimation();
		iv_progress_icon.startAnimation(hyperspaceJumpAnimation);
	}

	/**
	 * Looks the icon up itself, so it works straight after createDialog; only the exact,
	 * case-sensitive string RED picks the red drawable, anything else gives white, and null
	 * throws.
	 */
	public void setColor(String str) {
		ImageView iv_progress_icon = (ImageView) mLoadingDialog
				.findViewById(R.id.iv_progress_icon);
		if (str.equals("RED")) {
			iv_progress_icon.setImageResource(R.drawable.progress_red);
		} else {
			iv_progress_icon.setImageResource(R.drawable.progress_white);
		}
	}
}
