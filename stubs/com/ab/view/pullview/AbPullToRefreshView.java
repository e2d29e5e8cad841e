// A small working replacement of the AndBase library's AbPullToRefreshView (pull down to refresh,
// pull up to load more), with only the members this app calls.
package com.ab.view.pullview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical container around one scrolling child given in XML (a ListView here). A drag down while
 * the child is at its top shows a header; let go beyond the threshold and onHeaderRefresh runs
 * until onHeaderRefreshFinish(). A drag up while the child is at its bottom does the same with
 * the footer, onFooterLoad and onFooterLoadFinish(). Both are enabled from the start.
 */
public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterLoadListener {
		void onFooterLoad(AbPullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private TextView mHeaderView;
	private TextView mFooterView;
	private View mContentView;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterLoadListener mOnFooterLoadListener;

	private boolean mPullRefreshEnable = true;
	private boolean mRefreshing = false;
	private boolean mLoading = false;

	private int mPullState = PULL_NONE;
	private float mDownY;
	private float mPullStartY;
	private int mTouchSlop;
	/** Height the header or footer must be pulled to before letting go starts the job. */
	private int mThreshold;

	public AbPullToRefreshView(Context context) {
		this(context, null);
	}

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
				getResources().getDisplayMetrics());
		mHeaderView = newBar(context, "下拉刷新");
		mFooterView = newBar(context, "加载更多");
		// The header goes first now; the XML children are added after it, the footer in
		// onFinishInflate.
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	private TextView newBar(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(Color.GRAY);
		tv.setText(text);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 1) {
			mContentView = getChildAt(1);
			// A full-height child would leave no room for the footer: let it take what is left.
			LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
			if (lp.height == LayoutParams.MATCH_PARENT) {
				lp.height = 0;
				lp.weight = 1;
			}
		}
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterLoadListener(OnFooterLoadListener listener) {
		mOnFooterLoadListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	/** Hides the header after a refresh. */
	public void onHeaderRefreshFinish() {
		mRefreshing = false;
		mHeaderView.setText("下拉刷新");
		setBarHeight(mHeaderView, 0);
	}

	/** Hides the footer after a load. */
	public void onFooterLoadFinish() {
		mLoading = false;
		mFooterView.setText("加载更多");
		setBarHeight(mFooterView, 0);
	}

	private void setBarHeight(View bar, int height) {
		LayoutParams lp = (LayoutParams) bar.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			bar.setLayoutParams(lp);
		}
	}

	private boolean isAtTop() {
		return mContentView == null || !mContentView.canScrollVertically(-1);
	}

	private boolean isAtBottom() {
		return mContentView == null || !mContentView.canScrollVertically(1);
	}

	/** Starts a pull when the move from the touch-down point is one this view should take. */
	private boolean startPull(float y) {
		float dy = y - mDownY;
		if (mRefreshing || mLoading || Math.abs(dy) <= mTouchSlop) {
			return false;
		}
		if (dy > 0 && mPullRefreshEnable && isAtTop()) {
			mPullState = PULL_DOWN;
		} else if (dy < 0 && isAtBottom()) {
			mPullState = PULL_UP;
		} else {
			return false;
		}
		mPullStartY = y;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_NONE) {
				return startPull(ev.getY());
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch.
			mDownY = y;
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullState == PULL_NONE && !startPull(y)) {
				return true;
			}
			// Half the finger's travel, so the bar trails the finger.
			int distance = (int) ((y - mPullStartY) / 2);
			if (mPullState == PULL_DOWN) {
				int h = Math.max(0, distance);
				mHeaderView.setText(h >= mThreshold ? "松开刷新" : "下拉刷新");
				setBarHeight(mHeaderView, h);
			} else {
				int h = Math.max(0, -distance);
				mFooterView.setText(h >= mThreshold ? "松开加载" : "加载更多");
				setBarHeight(mFooterView, h);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getAction() == MotionEvent.ACTION_UP;
			if (mPullState == PULL_DOWN) {
				if (release && mHeaderView.getLayoutParams().height >= mThreshold) {
					mRefreshing = true;
					mHeaderView.setText("正在刷新...");
					setBarHeight(mHeaderView, mThreshold);
					if (mOnHeaderRefreshListener != null) {
						mOnHeaderRefreshListener.onHeaderRefresh(this);
					}
				} else {
					setBarHeight(mHeaderView, 0);
				}
			} else if (mPullState == PULL_UP) {
				if (release && mFooterView.getLayoutParams().height >= mThreshold) {
					mLoading = true;
					mFooterView.setText("正在加载...");
					setBarHeight(mFooterView, mThreshold);
					if (mOnFooterLoadListener != null) {
						mOnFooterLoadListener.onFooterLoad(this);
					}
				} else {
					setBarHeight(mFooterView, 0);
				}
			}
			mPullState = PULL_NONE;
			return true;
		}
		return true;
	}
}
