package com.brinovan.app.xiao.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brinovan.app.xiao.R;

/**
 * Toast的工具类
 */
@SuppressLint("ShowToast")
public class ToastUtil {

	private static TextView tv_toast;
	
	// 复用同一个Toast实例
	private static Toast toastOval = null;

	@SuppressLint("InflateParams")
	public static void showText(Context context, String msg) {
		// The first call builds the one shared Toast. Later calls only swap the text,
		// so rapid calls replace the message instead of queuing.
		if (toastOval == null) {
			// The application's context, so the shared Toast holds no activity.
			context = context.getApplicationContext();
			LayoutInflater toastLayoutInflater = LayoutInflater.from(context);
			View layout = toastLayoutInflater.inflate(R.layout.toast_oval_bg, null);
			toastOval = new Toast(context);
			toastOval.setDuration(Toast.LENGTH_SHORT);
			toastOval.setView(layout);
			tv_toast = (TextView) layout.findViewById(R.id.tv_toast);
			tv_toast.setText(msg);
		} else {
			tv_toast.setText(msg);
		}
		toastOval.show();
		
	}
}
