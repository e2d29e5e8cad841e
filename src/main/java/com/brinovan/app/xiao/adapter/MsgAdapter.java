/*
 * Draws a message list from the item_msg layout, reusing rows through a ViewHolder in the row tag.
 * Each row's title depends on orderMsg, and its state view is shown on odd rows only.
 */
package com.brinovan.app.xiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovan.app.xiao.R;

import java.util.List;

public class MsgAdapter extends BaseAdapter {

	private List<String> mList;
	private Context mContext;

	public MsgAdapter(Context mContext, List<String> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	/**
	 * Replaces the list without notifying; getView does not read mList.
	 */
	public void setData(List<String> mList) {
		this.mList = mList;
	}

	private boolean orderMsg;

	/**
	 * orderMsg picks the title shown on every row. Call notifyDataSetChanged afterwards so visible rows
	 * change.
	 */
	public void setOrderMsg(boolean orderMsg) {
		this.orderMsg = orderMsg;
	}

	@Override
	public int getCount() {
		// The row count is fixed at five, whatever mList holds.
		return 5;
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
			conView = layoutinflater.inflate(R.layout.item_msg, null);

			holder = new ViewHolder();
			holder.state = conView.findViewById(R.id.item_msg_state);
			holder.title = (TextView) conView
					.findViewById(R.id.item_msg_txt_title);
			holder.summary = (TextView) conView
					.findViewById(R.id.item_msg_txt_summary);
			holder.time = (TextView) conView
					.findViewById(R.id.item_msg_txt_time);
			conView.setTag(holder);
		} else {
			holder = (ViewHolder) conView.getTag();
		}

		// Even positions make the state view INVISIBLE rather than GONE, so it keeps its space and
		// the row layout does not shift. Rows 0, 2 and 4 hide it, and rows 1 and 3 show it.
		switch (position % 2) {
		case 0:
			holder.state.setVisibility(View.INVISIBLE);
			break;
		case 1:
			holder.state.setVisibility(View.VISIBLE);
			break;
		}
		
		if(orderMsg){
			holder.title.setText("订单消息");
		}else{
			holder.title.setText("香港直邮");
		}
		return conView;
	}

	private class ViewHolder {
		TextView title, time, summary;

		View state;
	}
}
