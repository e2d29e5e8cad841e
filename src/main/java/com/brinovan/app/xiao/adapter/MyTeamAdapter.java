/*
 * Lists offline team members from Data_OffLine, one row each, with name, phone, and a summary of
 * team size and commission that depends on whether the member has opened a shop. Rows are reused
 * through a ViewHolder kept in each row's tag.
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
import com.brinovan.app.xiao.data.Data_OffLine;
import com.brinovan.app.xiao.utils.StringUtil;

import java.util.List;

public class MyTeamAdapter extends BaseAdapter {

	private List<Data_OffLine> mList;
	private Context mContext;

	public MyTeamAdapter(Context mContext, List<Data_OffLine> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	/**
	 * Replaces the list without notifying, so call notifyDataSetChanged afterwards for the rows to
	 * redraw.
	 */
	public void setData(List<Data_OffLine> mList) {
		this.mList = mList;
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
	public View getView(int position, View conView, ViewGroup parent) {
		LayoutInflater layoutinflater = LayoutInflater.from(mContext);
		ViewHolder holder = null;
		if (conView == null) {
			conView = layoutinflater.inflate(R.layout.item_my_team, null);

			holder = new ViewHolder();
			holder.icon = (ImageView) conView.findViewById(R.id.item_team_icon);
			holder.people = (TextView) conView
					.findViewById(R.id.item_team_txt_people);
			holder.mobile = (TextView) conView
					.findViewById(R.id.item_team_txt_mobile);
			holder.extension = (TextView) conView
					.findViewById(R.id.item_team_txt_extension);
			holder.comm = (TextView) conView.findViewById(R.id.item_team_txt_comm);

			conView.setTag(holder);
		} else {
			holder = (ViewHolder) conView.getTag();
		}

		Data_OffLine o = mList.get(position);
		// A missing name or phone shows 暂无 instead; StringUtil.isEmpty decides what counts as
		// missing.
		if (!StringUtil.isEmpty(o.name)) {
			holder.people.setText(o.name);
		} else {
			holder.people.setText("暂无");
		}

		if (!StringUtil.isEmpty(o.mobile_phone)) {
			holder.mobile.setText(o.mobile_phone);
		} else {
			holder.mobile.setText("暂无");
		}

		// Only shop_status 1 shows real figures: counts 3 and commsion 12.5 give 目前团队发展3人 and
		// 已贡献佣金12.5元. Any other status shows 尚未开店 and a fixed zero commission, whatever the fields
		// hold.
		if (o.shop_status == 1) {
			holder.extension.setText("目前团队发展" + o.counts + "人");
			holder.comm.setText("已贡献佣金" + o.commsion + "元");
		} else {
			holder.extension.setText("尚未开店");
			holder.comm.setText("已贡献佣金0元");
		}

		return conView;
	}

	private class ViewHolder {
		ImageView icon;

		TextView people, mobile, extension, comm;
	}
}
