/*
 * Shows shipment tracking entries in item_check_logistics rows, each with a point marker, a line,
 * a time and a tracking message, filled in by initDatas. Rows are read through the base class
 * getItem, so what is shown is the list given to setGroup. The row at position 0 gets its own
 * marker and colour, and every later row shares another. Recycled views carry their ViewHolder as
 * tag.
 */
package com.brinovan.app.xiao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.data.Data_Logistics;

import java.util.List;

public class CheckLogisticsAda extends BaseAda<Data_Logistics> {
	private List<Data_Logistics> mDataLogistics;

	public CheckLogisticsAda(Context context, List<Data_Logistics> mDataLogistics) {
		super(context);
		this.mDataLogistics = mDataLogistics;
	}

	@Override
	public View bindItemView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_check_logistics, null);
			holder = new ViewHolder();
			holder.point_iv = (ImageView) view.findViewById(R.id.point_iv);
			holder.logistics_tips_tv = (TextView) view.findViewById(R.id.logistics_tips_tv);
			holder.logistics_time_tv = (TextView) view.findViewById(R.id.logistics_time_tv);
			holder.logistics_line = view.findViewById(R.id.logistics_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Binding runs on every call, for new and reused views alike, so text and colours left
		// over from a recycled row are overwritten.
		initDatas(position, holder);
		return view;
	}
	
	/**
	 * initDatas:(加载数据)
	 *
	 */
	private void initDatas(int position, ViewHolder viewHolder) {
		Data_Logistics data_logistic = getItem(position);
		// Both branches set the marker, both text colours and the line colour. Because of this, a
		// recycled view that once showed the first row loses its highlight when it is reused at a
		// later position.
		if (position == 0) {
			viewHolder.point_iv.setImageResource(R.drawable.received_mard);
			viewHolder.logistics_tips_tv.setTextColor(mContext.getResources().getColor(R.color.logistics_color));
			viewHolder.logistics_time_tv.setTextColor(mContext.getResources().getColor(R.color.logistics_color));
			viewHolder.logistics_line.setBackgroundColor(mContext.getResources().getColor(R.color.logistics_color));
		} else {
			viewHolder.point_iv.setImageResource(R.drawable.yidian);
			viewHolder.logistics_tips_tv.setTextColor(mContext.getResources().getColor(R.color.logistics_msg_color));
			viewHolder.logistics_time_tv.setTextColor(mContext.getResources().getColor(R.color.logistics_msg_color));
			viewHolder.logistics_line.setBackgroundColor(mContext.getResources().getColor(R.color.logistics_msg_color));
		}
		viewHolder.logistics_time_tv.setText(data_logistic.getTime());
		viewHolder.logistics_tips_tv.setText(data_logistic.track_info);
	}
	
	class ViewHolder {
		ImageView point_iv;
		TextView logistics_tips_tv;
		TextView logistics_time_tv;
		View logistics_line;
	}

}
