/*
 * Renders text as a QR bitmap. ZXing encodes it into a bit matrix at the requested size, each
 * module is copied into an ARGB pixel array, and an optional logo is scaled and drawn over the
 * centre.
 */
package com.brinovan.app.xiao.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * QR code images.
 */
public class QRCodeUtil {

	/**
	 * A width × height QR code of content, black on white, with logo (if not null) in its centre
	 * at a fifth of the width. Null when there is no content.
	 */
	public static Bitmap createQRImage(String content, int width, int height, Bitmap logo) {
		if (content == null || content.length() == 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Level H is the highest error correction, which lets the code still scan with its middle
		// covered by the logo.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
			// The logo keeps its aspect ratio: a 300-wide code and a 200×100 logo give 60×30,
			// drawn at x = 120. Math.max stops a very flat logo from rounding its height down to
			// 0.
			int logoW = width / 5;
			int logoH = logoW * logo.getHeight() / logo.getWidth();
			Bitmap scaled = Bitmap.createScaledBitmap(logo, logoW, Math.max(logoH, 1), true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(scaled, (width - scaled.getWidth()) / 2f,
					(height - scaled.getHeight()) / 2f, null);
		}
		return bitmap;
	}
}
