/*
 * Adds nothing to AbCircleProgressBar; it only gives layouts a class in this package with the two
 * usual view constructors.
 */
package com.brinovan.app.xiao.UI;

import android.content.Context;
import android.util.AttributeSet;

import com.ab.view.progress.AbCircleProgressBar;

/**
 * The circular progress bar of ProgressDialog's layout (dialog_progress).
 */
public class CircleProgress extends AbCircleProgressBar {

	public CircleProgress(Context context) {
		super(context);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
