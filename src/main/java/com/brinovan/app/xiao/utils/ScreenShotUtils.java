/*
 * Captures the activity's decor view into a bitmap, writes it as a PNG and reports the outcome by
 * toast.
 */
package com.brinovan.app.xiao.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what a screen shows as a picture.
 */
public class ScreenShotUtils {

	/** Draws the activity's window into a PNG at external storage + path. */
	public static void shoot(Activity activity, String path) {
		View view = activity.getWindow().getDecorView();
		// The view must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// path is appended as plain text to the storage directory, so it must start with a
		// separator.
		File file = new File(Environment.getExternalStorageDirectory() + path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			ToastUtil.showText(activity, "已保存到手机相册！");
		} catch (IOException e) {
			e.printStackTrace();
			ToastUtil.showText(activity, "保存失败！");
		} finally {
			bitmap.recycle();
		}
	}
}
