/*
 * Feeds a list view with one row per Data_Order. getView inflates item_order only when there is no
 * recycled row, keeps that row's child views in a ViewHolder stored as its tag, and fills in order
 * number, amount, commission, time and name. The order_status string is parsed to an int that
 * picks the state icon and label. States 2, 3 and 6 also show a logistics link that starts
 * CheckLogisticsAct with the order's order_sn as an extra. setData only swaps the list reference,
 * so the caller must call notifyDataSetChanged before the shown rows change.
 */
package com.brinovan.app.xiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovan.app.xiao.CheckLogisticsAct;
import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.data.Data_Order;

import java.util.List;

/**
 * 订单适配器
 */
public class OrderAdapter extends BaseAdapter {

    private Context mContext;
    private List<Data_Order> mList;

    public OrderAdapter(Context c, List<Data_Order> list) {
        this.mContext = c;
        this.mList = list;
    }

    public void setData(List<Data_Order> d) {
        mList = d;
    }

    @Override
    public int getCount() {
        // Reads the current list on every call, so an empty list yields no rows and a null list
        // makes this throw NullPointerException.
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
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the holder is built once and
        // attached as the tag. Later binds of the same view fetch it with getTag and skip every
        // findViewById lookup.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.item_order, null);
            viewHolder = new ViewHolder();
            viewHolder.order = (TextView) convertView.findViewById(R.id.item_order_no);
            viewHolder.state = (TextView) convertView.findViewById(R.id.item_order_state_txt);
            viewHolder.s_img = (ImageView) convertView.findViewById(R.id.item_order_state_icon);
            viewHolder.time = (TextView) convertView.findViewById(R.id.item_order_time);
            viewHolder.comm = (TextView) convertView.findViewById(R.id.item_order_comm);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.item_order_amount);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_order_name);
            viewHolder.ckwlTv = (TextView) convertView.findViewById(R.id.ckwl_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Data_Order order = mList.get(position);
        viewHolder.order.setText("订单号: " + order.order_sn);
        viewHolder.amount.setText("金额: " + order.order_amount + "元");
        viewHolder.comm.setText("佣金: ￥" + order.goods_commission + "元");
        viewHolder.time.setText("下单时间: " + order.time);
        viewHolder.name.setText(order.name);
        // A new listener is set on every bind so that the captured order matches this position;
        // otherwise a recycled row would open the logistics page of the order it showed before.
        viewHolder.ckwlTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CheckLogisticsAct.class);
                intent.putExtra("order_sn", order.order_sn);
                mContext.startActivity(intent);
            }
        });
        // parseInt throws NumberFormatException for a null or non-numeric order_status, for
        // example "2" gives 2 but "" fails, and getView does not catch it.
        int state = Integer.parseInt(order.order_status);
        // Hiding the link first clears any visibility left over from a recycled row, and only
        // cases 2, 3 and 6 turn it back on. A status outside 0 to 6 matches no case, so the row
        // keeps the icon and label it had before.
        viewHolder.ckwlTv.setVisibility(View.GONE);
        switch (state) {

            case 0:
                viewHolder.s_img.setImageResource(R.drawable.icon_order_unpay);
                viewHolder.state.setText("待支付");
                break;

            case 1:
                viewHolder.s_img.setImageResource(R.drawable.icon_order_payed);
                viewHolder.state.setText("备货中");
                break;

            case 2:
                viewHolder.s_img.setImageResource(R.drawable.icon_order_send);
                viewHolder.state.setText("已发货");
                viewHolder.ckwlTv.setVisibility(View.VISIBLE);
                break;

            case 3:
                viewHolder.s_img.setImageResource(R.drawable.icon_order_done);
                viewHolder.state.setText("已确认");
                viewHolder.ckwlTv.setVisibility(View.VISIBLE);
                break;

            case 4:
                viewHolder.s_img.setImageResource(R.drawable.icon_order_cancel);
                viewHolder.state.setText("已取消");
                break;

            case 5:
                viewHolder.s_img.setImageResource(R.drawable.icon_order_cancel);
                viewHolder.state.setText("已关闭");
                break;

            case 6:
                viewHolder.s_img.setImageResource(R.drawable.icon_order_done);
                viewHolder.state.setText("已完成");
                viewHolder.ckwlTv.setVisibility(View.VISIBLE);
                break;

        }

        return convertView;
    }

    /**
     * Caches one row's child views so that each bind costs only setter calls; ckwlTv is the
     * logistics link whose visibility depends on the state.
     */
    private class ViewHolder {

        TextView order, state, time, comm, amount, name, ckwlTv;
        ImageView s_img;

    }

}
