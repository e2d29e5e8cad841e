package com.brinovan.app.xiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.data.Data_Article;

import java.util.List;

/**
 * The articles that promote a goods item, one title per row.
 */
public class GoodExtensionAdapter extends BaseAdapter {

	private Context mContext;
	private List<Data_Article> mList;

	public GoodExtensionAdapter(Context context, List<Data_Article> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_text_1, null);
		}
		((TextView) convertView.findViewById(R.id.item_txt)).setText(mList.get(position).title);
		return convertView;
	}
}
