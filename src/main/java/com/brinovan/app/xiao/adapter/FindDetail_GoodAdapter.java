/*
 * Lists goods in item_find_good rows, each with a thumbnail, name and price. The list is fixed at
 * construction and read directly on every getCount and getView call. Thumbnails use the
 * application's shared image loader and shared display options, and rows are recycled through a
 * ViewHolder tag.
 */
package com.brinovan.app.xiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.data.Data_Good;

import java.util.List;

public class FindDetail_GoodAdapter extends BaseAdapter{
	private Context mContext;
	private List<Data_Good> mList;
	
	public FindDetail_GoodAdapter(Context context,List<Data_Good> list){
		mContext = context;
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		ViewHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_find_good, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.item_good_icon);
			holder.title = (TextView)convertView.findViewById(R.id.item_good_txt_title);
			holder.comm = (TextView)convertView.findViewById(R.id.item_good_txt_comm);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The position has to be inside the list, because List.get throws for an index out of
		// range; BaseAda.getItem would return null instead.
		Data_Good data = mList.get(position);
		holder.title.setText(data.goods_name);
		// The price is prefixed with the fullwidth yen sign.
		holder.comm.setText("￥" + data.shop_price);
		BrinoVanApplication.imageLoader.displayImage(data.goods_thumb, holder.icon, BrinoVanApplication.options);

		return convertView;
	}
	
	private class ViewHolder{
		ImageView icon;
		TextView title,comm;
	}
	
}
