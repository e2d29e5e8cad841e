/*
 * Builds the share actions for one Data_Share. show() hands this object to PlatformPagePort,
 * getPlatformList() supplies the entries, and share() sends to the chosen Platform. Each entry
 * becomes one of three things: a clipboard copy, an SMS compose screen, or a plain-text send. A
 * plain-text send goes straight to the entry's package when that app is installed and otherwise
 * through the system chooser. When no app can receive the intent, the user gets a toast, not an
 * exception.
 */
package com.brinovan.app.xiao.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.classic.port.PlatformPagePort;
import com.brinovan.app.xiao.data.Data_Share;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;

/**
 * The share sheet for one Data_Share: shows the platform page and sends the title, text and url to
 * the platform chosen there.
 */
public class OnekeyShareThemeImpl {

	/**
	 * Marker values kept in Platform.pkg in place of a package name. share() checks for them
	 * before any package lookup, so they never reach the package manager.
	 */
	private static final String PKG_SMS = "sms";
	private static final String PKG_COPY = "copy";

	private Activity activity;
	private Data_Share share;
	/**
	 * Read back through isDialogMode(). It is false, a full-screen sheet, until setDialogMode is
	 * called.
	 */
	private boolean dialogMode;

	public OnekeyShareThemeImpl(Activity activity, Data_Share share) {
		this.activity = activity;
		this.share = share;
	}

	/** true: the sheet sits at the foot of the screen; false: it fills the screen. */
	public void setDialogMode(boolean dialogMode) {
		this.dialogMode = dialogMode;
	}

	public boolean isDialogMode() {
		return dialogMode;
	}

	public Activity getActivity() {
		return activity;
	}

	public void show() {
		new PlatformPagePort(this).show();
	}

	/** The platforms the page offers. */
	public ArrayList<Object> getPlatformList() {
		// A new list is made on every call. Two entries carry the same package, so share() builds
		// identical intents for them.
		ArrayList<Object> list = new ArrayList<Object>();
		list.add(new Platform("微信", R.drawable.logo_wechat, "com.tencent.mm"));
		list.add(new Platform("朋友圈", R.drawable.logo_wechatmoments, "com.tencent.mm"));
		list.add(new Platform("QQ", R.drawable.logo_qq, "com.tencent.mobileqq"));
		list.add(new Platform("新浪微博", R.drawable.logo_sinaweibo, "com.sina.weibo"));
		list.add(new Platform("短信", R.drawable.logo_shortmessage, PKG_SMS));
		list.add(new Platform("复制链接", R.drawable.logo_copy, PKG_COPY));
		return list;
	}

	/** Sends the share to platform. */
	public void share(Platform platform) {
		// Null parts become empty: text "hi" and url "u" give "hi u", a null text gives just "u",
		// and both null give an empty text.
		String url = share.url == null ? "" : share.url;
		String text = (share.text == null ? "" : share.text + " ") + url;
		if (PKG_COPY.equals(platform.pkg)) {
			ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			// The clipboard gets the url alone, with the title as the clip's label. The method
			// returns before any intent is built.
			cm.setPrimaryClip(ClipData.newPlainText(share.title, url));
			ToastUtil.showText(activity, "已复制");
			return;
		}
		Intent intent;
		if (PKG_SMS.equals(platform.pkg)) {
			// An smsto: uri with no number opens a compose screen with only the body filled in.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", text);
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, share.title);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			// An installed app receives the intent directly. Otherwise the chooser wraps it, and
			// the original intent travels as the chooser's EXTRA_INTENT.
			if (isInstalled(platform.pkg)) {
				intent.setPackage(platform.pkg);
			} else {
				intent = Intent.createChooser(intent, "分享到");
			}
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showText(activity, "没有可以分享的应用");
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package not on the device, and this turns
	 * that into false.
	 */
	private boolean isInstalled(String pkg) {
		try {
			activity.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** One share target: its name, icon and app package. */
	public static class Platform {
		public final String name;
		public final int icon;
		final String pkg;

		Platform(String name, int icon, String pkg) {
			this.name = name;
			this.icon = icon;
			this.pkg = pkg;
		}
	}
}
