/*
 * Draws a line chart from text values. onDraw parses every y value, counting bad ones as 0, and
 * takes the largest as the top of the scale. It lays out a plot box from the padding and text
 * sizes. It then draws the y axis with five marks, the x axis with labels centred in equal slots,
 * the filled area, and the line with dots and the raw value texts. Callers change LineParameters
 * through getLineParameters and then call refreshChartView to redraw.
 */
package com.brinovan.app.xiao.UI.lineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Line chart of y values over x labels: axes, the labels, the line through the values (scaled to
 * the largest), the area under it filled, and each value written above its point. The left margin
 * fits the widest scale mark; the labels and the values shrink to fit their step.
 */
public class LineChartView extends View {

	private static final int Y_STEPS = 4;

	private LineParameters mParameters = new LineParameters();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path mPath = new Path();

	public LineChartView(Context context) {
		super(context);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineParameters getLineParameters() {
		return mParameters;
	}

	public void refreshChartView() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		LineParameters p = mParameters;
		int n = p.xDatas.size();
		// The number of labels and of values may differ. Every label gets a slot, but points are
		// drawn only for the first min of the two.
		float[] values = new float[p.yDatas.size()];
		float max = 0;
		for (int i = 0; i < values.length; i++) {
			values[i] = parse(p.yDatas.get(i));
			max = Math.max(max, values[i]);
		}
		// With no value above 0, the scale runs from 0 to 1, which avoids dividing by zero.
		if (max <= 0) {
			max = 1;
		}

		mPaint.setTextSize(p.yAxesTextSize);
		List<String> marks = new ArrayList<String>();
		for (int i = 0; i <= Y_STEPS; i++) {
			// The marks are max·i/4: for a largest value of 10 they read 0, 2.5, 5, 7.5 and 10.
			marks.add(format(max * i / Y_STEPS));
		}
		// The left margin is the widest mark plus one y text size. The top leaves two value text
		// sizes for the texts above the points, and the bottom leaves two x text sizes for the
		// labels.
		float left = getPaddingLeft() + widest(marks) + p.yAxesTextSize;
		float top = getPaddingTop() + p.lineValueTextSize * 2;
		float right = getWidth() - getPaddingRight() - p.xAxesTextSize;
		float bottom = getHeight() - getPaddingBottom() - p.xAxesTextSize * 2;
		if (right <= left || bottom <= top) {
			return;
		}

		// Y axis with its scale
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(p.yAxesColor);
		canvas.drawLine(left, top, left, bottom, mPaint);
		mPaint.setColor(p.yAxesTextColor);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= Y_STEPS; i++) {
			float y = bottom - (bottom - top) * i / Y_STEPS;
			// Marks are right-aligned half a text size left of the axis, and moved down a third of
			// a text size so they sit roughly centred on their height.
			canvas.drawText(marks.get(i), left - p.yAxesTextSize / 2, y + p.yAxesTextSize / 3, mPaint);
		}

