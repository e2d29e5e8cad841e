/*
 * Shows the About page: a titled screen whose back button closes it and whose version line reads
 * the app's own versionName from the package manager.
 */
package com.brinovan.app.xiao;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinovan.app.xiao.base.BaseActivity;

/**
 * About the app, with its version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.title)).setText("关于");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Stays empty if the package lookup fails, so the label then shows only its prefix.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.version_tv)).setText("版本号：" + version);
	}
}
