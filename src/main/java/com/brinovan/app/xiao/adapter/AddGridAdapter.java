/*
 * Binds a list of Data_Good into grid cells showing name, price, commission, sales count,
 * thumbnail and best and hot badges, plus one button that takes a listed good down or puts an
 * unlisted one up. A click sends the matching HttpRestClient request. When the server answers with
 * result 1, the adapter changes that item's sale_status in place and calls notifyDataSetChanged,
 * so the cell redraws with the opposite action. The Context must be a BaseActivity, because the
 * request callbacks cast it to show and close a loading dialog and to refresh the token.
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
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.data.Data_Good;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGridAdapter extends BaseAdapter{

    /**
     * Held by reference, so sale_status changes made here show in the caller's list; it must not
     * be null, because getCount reads its size.
     */
    private List<Data_Good> mList;
    private Context mContext;

    public AddGridAdapter(Context context, List<Data_Good> list) {
        mContext = context;
        mList = list;
    }

    /**
     * Swaps the list without notifying; call notifyDataSetChanged afterwards for the grid to
     * redraw.
     */
    public void setData(List<Data_Good> list) {
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return no data, so outside click handlers must index the list
        // themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        ViewHolder holder;
        // A cell is inflated only when none is recycled; its views are found once and kept in the
        // tag, so later binds skip findViewById.
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.item_add_grid,null);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.item_good_icon);
            holder.re = (ImageView) convertView.findViewById(R.id.item_good_re);
            holder.jian = (ImageView) convertView.findViewById(R.id.item_good_jian);

            holder.title = (TextView) convertView.findViewById(R.id.item_good_txt_title);
            holder.price = (TextView) convertView.findViewById(R.id.item_good_txt_price);
            holder.sell = (TextView) convertView.findViewById(R.id.item_good_txt_sell);
            holder.comm = (TextView) convertView.findViewById(R.id.item_good_txt_comm);

            holder.share = convertView.findViewById(R.id.item_good_share);
            holder.s_img = (ImageView) convertView.findViewById(R.id.item_good_img_share);
            holder.s_txt = (TextView) convertView.findViewById(R.id.item_good_txt_share);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final Data_Good good = mList.get(position);
        holder.title.setText(good.goods_name);
        holder.price.setText("售价: ￥"+good.shop_price);
        // An empty commission shows ￥0.00; otherwise the string is shown as given, so 12.5 gives
        // ￥12.5.
        if(StringUtil.isEmpty(good.commission))
            holder.comm.setText("￥0.00");
        else
            holder.comm.setText("￥"+good.commission);
        holder.sell.setText("销量: "+good.goods_sale+"件");
        BrinoVanApplication.imageLoader.displayImage(good.goods_thumb, holder.icon, BrinoVanApplication.options);
        // Any value other than "0" shows the badge.
        if(good.is_best.equals("0")){
            holder.jian.setVisibility(View.GONE);
        }else{
            holder.jian.setVisibility(View.VISIBLE);
        }
        if(good.is_hot.equals("0")){
            holder.re.setVisibility(View.GONE);
        }else{
            holder.re.setVisibility(View.VISIBLE);
        }
        // Only these two statuses set the button. The click listener is replaced on every bind
        // because a recycled cell would otherwise act on the good it last showed. For any other
        // status, the button keeps whatever the cell last held.
        switch (good.sale_status){
            case Data_Good.STATUS_Y_U:
                holder.s_img.setImageResource(R.drawable.add_down);
                holder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Take_Down(good.goods_id,good);
                    }
                });
                holder.share.setBackgroundResource(R.drawable.item_good_share_gray);
                holder.s_txt.setTextColor(mContext.getResources().getColor(R.color.txt_gray_color));
                holder.s_txt.setText("下架");
                break;
            case Data_Good.STATUS_Y_D:
                holder.share.setBackgroundResource(R.drawable.item_good_share_pink);
                holder.s_img.setImageResource(R.drawable.add_up);
                holder.s_txt.setTextColor(mContext.getResources().getColor(R.color.txt_pink_color));
                holder.s_txt.setText("上架");
                holder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        good_Up(good.goods_id, good);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Requests listing of the good; on result 1 it marks the good STATUS_Y_U, so its cell switches
     * to the gray take-down button.
     */
    private void good_Up(String goods_id,final Data_Good good){
        HttpRestClient.Goods_Up(mContext, goods_id, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Shows the host activity's loading dialog, which onFinish closes.
                super.onStart();
                ((BaseActivity)mContext).loading();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject obj = new JSONObject(content);
                    if(obj.getInt("result")==1){
                        //上架成功
                        good.sale_status = Data_Good.STATUS_Y_U;
                        ToastUtil.showText(mContext,"已成功上架！");
                        notifyDataSetChanged();
                    }else{
                        // A failure whose info mentions token asks the activity for a new token,
                        // and any other info is shown as a toast; nothing is retried.
                        if(obj.getString("info").contains("token")){
                            ((BaseActivity)mContext).get_TOKEN();
                        }else{
                            ToastUtil.showText(mContext,obj.getString("info"));
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks result or info is only logged, and the
                    // item stays unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A transport failure does nothing more here, and the item keeps its status.
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ((BaseActivity)mContext).destroyDialog();
            }
        });
    }

    /**
     * Requests unlisting; on result 1 it marks the good STATUS_Y_D, which turns its button pink
     * with the put-up action. Replies are handled as in good_Up.
     */
    private void Take_Down(String goods_id,final Data_Good good){
        HttpRestClient.Goods_Down_P(mContext, goods_id, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                ((BaseActivity)mContext).loading();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject obj = new JSONObject(content);
                    if(obj.getInt("result")==1){
                        //下架成功
                        good.sale_status = Data_Good.STATUS_Y_D;
                        ToastUtil.showText(mContext,"已成功下架！");
                        notifyDataSetChanged();
                    }else{
                        if(obj.getString("info").contains("token")){
                            ((BaseActivity)mContext).get_TOKEN();
                        }else{
                            ToastUtil.showText(mContext,obj.getString("info"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                ((BaseActivity)mContext).destroyDialog();
            }
        });
    }

    /**
     * Per-cell view cache: re and jian are the hot and best badges, and share is the clickable
     * area holding s_img and s_txt.
     */
    private class ViewHolder{
        ImageView icon;
        ImageView re;
        ImageView jian;
        TextView title;
        TextView price;
        TextView comm;
        TextView sell;

        View share;
        ImageView s_img;
        TextView s_txt;
    }

}
