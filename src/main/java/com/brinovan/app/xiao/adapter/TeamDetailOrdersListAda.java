/*
 * Binds team members' orders to rows of item_order_lists by overriding BaseAda's bindItemView. A
 * row's child views are looked up once and stored as its tag in a ViewHolder, and initData then
 * fills them from getItem(position). Amount and commission show "0" when empty, and the bonus line
 * appears only when a bonus is present. The integer order status picks one of seven labels, the
 * same wording OrderAdapter uses.
 */
package com.brinovan.app.xiao.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.data.Data_order_team_mems;

import java.util.List;

public class TeamDetailOrdersListAda extends BaseAda<Data_order_team_mems> {
    private List<Data_order_team_mems> data_order_team_memses;
    class ViewHolder{
        private TextView order_number,order_statu_tv,order_mem_name,order_money_tv,yongjin_money_tv,jiangjin_money_tv;
        public TextView order_time_tv;
        private LinearLayout jiangjin_linear;
    }

    public TeamDetailOrdersListAda(Context context,List<Data_order_team_mems> data_order_team_memses) {
        super(context);
        this.data_order_team_memses=data_order_team_memses;
    }

    @Override
    public View bindItemView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled row: the holder is built and tagged once,
        // and later binds fetch it with getTag. mInflater is inherited from BaseAda.
        ViewHolder viewHolder=null;
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.item_order_lists,null);
            viewHolder.order_number=(TextView)convertView.findViewById(R.id.order_number);
            viewHolder.order_statu_tv=(TextView)convertView.findViewById(R.id.order_statu_tv);
            viewHolder.order_mem_name=(TextView)convertView.findViewById(R.id.order_mem_name);
            viewHolder.order_money_tv=(TextView)convertView.findViewById(R.id.order_money_tv);
            viewHolder.yongjin_money_tv=(TextView)convertView.findViewById(R.id.yongjin_money_tv);
            viewHolder.jiangjin_money_tv=(TextView)convertView.findViewById(R.id.jiangjin_money_tv);
            viewHolder.order_time_tv=(TextView)convertView.findViewById(R.id.order_time_tv);
            viewHolder.jiangjin_linear=(LinearLayout)convertView.findViewById(R.id.jiangjin_linear);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        initData(position, viewHolder);
        return convertView;
    }

    /**
     * Takes the item through BaseAda's getItem, so the row shows whatever list BaseAda serves for
     * this position.
     */
    private void initData(int position, ViewHolder viewHolder) {
        Data_order_team_mems data_order_team_mems=getItem(position);
        viewHolder.order_number.setText(data_order_team_mems.getOrder_sn());
        viewHolder.order_mem_name.setText(data_order_team_mems.getName());
        // TextUtils.isEmpty is true for both null and "", so either one displays "0". For example,
        // an amount of null shows 0, while "128.00" is shown as given, with no formatting.
        if(!TextUtils.isEmpty(data_order_team_mems.getOrder_amount())){
            viewHolder.order_money_tv.setText(data_order_team_mems.getOrder_amount());
        }else{
            viewHolder.order_money_tv.setText("0");
        }
        if(!TextUtils.isEmpty(data_order_team_mems.getFx_money())){
            viewHolder.yongjin_money_tv.setText(data_order_team_mems.getFx_money());
        }else{
            viewHolder.yongjin_money_tv.setText("0");
        }
        // Both branches set visibility and text, so a recycled row that showed a bonus is hidden
        // again when this item has none; the "0" written into the hidden view is never visible.
        if(!TextUtils.isEmpty(data_order_team_mems.getBonus())){
            viewHolder.jiangjin_linear.setVisibility(View.VISIBLE);
            viewHolder.jiangjin_money_tv.setText(data_order_team_mems.getBonus());
        }else{
            viewHolder.jiangjin_linear.setVisibility(View.GONE);
            viewHolder.jiangjin_money_tv.setText("0");
        }
        viewHolder.order_time_tv.setText(data_order_team_mems.getAdd_time());
        // The status is already an int here, so there is no parsing step. Values outside 0 to 6
        // match no case and leave the label from the row's previous use.
        int state = data_order_team_mems.getOrder_status();
        switch (state) {

            case 0:
                viewHolder.order_statu_tv.setText("待支付");
                break;

            case 1:
                viewHolder.order_statu_tv.setText("备货中");
                break;

            case 2:
                viewHolder.order_statu_tv.setText("已发货");
                break;

            case 3:
                viewHolder.order_statu_tv.setText("已确认");
                break;

            case 4:
                viewHolder.order_statu_tv.setText("已取消");
                break;

            case 5:
                viewHolder.order_statu_tv.setText("已关闭");
                break;

            case 6:
                viewHolder.order_statu_tv.setText("已完成");
                break;

        }
    }

}
