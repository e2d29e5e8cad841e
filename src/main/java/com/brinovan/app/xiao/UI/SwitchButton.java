package com.brinovan.app.xiao.UI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brinovan.app.xiao.R;

/** 
 * 开关按钮，可点击或拖动切换 
 *  
 */ 
public class SwitchButton extends View { 

	private OnSwitchChangedListener listener;
	/**
	 * Switch state
	 */
	public static final int SWITCH_OFF = 0; 
	public static final int SWITCH_ON = 1; 
	/**
	 * Transient state used while the thumb is dragged or animated. onDraw resolves it back to ON
	 * or OFF from mDstX.
	 */
	public static final int SWITCH_SCROLING = 2; 

	private int mSwitchStatus = SWITCH_OFF; 

	/** 
	 * start X of current circle 
	 */ 
	private int mSrcX = 0; 
	/** 
	 * end X of current circle 
	 */ 
	private int mDstX = 0; 

	/** 
	 * whether has scrolled 
	 */ 
	private boolean mHasScrolled = false;

	/** 
	 * resource of background 
	 */ 
	Bitmap mSwitch_off, mSwitch_on, mSwitch_thumb; 

	

	public SwitchButton(Context context) { 
		this(context, null); 
	} 

	public SwitchButton(Context context, AttributeSet attrs) { 
		super(context, attrs); 
		initView(); 
	} 

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
		initView(); 
	} 

	/**
	 * Bitmaps are decoded once per instance, and onDraw assumes all three are non-null.
	 */
	private void initView() { 
		Resources res = getResources(); 
		mSwitch_off = BitmapFactory.decodeResource(res, R.drawable.switch_bg_uncheck);
		mSwitch_on = BitmapFactory.decodeResource(res, R.drawable.switch_bg_checked);
		mSwitch_thumb = BitmapFactory.decodeResource(res,R.drawable.switch_btn_slipper); 
	}

	/** 
	 * set Switch state without animation 
	 *  
	 */ 
	public void setStatus(boolean flag) { 
		// This does not redraw. The new state appears on the next invalidate.
		mSwitchStatus = flag ? SWITCH_ON : SWITCH_OFF; 
	} 

	/** 
	 * receiver callback function like responding when touch event up. 
	 */ 
	@Override 
	public boolean onTouchEvent(MotionEvent event) { 
		int action = event.getAction(); 
		switch (action) { 
		case MotionEvent.ACTION_DOWN: 
			// down to get start X 
			mSrcX = (int) event.getX(); 
			break; 
		case MotionEvent.ACTION_MOVE: 
			// move to scroll 
			mDstX = (int) event.getX(); 
			//change the lower bound 
			mDstX = Math.max(mDstX, getHeight() / 2); 
			//change the upper bound 
			mDstX = Math.min(mDstX, getWidth() - getHeight() / 2); 

			// mDstX is clamped to [height/2, width - height/2] so the thumb centre stays inside
			// the track; e.g. width 120, height 40 gives 20..100. Duration 0 makes the runnable
			// only redraw at mDstX, and mSrcX follows so the next move is compared against it.
			if (mSrcX != mDstX) { 
				mHasScrolled = true; 
				TranslateAnimationRunnable move_runnable = new TranslateAnimationRunnable(mSrcX, mDstX, 0); 
				new Thread(move_runnable).start(); 
				mSrcX = mDstX; 
			} 
			break; 
		case MotionEvent.ACTION_UP: 
			int status = mSwitchStatus;
			if (mHasScrolled) { 
				// has a scrolling 
				invalidate(); 
				// The final ON or OFF of a drag is decided in onDraw: mDstX at or below half the
				// width means OFF. The listener gets the same side now, before that redraw.
				status = mDstX <= getWidth() / 2 ? SWITCH_OFF : SWITCH_ON;
				mHasScrolled = false; 
			} else { 
				// consider a click 
				// animation of position
				mSwitchStatus = Math.abs(mSwitchStatus - 1); 
				// Kept for the listener: the slide's thread sets SWITCH_SCROLING as soon as it runs.
				status = mSwitchStatus;
				// The flip above maps OFF to ON, ON to OFF and SCROLING (2) to ON. The slide then
				// runs toward the new side.
				int xFrom = getHeight() / 2; 
				int xTo = getWidth() - getHeight() / 2; 
				// compute animation type according to current status 
				if (mSwitchStatus == SWITCH_OFF) { 
					xFrom = getWidth() - getHeight() / 2; 
					xTo = getHeight() / 2; 
				} 
				 
				TranslateAnimationRunnable runnable = new TranslateAnimationRunnable(xFrom, xTo, 1); 
				new Thread(runnable).start(); 

			} 
			if (listener != null) {
				// ON or OFF, never SWITCH_SCROLING: the slide's thread may already have set it.
				listener.onSwitchChanged(this, status);
			}
			break; 
		} 
		// Consuming every event, including DOWN, keeps MOVE and UP coming to this view.
		return true;
	} 

	/** 
	 * receive callback 
	 */ 
	@Override 
	protected void onDraw(Canvas canvas) { 
		super.onDraw(canvas);
		// if it comes to start 
		if (mSwitchStatus == SWITCH_OFF) { 
			// draw background 
			drawBitmap(canvas, null, new Rect(0, 0, getWidth(), getHeight()), mSwitch_off); 
			// draw thumb at the left end 
			drawBitmap(canvas, null, new Rect(0, 0, getHeight() + 1, getHeight() +1), mSwitch_thumb); 
			canvas.translate(getHeight(), 0); 
		} else if (mSwitchStatus == SWITCH_ON) { 
			// draw background 
			drawBitmap(canvas, null, new Rect(0, 0, getWidth(), getHeight()), mSwitch_on); 
			// draw thumb at the right end 
			int count = canvas.save(); 
			canvas.translate(getWidth() - getHeight(), 0); 
			drawBitmap(canvas, null, new Rect(0, 0, getHeight() - 1, getHeight() + 1), mSwitch_thumb); 
			canvas.restoreToCount(count); 
		} else { 
			// when scrolling, draw background according to mDstX 
			mSwitchStatus = mDstX <= getWidth() / 2 ? SWITCH_OFF : SWITCH_ON; 
			// Source widths scale mDstX from view pixels to bitmap pixels, multiplying before
			// dividing to keep integer precision; e.g. view 100, bitmap 200, mDstX 40: ON draws
			// bitmap 0..80 into view 0..40, OFF draws 80..200 into 40..100. getWidth() must be
			// nonzero here.
			drawBitmap(canvas, new Rect(0, 0, mDstX * mSwitch_on.getWidth() / getWidth(), mSwitch_on.getHeight()), 
					new Rect(0, 0, mDstX, getHeight()), mSwitch_on); 

			// draw background 
			int count = canvas.save(); 
			canvas.translate(mDstX, 0); 
			drawBitmap(canvas, new Rect(mDstX * mSwitch_off.getWidth() / getWidth(), 0, mSwitch_off.getWidth(), mSwitch_off.getHeight()), 
					new Rect(0, 0, getWidth() - mDstX, getHeight()), mSwitch_off); 
			canvas.restoreToCount(count); 

			count = canvas.save(); 
			canvas.clipRect(mDstX, 0, getWidth(), getHeight()); 
			canvas.translate(getHeight(), 0); 
			canvas.restoreToCount(count); 
			// draw thumb at current position defined by mDstX 
			count = canvas.save(); 
			// The thumb is centred on mDstX, so its left edge sits half a height back.
			canvas.translate(mDstX - getHeight() / 2, 0); 
			drawBitmap(canvas, null, new Rect(0, 0, getHeight(), getHeight()), mSwitch_thumb);  
			canvas.restoreToCount(count); 
		} 
	} 

	private void drawBitmap(Canvas canvas, Rect src, Rect dst, Bitmap bitmap) { 
		if (dst == null) { 
			// A null dst draws the bitmap at its own size at the origin. A null src uses the whole
			// bitmap.
			dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); 
		} 
		Paint paint = new Paint(); 
		canvas.drawBitmap(bitmap, src, dst, paint); 
	} 

	/** 
	 * Thread to handle animation when switching between off and on state 
	 */ 
	private class TranslateAnimationRunnable implements Runnable {

		private int srcX;

		private int dstX;

		private int duration;

		/**
		 * pDuration is a mode, not a time: 0 only redraws at the current mDstX, and
		 * any other value slides from srcX to dstX.
		 */
		public TranslateAnimationRunnable(float srcX, float dstX, int pDuration) { 
			this.srcX = (int) srcX; 
			this.dstX = (int) dstX; 
			duration = pDuration; 
		} 

		@Override 
		public void run() {
			// This runs off the UI thread, so it writes the shared fields and redraws through
			// postInvalidate.
			int patch; 
			if (dstX > srcX) { 
				patch = 5; 
			} else { 
				patch = -5; 
			} 
			if (duration == 0) { 
				mSwitchStatus = SWITCH_SCROLING; 
				postInvalidate(); 
			} else { 
				int tmp = srcX + patch; 
				// Steps 5 px every 10 ms and stops within 5 px of the target, then snaps; e.g. 20
				// to 100 draws 25, 30 … 90 (14 frames, about 140 ms) and ends at 100.
				while (Math.abs(tmp - dstX) > 5) { 
					mDstX = tmp; 
					mSwitchStatus = SWITCH_SCROLING; 
					postInvalidate(); 
					tmp += patch; 
					try {
						Thread.sleep(10); 
					} catch (InterruptedException e) { 
						e.printStackTrace(); 
					} 
				} 

				mDstX = dstX; 
				// The final state is decided by which half dstX lands in.
				mSwitchStatus = mDstX > getWidth() / 2 ? SWITCH_ON : SWITCH_OFF; 
				postInvalidate(); 
			} 
		} 
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		// Null is ignored, so a listener cannot be removed through this setter.
		if (listener != null) {
			this.listener = listener;
		}
	}

	public interface OnSwitchChangedListener{
		public void onSwitchChanged(SwitchButton button, int status);
	}
}
