/*
 * Binds a list of Data_Bank records to rows of the item_bank layout, showing an icon from the
 * app's assets, the bank name and a card number in each row. The list passed in or given to
 * setData is read directly on every getCount and getView call. Recycled rows keep their child
 * views in a ViewHolder stored as the view's tag.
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
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.data.Data_Bank;

import java.util.List;

public class BankAdapter extends BaseAdapter{

	private Context mContext;
	private List<Data_Bank> mList;

	public BankAdapter(Context context, List<Data_Bank> list){
		mContext = context;
		mList = list;
	}
	
	/**
	 * Only replaces the list reference and calls nothing else, so the caller has to call
	 * notifyDataSetChanged to make the view redraw.
	 */
	public void setData(List<Data_Bank> list){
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
			convertView = inflater.inflate(R.layout.item_bank, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)convertView.findViewById(R.id.item_bank_icon);
			holder.bankName = (TextView)convertView.findViewById(R.id.item_bank_txt_bankName);
			holder.bankCode = (TextView)convertView.findViewById(R.id.item_bank_txt_bankCode);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Data_Bank data = mList.get(position);
		// The icon name comes from this row's bank name.
		holder.icon.setImageBitmap(AppData.getImageFromAssetsFile(mContext,"bank_img/" + AppData.getBANK_PNG(data.bankName) + ".png"));
		holder.bankName.setText(data.bankName);
		
	    // The card number is shown after a fixed label that reads "card number:".
	    holder.bankCode.setText("卡号：" + data.bankCard);
		return convertView;
	}
	
	private class ViewHolder{
		ImageView icon;
		TextView bankName,bankCode;
	}

}
