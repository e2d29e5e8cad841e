package com.brinovan.app.xiao.classic;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * The platforms of a PlatformPage; a click on one has the page share to it. Subclasses draw the
 * cells.
 */
public abstract class PlatformPageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	protected PlatformPage page;
	protected ArrayList<Object> platformList;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> platformList) {
		this.page = page;
		this.platformList = platformList;
	}

	@Override
	public int getCount() {
		return platformList.size();
	}

	@Override
	public Object getItem(int position) {
		return platformList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		page.performClick(getItem(position));
	}
}
