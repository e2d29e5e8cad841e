// A small working replacement of the AndBase library's AbCircleProgressBar (a ring that fills with
// the progress), with only the members this app calls.
package com.ab.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a grey ring and, over it, a pink arc for progress / max. Each setProgress is reported to
 * the listener, and reaching max also reports onComplete.
 */
public class AbCircleProgressBar extends View {

	public interface AbOnProgressListener {
		void onProgress(int progress);

		void onComplete();
	}

	private int mProgress = 0;
	private int mMax = 100;
	private AbOnProgressListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public AbCircleProgressBar(Context context) {
		this(context, null);
	}

	public AbCircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
		if (mListener != null) {
			mListener.onProgress(mProgress);
			if (mProgress == mMax) {
				mListener.onComplete();
			}
		}
	}

	public void setAbOnProgressListener(AbOnProgressListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		float stroke = size / 12;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		mOval.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(0xFFDDDDDD);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		if (mMax > 0 && mProgress > 0) {
			mPaint.setColor(0xFFEE5D86);
			canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mPaint);
		}
	}
}
