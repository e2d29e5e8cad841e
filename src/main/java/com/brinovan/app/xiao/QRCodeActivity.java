/*
 * Builds a QR code for the "url" extra passed to the activity, with a logo embedded, and shows it.
 * The logo is the stored shop icon when that file exists and decodes, otherwise a bundled
 * drawable. A long press opens a dialog whose save button screenshots the screen after a delay.
 * The share button sends the same URL with the shop name and image. onDestroy recycles the
 * generated bitmap.
 */
package com.brinovan.app.xiao;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.base.GlobalTools;
import com.brinovan.app.xiao.data.Data_Share;
import com.brinovan.app.xiao.utils.QRCodeUtil;
import com.brinovan.app.xiao.utils.ScreenShotUtils;
import com.brinovan.app.xiao.utils.SharedPreferencesUtil;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 店铺二维码
 */
public class QRCodeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView QR_img;
	/** 二维码图像 url */
	private String QR_String = "";
	/** 全局宽度最大限值 */
	private static final int IMAGE_MAX_WIDTH = 500;
	/**
	 * Null until onCreate builds it; it stays null if icon decoding throws, which leaves the image
	 * view empty.
	 */
	private Bitmap QR_bitmap = null;
	private View view_qrcode;
	private File mFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);
		((TextView) findViewById(R.id.title)).setText("店铺二维码");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		view_qrcode = getLayoutInflater().inflate(
				R.layout.dialog_choose_qrcode, null);
		QR_img = (ImageView) findViewById(R.id.QR_img);
		// Returns false, so the long press is reported as not consumed.
		QR_img.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				AbDialogUtil.showFragment(view_qrcode);
				return false;
			}
		});

		Button saveButton = (Button) view_qrcode
				.findViewById(R.id.save_picture);
		Button cancelButton = (Button) view_qrcode
				.findViewById(R.id.choose_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AbDialogUtil.removeDialog(v.getContext());
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 截图、保存
				AbDialogUtil.removeDialog(v.getContext());
				// The delay lets the dialog removal take effect before the screen is captured to
				// "/DCIM/Camera/" plus the user id plus ".png".
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						ScreenShotUtils.shoot(QRCodeActivity.this,
								"/DCIM/Camera/" + AppData.getUSR(mContext)
										+ ".png");
					}
				}, 1000);
			}
		});
		QR_String = this.getIntent().getStringExtra("url");
		String img_path = AppData.getSHOP_ICON(this);
		File iconFile = new File(img_path);
			// If the icon file exists, it is decoded at most 500x500 and falls back to
			// R.drawable.logo when decoding returns null. A missing file uses
			// R.drawable.about_logo instead. Exceptions in the first branch are swallowed.
			if (iconFile.exists()) {
				try {
					Bitmap bitmap = AbFileUtil.getBitmapFromSD(iconFile, 1,
							IMAGE_MAX_WIDTH, IMAGE_MAX_WIDTH);
					if (bitmap == null) {
						bitmap = BitmapFactory.decodeResource(
								super.getResources(), R.drawable.logo);
						QR_bitmap = QRCodeUtil.createQRImage(QR_String,
								IMAGE_MAX_WIDTH, IMAGE_MAX_WIDTH, bitmap);
					} else {
						QR_bitmap = QRCodeUtil.createQRImage(QR_String,
								IMAGE_MAX_WIDTH, IMAGE_MAX_WIDTH, bitmap);
					}
				} catch (Exception e) {

				}
			} else {
				Bitmap bitmap = BitmapFactory.decodeResource(
						super.getResources(), R.drawable.about_logo);
				QR_bitmap = QRCodeUtil.createQRImage(QR_String, IMAGE_MAX_WIDTH,
						IMAGE_MAX_WIDTH, bitmap);
			}
		QR_img.setImageBitmap(QR_bitmap);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycled after super.onDestroy, and only once. System.gc is only a request to the
		// collector.
		if (QR_bitmap != null && !QR_bitmap.isRecycled()) {
			QR_bitmap.recycle();
			System.gc();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.share:
			Data_Share share = new Data_Share();
			share.url = QR_String;
			share.text = "100%正品保证，海关监管、保税区直邮";
			share.title = AppData.getSHOP_NAME(this) + "的洋货小栈";
			// 没有店铺图片时使用默认图片
			if (StringUtil.isEmpty(SharedPreferencesUtil.getInstance(this).getSharedString("shop_url"))) {
				share.img = "http://pic.orsoon.com/uploads/allimg/1602/10-1602041405460-L.png";
			}else {
				share.img = SharedPreferencesUtil.getInstance(this).getSharedString("shop_url");
			}
			GlobalTools.getInstance().share(share, this, false);
			break;
		}
	}

	/** 保存二维码 */
	public void saveBitmap() {
		// Uses a "_二维码" suffix, so this file never overwrites the screenshot saved by the dialog.
		// Any existing file at this path is deleted first.
		mFile = new File(Environment.getExternalStorageDirectory(),
				"/DCIM/Camera/" + AppData.getUSR(this) + "_二维码" + ".png");
		if (mFile.exists()) {
			mFile.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(mFile);
			// PNG is lossless, so Android ignores the quality value 90.
			QR_bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			ToastUtil.showText(this, "已保存到手机相册！");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
