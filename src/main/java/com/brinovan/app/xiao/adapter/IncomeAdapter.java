/*
 * Shows account records, one row per Data_AccountDetail in mList, with the type name, amount, a
 * reference number and the creation time. getView reuses rows through a ViewHolder kept in each
 * row's tag.
 */
package com.brinovan.app.xiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.data.Data_AccountDetail;

import java.util.List;

public class IncomeAdapter extends BaseAdapter {

	private List<Data_AccountDetail> mList;
	private Context mContext;

	public IncomeAdapter(Context mContext, List<Data_AccountDetail> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	/**
	 * Replaces the list without notifying, so call notifyDataSetChanged afterwards for the rows to
	 * redraw.
	 */
	public void setData(List<Data_AccountDetail> mList) {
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
			conView = layoutinflater.inflate(R.layout.item_income, null);

			holder = new ViewHolder();
			holder.title = (TextView) conView
					.findViewById(R.id.item_income_title);
			holder.amount = (TextView) conView
					.findViewById(R.id.item_income_amount);
			holder.info = (TextView) conView.findViewById(R.id.item_income_info);
			holder.time = (TextView) conView.findViewById(R.id.item_income_time);
			
			conView.setTag(holder);
		} else {
			holder = (ViewHolder) conView.getTag();
		}
		
		Data_AccountDetail data = mList.get(position);
		
		holder.title.setText(data.btypeName);
		holder.amount.setText(data.money);
		// btype picks the label shown before sn. TYPE_OUT labels it a bank card number, while
		// TYPE_IN and every other type label it an order number. With TYPE_OUT and sn 1234, the
		// line reads 银行卡号 : 1234.
		if(data.btype.equals(Data_AccountDetail.TYPE_IN)){
			holder.info.setText("订单号 : "+data.sn);
		}else if(data.btype.equals(Data_AccountDetail.TYPE_OUT)){
			holder.info.setText("银行卡号 : "+data.sn);
		}else{
			holder.info.setText("订单号 : "+data.sn);
		}
		holder.time.setText(data.create_time);

		return conView;
	}

	private class ViewHolder {
		TextView title,amount,info,time;
	}
}
