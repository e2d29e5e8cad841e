/*
 * Shows a scrolling row of tabs built from a list of categories, without a ViewPager.
 * setCustomTabView must be called first, because setData_NO_VIEWPAGER inflates each tab from that
 * layout and writes cat_name into its TextView. Each tap posts message 273, carrying that tab's
 * Data_Category, to the given handler.
 */
package com.brinovan.app.xiao.UI;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovan.app.xiao.data.Data_Category;

import java.util.List;

/**
 * A row of category tabs that scrolls sideways. Each tab is the custom tab layout showing a
 * category's name; a tap sends 273 with the category to the handler.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private static final int MSG_CAT = 273;

	private LinearLayout mTabStrip;
	private int mTabViewLayoutId;
	private int mTabViewTextViewId;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to the view's width when the tabs are narrower than the view.
		setFillViewport(true);
		mTabStrip = new LinearLayout(context);
		mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabStrip, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	/** The layout each tab is made from, and the TextView in it that shows the name. */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	/** Replaces the tabs with one per category; null shows none. */
	public void setData_NO_VIEWPAGER(List<Data_Category> list, final Handler handler) {
		mTabStrip.removeAllViews();
		// Scrolls back to the start, so a new list isn't shown scrolled to where the old one was.
		scrollTo(0, 0);
		if (list == null) {
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (final Data_Category cat : list) {
			// Inflating with the strip as parent, but without attaching, lets the tab's layout
			// params from XML apply.
			View tab = inflater.inflate(mTabViewLayoutId, mTabStrip, false);
			((TextView) tab.findViewById(mTabViewTextViewId)).setText(cat.cat_name);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handler.obtainMessage(MSG_CAT, cat).sendToTarget();
				}
			});
			mTabStrip.addView(tab);
		}
	}
}
