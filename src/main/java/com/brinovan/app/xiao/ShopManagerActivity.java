/*
 * Shows and edits the shop's profile. The icon comes from the shop_url preference, and the name,
 * real name and phone come from AppData, with placeholders when the latter two are empty. Each row
 * opens its own editing screen for a result, and every return reruns showInfo so the values are
 * read again from AppData. A picked image is copied into the app's files by keepIcon, recorded as
 * SHOP_ICON, drawn afresh and reported with Activity_Result_1. A name screen that answers
 * Activity_Result_2 is passed on with the same code.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.utils.SharedPreferencesUtil;
import com.brinovan.app.xiao.utils.StringUtil;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The shop's own page: icon, name, owner, contact phone, security and the shop's QR code.
 * A picked icon is kept as a file (AppData SHOP_ICON) and returns 1025, so the main page uploads
 * it; a changed name returns 1026.
 */
public class ShopManagerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept apart from Activity_Request_1 so that only the name screen's answer is passed on to the
	 * caller.
	 */
	private static final int REQUEST_NAME = 1026;

	private ImageView mImg_icon;
	private TextView mTxt_shopName, mTxt_realName, mTxt_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_info);
		((TextView) findViewById(R.id.title)).setText("店铺管理");
		findViewById(R.id.back).setOnClickListener(this);
		mImg_icon = (ImageView) findViewById(R.id.ShopInfo_icon);
		mImg_icon.setOnClickListener(this);
		mTxt_shopName = (TextView) findViewById(R.id.shopInfo_txt_shopName);
		mTxt_realName = (TextView) findViewById(R.id.shopInfo_txt_realName);
		mTxt_phone = (TextView) findViewById(R.id.shopInfo_txt_phone);
		findViewById(R.id.shopInfo_name).setOnClickListener(this);
		findViewById(R.id.shopInfo_realName).setOnClickListener(this);
		findViewById(R.id.shopInfo_mobile).setOnClickListener(this);
		findViewById(R.id.shopManager_security).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		BrinoVanApplication.imageLoader.displayImage(SharedPreferencesUtil.getInstance(this)
				.getSharedString("shop_url"), mImg_icon, BrinoVanApplication.options);
		showInfo();
	}

	private void showInfo() {
		mTxt_shopName.setText(AppData.getSHOP_NAME(this));
		String realName = AppData.getREAL_NAME(this);
		mTxt_realName.setText(StringUtil.isEmpty(realName) ? "未认证" : realName);
		String phone = AppData.getSHOP_PHONE(this);
		mTxt_phone.setText(StringUtil.isEmpty(phone) ? "未设置" : phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.ShopInfo_icon:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			// The answer arrives in onActivityResult under PHOTO_PICKED_WITH_DATA, carrying the
			// picked content Uri.
			startActivityForResult(pick, AppData.PHOTO_PICKED_WITH_DATA);
			break;
		case R.id.shopInfo_name:
			startActivityForResult(new Intent(this, ShopNameActivity.class), REQUEST_NAME);
			break;
		case R.id.shopInfo_realName:
			startActivityForResult(new Intent(this, ShopRealNameActivity.class),
					AppData.Activity_Request_1);
			break;
		case R.id.shopInfo_mobile:
			Intent mobile = new Intent(this, ShopMobileActivity.class);
			mobile.putExtra("type", 1);
			startActivityForResult(mobile, AppData.Activity_Request_1);
			break;
		case R.id.shopManager_security:
			startActivityForResult(new Intent(this, ShopSecurityActivity.class),
					AppData.Activity_Request_1);
			break;
		case R.id.share:
			Intent qr = new Intent(this, QRCodeActivity.class);
			// The QR screen gets the shop's web page address from the shop_url_h5 preference.
			qr.putExtra("url", SharedPreferencesUtil.getInstance(this).getSharedString("shop_url_h5"));
			startActivity(qr);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one without a Uri, changes nothing here but still reaches showInfo
		// below.
		if (requestCode == AppData.PHOTO_PICKED_WITH_DATA && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			File icon = keepIcon(data.getData());
			if (icon != null) {
				AppData.setSHOP_ICON(this, icon.getPath());
				// every pick is the same file: the loader's caches still hold the one before
				String uri = Uri.fromFile(icon).toString();
				MemoryCacheUtils.removeFromCache(uri, BrinoVanApplication.imageLoader.getMemoryCache());
				DiskCacheUtils.removeFromCache(uri, BrinoVanApplication.imageLoader.getDiskCache());
				BrinoVanApplication.imageLoader.displayImage(uri, mImg_icon, BrinoVanApplication.options);
				// This tells the caller that a new icon file is waiting in SHOP_ICON.
				setResult(AppData.Activity_Result_1);
			}
		} else if (requestCode == REQUEST_NAME && resultCode == AppData.Activity_Result_2) {
			setResult(AppData.Activity_Result_2);
		}
		// Runs for every returning screen, whatever its code, so any value a child screen left in
		// AppData shows here without a reload.
		showInfo();
	}

	/** Copies the picked picture into the app's files; null when it can't be read. */
	private File keepIcon(Uri uri) {
		// A fixed name under getFilesDir(), so each pick overwrites the previous icon file.
		File icon = new File(getFilesDir(), "shop_icon.png");
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(icon);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream. With a non-empty buffer it never returns 0
			// before then, so the loop copies everything.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return icon;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
