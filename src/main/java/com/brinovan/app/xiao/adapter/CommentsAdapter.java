/*
 * Shows user comments in item_comments rows with a masked user name, the comment text and its
 * time. The list from the constructor or from setData is read on every getCount and getView call.
 * Rows are recycled through a ViewHolder tag, which also holds icon and rating bar views.
 */
package com.brinovan.app.xiao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.UI.MyRatingBar;
import com.brinovan.app.xiao.data.Data_Comment;

import java.util.List;

public class CommentsAdapter extends BaseAdapter{

	private Context mContext;
	private List<Data_Comment> mList;
	
	public CommentsAdapter(Context context, List<Data_Comment> list){
		mContext = context;
		mList = list;
	}
	
	public void setData(List<Data_Comment> list){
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
			convertView = inflater.inflate(R.layout.item_comments, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.item_comm_icon);
			holder.people = (TextView)convertView.findViewById(R.id.item_comm_txt_people);
			holder.info = (TextView)convertView.findViewById(R.id.item_comm_txt_info);
			holder.time = (TextView)convertView.findViewById(R.id.item_comm_txt_time);
			holder.ratingBar = (MyRatingBar)convertView.findViewById(R.id.item_comm_ratingBar);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Data_Comment data = mList.get(position);
		
		// Masking keeps the name's first character and its last two and puts "**" in place of
		// everything between them. Names of two characters or fewer are shown unchanged.
		StringBuffer s = new StringBuffer(data.user_name);
		if(!TextUtils.isEmpty(s)){
			if(s.length() > 2)
				s = s.replace(1, s.length()-2, "**");
		}
		holder.people.setText(s);
		holder.info.setText(data.content);
		holder.time.setText(data.time);
		return convertView;
	}
	
	private class ViewHolder{
		ImageView icon;
		TextView people,info,time;
		MyRatingBar ratingBar;
	}

}
