/*
 * Gives the share platform page a portrait layout: onCreate asks for portrait before the base page
 * is built, and newAdapter hands the base page a portrait adapter.
 */
package com.brinovan.app.xiao.classic.port;

import com.brinovan.app.xiao.classic.PlatformPage;
import com.brinovan.app.xiao.classic.PlatformPageAdapter;
import com.brinovan.app.xiao.share.OnekeyShareThemeImpl;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

	/** 在这里设置竖屏方向 */
	public void onCreate() {
		// The orientation request runs ahead of super.onCreate, so the base setup comes after it.
		requestPortraitOrientation();
		super.onCreate();
	}

	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterPort(this, platformList);
	}

}
