package com.brinovan.app.xiao.classic.port;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovan.app.xiao.classic.PlatformPageAdapter;
import com.brinovan.app.xiao.share.OnekeyShareThemeImpl;

import java.util.ArrayList;

/**
 * Grid cells of the upright platform page: the platform's icon above its name.
 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

	public PlatformPageAdapterPort(PlatformPagePort page, ArrayList<Object> platformList) {
		super(page, platformList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		LinearLayout cell = (LinearLayout) convertView;
		if (cell == null) {
			int icon = (int) (48 * context.getResources().getDisplayMetrics().density);
			cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			cell.addView(new ImageView(context), icon, icon);
			TextView name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			name.setTextColor(0xFF333333);
			name.setTextSize(13);
			cell.addView(name, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		OnekeyShareThemeImpl.Platform platform = (OnekeyShareThemeImpl.Platform) getItem(position);
		((ImageView) cell.getChildAt(0)).setImageResource(platform.icon);
		((TextView) cell.getChildAt(1)).setText(platform.name);
		return cell;
	}
}