		// X axis with its labels
		mPaint.setColor(p.xAxesColor);
		canvas.drawLine(left, bottom, right, bottom, mPaint);
		if (n == 0) {
			return;
		}
		// Each label and point sits in the middle of its slot: with 300 px between the axes and 6
		// labels, step is 50 and the first point is at left + 25.
		float step = (right - left) / n;
		mPaint.setTextSize(p.xAxesTextSize);
		fit(p.xDatas, step);
		mPaint.setColor(p.xAxesTextColor);
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < n; i++) {
			canvas.drawText(p.xDatas.get(i), left + step * (i + 0.5f), bottom + p.xAxesTextSize * 1.5f, mPaint);
		}

		int count = Math.min(n, values.length);
		if (count == 0) {
			return;
		}
		float[] xs = new float[count];
		float[] ys = new float[count];
		for (int i = 0; i < count; i++) {
			xs[i] = left + step * (i + 0.5f);
			ys[i] = bottom - (bottom - top) * values[i] / max;
		}

		// Area under the line
		mPath.reset();
		// The fill starts on the axis under the first point, follows the points and drops back to
		// the axis under the last one, so only the area beneath the line is filled.
		mPath.moveTo(xs[0], bottom);
		for (int i = 0; i < count; i++) {
			mPath.lineTo(xs[i], ys[i]);
		}
		mPath.lineTo(xs[count - 1], bottom);
		mPath.close();
		mPaint.setColor(p.fillColor);
		canvas.drawPath(mPath, mPaint);

		// The line, its points and values
		mPaint.setColor(p.lineColor);
		mPaint.setStrokeWidth(3);
		mPaint.setTextSize(p.lineValueTextSize);
		// The value size was set just before this, so the label's shrink doesn't carry over; fit
		// may shrink the value size on its own.
		fit(p.yDatas.subList(0, count), step);
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], mPaint);
			}
			canvas.drawCircle(xs[i], ys[i], 5, mPaint);
			canvas.drawText(p.yDatas.get(i), xs[i], ys[i] - p.lineValueTextSize / 2, mPaint);
		}
	}

	private float widest(List<String> texts) {
		float widest = 0;
		for (String s : texts) {
			widest = Math.max(widest, mPaint.measureText(s));
		}
		return widest;
	}

	/** Shrinks the paint's text so that the widest of texts takes at most 9/10 of step. */
	private void fit(List<String> texts, float step) {
		float widest = widest(texts);
		// For a widest text of 60 px in a 50 px step, the size is scaled by 45/60, so a size of 20
		// becomes 15.
		if (widest > step * 0.9f) {
			mPaint.setTextSize(mPaint.getTextSize() * step * 0.9f / widest);
		}
	}

	private static float parse(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String format(float v) {
		// Whole numbers print without decimals; other values are rounded to one decimal in the
		// default locale's format.
		if (v == (int) v) {
			return String.valueOf((int) v);
		}
		return String.format("%.1f", v);
	}

	/** What the chart draws; each setter returns this, so they can be chained. */
	public static class LineParameters {

		private List<String> xDatas = new ArrayList<String>();
		private List<String> yDatas = new ArrayList<String>();
		private int lineColor = Color.BLACK;
		private int yAxesColor = Color.BLACK;
		private int yAxesTextColor = Color.BLACK;
		private int yAxesTextSize = 20;
		private int xAxesColor = Color.BLACK;
		private int xAxesTextColor = Color.BLACK;
		private int xAxesTextSize = 20;
		private int fillColor = Color.TRANSPARENT;
		private int lineValueTextSize = 20;

		/** Replaces the x labels and the y values (numbers as text). */
		public LineParameters setXYDatas(List<String> x, List<String> y) {
			// Copies, so later changes to the caller's lists don't reach the chart until
			// setXYDatas is called again.
			xDatas = new ArrayList<String>(x);
			yDatas = new ArrayList<String>(y);
			return this;
		}

		public LineParameters setLineColor(int color) {
			lineColor = color;
			return this;
		}

		public LineParameters setyAxesColor(int color) {
			yAxesColor = color;
			return this;
		}

		public LineParameters setyAxesTextColor(int color) {
			yAxesTextColor = color;
			return this;
		}

		public LineParameters setyAxesTextSize(int size) {
			yAxesTextSize = size;
			return this;
		}

		public LineParameters setxAxesColor(int color) {
			xAxesColor = color;
			return this;
		}

		public LineParameters setxAxesTextColor(int color) {
			xAxesTextColor = color;
			return this;
		}

		public LineParameters setxAxesTextSize(int size) {
			xAxesTextSize = size;
			return this;
		}

		public LineParameters setFillColor(int color) {
			fillColor = color;
			return this;
		}

		public LineParameters setLineValueTextSize(int size) {
			lineValueTextSize = size;
			return this;
		}
	}
}
