/*
 * Renders a ranked list of Data_Calculation goods. Each row shows a thumbnail loaded through the
 * application's shared image loader, the goods name, and a count with a unit suffix. The first
 * three positions get a rank badge and a highlighted count, and every later row hides the badge
 * and uses plain styling. Rows are recycled through a ViewHolder tag, and the list is read on each
 * call.
 */
package com.brinovan.app.xiao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.data.Data_Calculation;

import java.util.List;

public class CalculationAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<Data_Calculation> mList;
	
	public CalculationAdapter(Context context, List<Data_Calculation> list){
		mContext = context;
		mList = list;
	}
	
	/**
	 * Only replaces the reference, so the caller has to call notifyDataSetChanged.
	 */
	public void setData(List<Data_Calculation> list){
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
			convertView = inflater.inflate(R.layout.item_calculation, null);
			holder = new ViewHolder();
			holder.position = (ImageView)convertView.findViewById(R.id.item_cal_position);
			holder.icon = (ImageView)convertView.findViewById(R.id.item_cal_icon);
			holder.title = (TextView)convertView.findViewById(R.id.item_cal_txt_title);
			holder.sale = (TextView)convertView.findViewById(R.id.item_cal_txt_sale);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Data_Calculation data = mList.get(position);
		
		BrinoVanApplication.imageLoader.displayImage(data.goods_thumb, holder.icon, BrinoVanApplication.options);
		holder.title.setText(data.goods_name);
		holder.sale.setText(data.count + " 件");
		
		// Styling depends only on the row's index, not on its data. Index 0 shows icon_1, index 1
		// shows icon_2 and index 2 shows icon_3, each with the cal_sale background and white text.
		switch(position){
		case 0: 
			holder.position.setImageResource(R.drawable.icon_1); 
			holder.position.setVisibility(View.VISIBLE); 
			holder.sale.setBackgroundResource(R.drawable.cal_sale);
			holder.sale.setTextColor(mContext.getResources().getColor(R.color.white));
			break;
		case 1: 
			holder.position.setImageResource(R.drawable.icon_2); 
			holder.position.setVisibility(View.VISIBLE); 
			holder.sale.setBackgroundResource(R.drawable.cal_sale);
			holder.sale.setTextColor(mContext.getResources().getColor(R.color.white));
			break;
		case 2: 
			holder.position.setImageResource(R.drawable.icon_3); 
			holder.position.setVisibility(View.VISIBLE); 
			holder.sale.setBackgroundResource(R.drawable.cal_sale);
			holder.sale.setTextColor(mContext.getResources().getColor(R.color.white));
			break;
		// Every branch sets visibility, background and text colour. A recycled view may come from
		// a top-three row and would otherwise keep its badge and highlight. INVISIBLE rather than
		// GONE keeps the badge's space in the layout.
		default : 
			holder.position.setVisibility(View.INVISIBLE);
			holder.sale.setBackgroundColor(Color.parseColor("#00FFFFFF"));
			holder.sale.setTextColor(mContext.getResources().getColor(R.color.txt_black_color));
			break;
		}
		return convertView;
	}
	
	private class ViewHolder{
		ImageView position,icon;
		TextView title,sale;
	}

}
