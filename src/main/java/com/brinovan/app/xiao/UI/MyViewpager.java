/*
 * Adds a switch to ViewPager that makes it ignore touches, so swipes neither change the page nor
 * are taken from child views.
 */
package com.brinovan.app.xiao.UI;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can be made not to follow swipes (setNoScroll(true)); setCurrentItem still
 * changes the page.
 */
public class MyViewpager extends ViewPager {

	private boolean noScroll = false;

	public MyViewpager(Context context) {
		super(context);
	}

	public MyViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (noScroll) {
			// Returning false here and in onTouchEvent lets the touch pass on to children and
			// parents as if the pager were not there.
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (noScroll) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
