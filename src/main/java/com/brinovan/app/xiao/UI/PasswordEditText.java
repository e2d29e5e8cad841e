/*
 * Draws a six-cell password box in place of the normal text. onDraw never calls super, so the
 * typed characters themselves are not drawn. Instead it paints a rounded border, a white inner
 * rectangle inset by line_width, dividers between cells and one filled dot per character of the
 * trimmed text.
 */
package com.brinovan.app.xiao.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

import com.brinovan.app.xiao.R;

/**
 * 密码输入框
 * 
 */
@SuppressWarnings("deprecation")
public class PasswordEditText extends EditText {

	private int passwordLength;
	private int borderRadius;
	private int borderColor;
	private int passwordColor;
	private int defaultSplitLineWidth;
	private int defaultContMargin;
	private int defaultpasswordWidth;
	private Paint borderPaint, passwordPaint;
	/**
	 * Sets passwordLength to six; nothing in this class changes it afterwards.
	 */
	private int defaultpasswordLength=6;
	/**
	 * Used as the dot radius.
	 */
	private int passwordWidth;

	public PasswordEditText(Context context) {
		super(context);
		initData(context);
	}

	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}
	
	public PasswordEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		defaultContMargin = context.getResources().getDimensionPixelOffset(R.dimen.line_width);
		defaultSplitLineWidth = context.getResources().getDimensionPixelOffset(R.dimen.line_width);
		defaultpasswordWidth = context.getResources().getDimensionPixelOffset(R.dimen.psd_defaultpasswordWidth);
		borderColor = context.getResources().getColor(R.color.title_backgroud);
		passwordColor = context.getResources().getColor(R.color.title_backgroud);
		borderRadius = context.getResources().getDimensionPixelOffset(R.dimen.btn_radius);
		passwordLength = defaultpasswordLength;
		passwordWidth = defaultpasswordWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		borderPaint = new Paint();

		passwordPaint = new Paint();

		// Trimming means leading and trailing spaces add no dots.
		final String txt = getText().toString().trim();
		int textLength = txt.length();

		// 画边框 矩形
		RectF rect = new RectF(0, borderRadius, width, height);// 圆角，圆角
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(defaultSplitLineWidth);
		canvas.drawRoundRect(rect, borderRadius, borderRadius, borderPaint);

		// 画边框中间内矩形（白色）
		RectF rectIn = new RectF(rect.left + defaultContMargin, rect.top
				+ defaultContMargin, rect.right - defaultContMargin,
				rect.bottom - defaultContMargin);
		borderPaint.setColor(android.graphics.Color.WHITE);
		canvas.drawRoundRect(rectIn, borderRadius, borderRadius, borderPaint);

		// 在内白色矩形上画大横竖线 密码格子线
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(defaultSplitLineWidth);
		for (int i = 1; i < passwordLength; i++) {
			// 画分隔线
			float x = width * i / passwordLength;
			canvas.drawLine(x, 0, x, height, borderPaint); // 画大竖线
		}

		// 画密码圆点
		passwordPaint.setColor(passwordColor);
		// Integer division, so height 81 gives cy 40.
		float cy = height / 2;
		// Also integer math: width 600 puts dots at 50, 150 and on to 550; a seventh character
		// would land at 650, past the right edge.
		float half = width / passwordLength / 2;
		for (int i = 0; i < textLength; i++) {
			float cx = width * i / passwordLength + half;
			canvas.drawCircle(cx, cy, passwordWidth, passwordPaint); // 画实心园
		}
	}
}
