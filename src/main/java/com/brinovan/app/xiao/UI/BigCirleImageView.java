/*
 * Clips an ImageView's drawing to the largest circle centred in the view.
 */
package com.brinovan.app.xiao.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture cut to the largest circle fitting the view (a round avatar).
 */
public class BigCirleImageView extends ImageView {

	private final Path mClip = new Path();

	public BigCirleImageView(Context context) {
		super(context);
	}

	public BigCirleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Nothing is drawn until the view has a size.
		if (w == 0 || h == 0) {
			return;
		}
		mClip.reset();
		// The radius is half the shorter side: a 200×120 view gets a circle of radius 60 centred
		// at (100, 60), which cuts off the sides.
		mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
