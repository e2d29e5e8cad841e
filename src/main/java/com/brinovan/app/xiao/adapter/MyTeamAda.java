/*
 * Shows team members, one Data_Team per row, with avatar, name, phone, count, commission and a
 * role icon. It builds on BaseAda and uses that class's inflater and getItem. bindItemView
 * inflates or reuses the row, then initData fills it from the item at that position.
 */
package com.brinovan.app.xiao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.data.Data_Team;

import java.util.List;

public class MyTeamAda extends BaseAda<Data_Team> {
	private List<Data_Team> data_teams;
	
	/**
	 * default_icon stands in while an avatar loads, when its URL is empty and when loading fails.
	 * Images are cached in memory and on disk and decoded as RGB_565, which takes two bytes per
	 * pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_icon)
			.showImageForEmptyUri(R.drawable.default_icon)
			.showImageOnFail(R.drawable.default_icon).cacheInMemory()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc().cacheInMemory()
			.build();

	public MyTeamAda(Context context, List<Data_Team> data_teams) {
		super(context);
		this.data_teams = data_teams;
	}

	/**
	 * The ViewHolder is built only for a newly inflated row; a reused row carries it in its tag.
	 */
	public View bindItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_team_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.team_image = (ImageView) convertView
					.findViewById(R.id.team_image);
			viewHolder.team_name = (TextView) convertView
					.findViewById(R.id.team_name);
			viewHolder.team_juese = (ImageView) convertView
					.findViewById(R.id.team_juese);
			viewHolder.team_phone_num = (TextView) convertView
					.findViewById(R.id.team_phone_num);
			viewHolder.team_num = (TextView) convertView
					.findViewById(R.id.team_num);
			viewHolder.team_yongjin = (TextView) convertView
					.findViewById(R.id.team_yongjin);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initData(position, viewHolder);
		return convertView;
	}
	
	private void initData(int position, ViewHolder viewHolder){
		Data_Team data_team = getItem(position);
		viewHolder.team_name.setText(data_team.getName());
		viewHolder.team_num.setText(data_team.getCount());
		viewHolder.team_phone_num.setText(data_team.getMobile_phone());
		viewHolder.team_yongjin.setText(data_team.getFx_money());
		// The role icon is hidden first so that a recycled row does not keep it. Only shop_status
		// 1 shows it, with zhanggui_icon, and 2 or any other value leaves it hidden.
		viewHolder.team_juese.setVisibility(View.GONE);
		if(data_team.getShop_status() == 1){
			viewHolder.team_juese.setVisibility(View.VISIBLE);
			viewHolder.team_juese.setImageResource(R.drawable.zhanggui_icon);
		}else if(data_team.getShop_status() == 2){
			viewHolder.team_juese.setVisibility(View.GONE);
		}
		// TextUtils.isEmpty treats null and empty alike, so either one sets default_icon directly
		// without calling the loader.
		if(TextUtils.isEmpty(data_team.getPicurl())){
			viewHolder.team_image.setImageResource(R.drawable.default_icon);
		}else{
			BrinoVanApplication.imageLoader.displayImage(data_team.getPicurl(), viewHolder.team_image, options);
		}
	}

	class ViewHolder {
		ImageView team_image;
		TextView team_name;
		ImageView team_juese;
		TextView team_phone_num;
		TextView team_num;
		TextView team_yongjin;
	}
}
