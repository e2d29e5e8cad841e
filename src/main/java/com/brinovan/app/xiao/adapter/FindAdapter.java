/*
 * Shows articles in item_find rows, each with a cover image, title, summary, a read-count label
 * and a time. Row data comes from the base class group through getItem, so rows appear once
 * setGroup is called. Images load through the application's shared image loader, but with this
 * adapter's own display options, which are built once in the constructor.
 */
package com.brinovan.app.xiao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.data.Data_Find;

import java.util.List;

public class FindAdapter extends BaseAda<Data_Find>{

	private Context mContext;
	private List<Data_Find> mList;
	private DisplayImageOptions options;
	
	public FindAdapter(Context context,List<Data_Find> list) {
		super(context);
		// One drawable serves as the placeholder while loading, for an empty URL and when loading
		// fails. Images are cached in memory and on disc, subsampled by an integer factor, and
		// stored as RGB_565, which uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.xiaozhan_bg)
		.showImageForEmptyUri(R.drawable.xiaozhan_bg)
		.showImageOnFail(R.drawable.xiaozhan_bg)
		.cacheInMemory()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheOnDisc().build();
		mContext = context;
		mList = list;
	}
	
	public void setData(List<Data_Find> list){
		mList = list;
	}

	@Override
	public View bindItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_find, null);
			holder = new ViewHolder();
			holder.img = (ImageView)convertView.findViewById(R.id.item_find_img);
			holder.title = (TextView)convertView.findViewById(R.id.item_find_txt_title);
			holder.summary = (TextView)convertView.findViewById(R.id.item_find_txt_summary);
			holder.read = (TextView)convertView.findViewById(R.id.item_find_txt_read);
			holder.time = (TextView)convertView.findViewById(R.id.item_find_txt_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Data_Find data = getItem(position);
		holder.title.setText(data.title);
		BrinoVanApplication.imageLoader.displayImage(data.file_url, holder.img, options);
		holder.summary.setText(data.description);
		// The read-count label is followed by the record's is_open value.
		holder.read.setText("阅读量 : " + data.is_open);
		holder.time.setText(data.time);
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView title,summary,read,time;
		ImageView img;
	}

}
