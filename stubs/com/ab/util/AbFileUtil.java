// A small working replacement of the AndBase library's AbFileUtil, with only the member this app
// calls (reading a picture file scaled down).
package com.ab.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class AbFileUtil {

	/**
	 * Decodes a picture file scaled to fit within newWidth x newHeight, keeping its proportions
	 * (a smaller picture is left as it is). Null when the file is missing or is no picture. The
	 * app only asks for scaling (type 1), so type is not otherwise looked at.
	 */
	public static Bitmap getBitmapFromSD(File file, int type, int newWidth, int newHeight) {
		if (file == null || !file.exists()) {
			return null;
		}
		String path = file.getAbsolutePath();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= newWidth && opts.outHeight / (sample * 2) >= newHeight) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		float scale = Math.min((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
