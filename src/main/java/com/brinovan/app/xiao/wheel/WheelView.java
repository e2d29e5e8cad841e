/*
 * Gives listener code a concrete view type. Both constructors only pass their arguments to View;
 * the second is the one layout inflation uses.
 */
package com.brinovan.app.xiao.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel the wheel listeners report about. Nothing in the app shows a wheel yet, so it is a
 * plain View.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
