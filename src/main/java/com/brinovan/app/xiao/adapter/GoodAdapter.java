/*
 * Backs a product list in which each row shows a good's name, price, commission, sales, thumbnail
 * and badges, plus a pin/unpin button and a button for sharing or restock registration. getView
 * reads each Data_Good from mList and wires the row's buttons to Good_Top or Good_Register. Those
 * methods send requests through HttpRestClient and change the same Data_Good object in place
 * before the list redraws. CHECK_VISIBLE switches every row into a selection mode that hides both
 * buttons and shows a check mark driven by each good's isCheck. mContext must be a BaseActivity,
 * because the handlers cast it to show loading dialogs and open the share sheet.
 */
package com.brinovan.app.xiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovan.app.xiao.GoodManagerActivity;
import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.data.Data_Good;
import com.brinovan.app.xiao.data.Data_Share;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodAdapter extends BaseAdapter {

    private List<Data_Good> mList;
    private Context mContext;

    public GoodAdapter(Context mContext, List<Data_Good> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    // 设置CHECK_VISIBLE
    private boolean CHECK_VISIBLE = false;

    /**
     * Clears every isCheck before toggling the mode, so entering or leaving selection mode always
     * starts with nothing selected.
     */
    public void set_CHECK_VISIBLE() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).isCheck = false;
        }
        CHECK_VISIBLE = !CHECK_VISIBLE;
        notifyDataSetChanged();
    }

    /**
     * Sets isCheck on every good to b and redraws. It does not change CHECK_VISIBLE, so the marks
     * only appear while selection mode is on.
     */
    public void set_CHECK_ALL(boolean b) {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).isCheck = b;
        }
        notifyDataSetChanged();
    }

    public boolean getCHECK_VISIBLE() {
        return CHECK_VISIBLE;
    }

    /**
     * Replaces the backing list and redraws at once, so callers need no separate notify.
     */
    public void setData(List<Data_Good> mList) {
        this.mList = mList;
        notifyDataSetChanged();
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
    public View getView(final int position, View conView, ViewGroup parent) {
        LayoutInflater layoutinflater = LayoutInflater.from(mContext);
        ViewHolder holder = null;
        // Rows are recycled. A new row is inflated and its views are looked up once into a
        // ViewHolder stored as the tag, and a recycled row gets that holder back. Every field
        // below must therefore be set on each call, or the row keeps the previous good's value.
        if (conView == null) {
            conView = layoutinflater.inflate(R.layout.item_good, null);

            holder = new ViewHolder();
            holder.check = (ImageView) conView
                    .findViewById(R.id.item_good_check);
            holder.icon = (ImageView) conView.findViewById(R.id.item_good_icon);
            holder.re = (ImageView) conView.findViewById(R.id.item_good_re);
            holder.jian = (ImageView) conView.findViewById(R.id.item_good_jian);
            holder.title = (TextView) conView
                    .findViewById(R.id.item_good_txt_title);
            holder.price = (TextView) conView
                    .findViewById(R.id.item_good_txt_price);
            holder.sell = (TextView) conView.findViewById(R.id.item_good_txt_sell);
            holder.comm = (TextView) conView.findViewById(R.id.item_good_txt_comm);
            holder.share = conView.findViewById(R.id.item_good_share);
            holder.JIAN = conView.findViewById(R.id.item_good_JIAN);
            holder.s_img = (ImageView) conView
                    .findViewById(R.id.item_good_img_share);
            holder.s_txt = (TextView) conView
                    .findViewById(R.id.item_good_txt_share);
            holder.j_txt = (TextView) conView
                    .findViewById(R.id.item_good_JIAN_txt);

            conView.setTag(holder);
        } else {
            holder = (ViewHolder) conView.getTag();
        }

        final Data_Good good = mList.get(position);
        holder.title.setText(good.goods_name);
        // With shop_price 99 the price reads 售价: ￥99. The commission and sales lines are built the
        // same way from their fields.
        holder.price.setText("售价: ￥" + good.shop_price);
        holder.comm.setText("￥" + good.commission);
        holder.sell.setText("销量: " + good.goods_sale + "件");
        // The thumbnail goes through the application-wide image loader with its shared display
        // options.
        BrinoVanApplication.imageLoader.displayImage(good.goods_thumb,
                holder.icon, BrinoVanApplication.options);

        // Any is_best value other than the string 0, including an empty one, shows the badge;
        // is_hot below works the same way.
        if (good.is_best.equals("0")) {
            holder.jian.setVisibility(View.GONE);
        } else {
            holder.jian.setVisibility(View.VISIBLE);
        }

        if (good.is_hot.equals("0")) {
            holder.re.setVisibility(View.GONE);
        } else {
            holder.re.setVisibility(View.VISIBLE);
        }

        // The pin button is always made visible here, and the selection-mode block at the end may
        // hide it again.
        if (good.is_top == Data_Good.TOP_NO) {
            holder.JIAN.setVisibility(View.VISIBLE);
            holder.JIAN
                    .setBackgroundResource(R.drawable.item_good_share_pink);
            holder.j_txt.setTextColor(mContext.getResources().getColor(
                    R.color.txt_pink_color));

            holder.j_txt.setText("置顶");
            holder.JIAN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The local flag is flipped before the request goes out, so any later redraw
                    // shows the new state; Good_Top flips it back if the server refuses.
                    good.is_top = Data_Good.TOP_YES;
                    Good_Top(Data_Good.ACT_TYPE_UP, good.goods_id, good);
                }
            });

        } else {
            holder.JIAN.setVisibility(View.VISIBLE);
            holder.JIAN
                    .setBackgroundResource(R.drawable.item_good_share_gray);
            holder.j_txt.setTextColor(mContext.getResources().getColor(
                    R.color.txt_gray_color));

            holder.j_txt.setText("取消置顶");
            holder.JIAN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unpinning mirrors pinning: the flag is set to TOP_NO before ACT_TYPE_DEL is
                    // sent.
                    good.is_top = Data_Good.TOP_NO;
                    Good_Top(Data_Good.ACT_TYPE_DEL, good.goods_id, good);
                }
            });

        }

        // The registration state chooses what the second button does: 0 shares, 1 registers for
        // restock, 2 means already registered. Any other value leaves the button's background,
        // text and listener as the recycled row last set them.
        switch (good.goods_is_register) {
            case 0:// 允许分享
                holder.share
                        .setBackgroundResource(R.drawable.item_good_share_pink);
                holder.s_img.setVisibility(View.VISIBLE);
                holder.s_txt.setTextColor(mContext.getResources().getColor(
                        R.color.txt_pink_color));

                holder.s_txt.setText("分享");
                holder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share payload takes the image, title and link from the good, adds a
                        // fixed promotional text and is handed to the hosting BaseActivity.
                        Data_Share share = new Data_Share();
                        share.img = good.goods_thumb;
                        share.text = "100%正品保证，海关监管、保税区直邮";
                        share.title = good.goods_name;
                        share.url = good.share_url;
                        ((BaseActivity) mContext).share(share);
                    }
                });
                break;
            case 1:// 登记缺货
                // The share icon is hidden, and a tap calls Good_Register, which moves the state
                // to 2 on success.
                holder.s_img.setVisibility(View.GONE);
                holder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Good_Register(good.goods_id, good);
                    }
                });
                holder.share
                        .setBackgroundResource(R.drawable.item_good_share_pink);
                holder.s_txt.setTextColor(mContext.getResources().getColor(
                        R.color.txt_pink_color));

                holder.s_txt.setText("缺货登记");
                break;
            case 2:// 已登记
                holder.s_img.setVisibility(View.GONE);
                // The empty listener replaces whatever listener a recycled row carried, so tapping
                // a registered good does nothing.
                holder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                holder.share
                        .setBackgroundResource(R.drawable.item_good_share_gray);
                holder.s_txt.setTextColor(mContext.getResources().getColor(
                        R.color.txt_gray_color));

                holder.s_txt.setText("已登记");
                break;
        }

        // This block runs last because the branches above set the buttons visible. In selection
        // mode it overrides them, hiding both buttons and showing the check mark.
        if (CHECK_VISIBLE) {
            holder.check.setVisibility(View.VISIBLE);
            holder.check.setImageResource(R.drawable.icon_uncheck);
            holder.share.setVisibility(View.GONE);
            holder.JIAN.setVisibility(View.GONE);
            holder.j_txt.setVisibility(View.GONE);
            if (good.isCheck) {
                holder.check.setImageResource(R.drawable.icon_checked);
            } else {
                holder.check.setImageResource(R.drawable.icon_uncheck);
            }
        } else {
            holder.check.setVisibility(View.GONE);
            holder.share.setVisibility(View.VISIBLE);
            holder.j_txt.setVisibility(View.VISIBLE);
            holder.JIAN.setVisibility(View.VISIBLE);
        }

        return conView;
    }

    private class ViewHolder {
        ImageView check, icon, re, jian, s_img;

        TextView title, price, sell, comm, s_txt, j_txt;

        View share, JIAN;
    }

    /**
     * Asks the server to register the good for restock, with a loading dialog shown from onStart
     * to onFinish. Only a result of 1 changes anything: goods_is_register becomes 2 and the list
     * redraws. Any other result, an unparsable body or a failed request leaves the row as it was.
     */
    private void Good_Register(String goods_id, final Data_Good good) {
        HttpRestClient.Goods_Register(mContext, goods_id,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ((BaseActivity) mContext).loading();
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject obj = new JSONObject(content);
                            if (obj.getString("result").equals("1")) {
                                good.goods_is_register = 2;
                                notifyDataSetChanged();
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
                        ((BaseActivity) mContext).destroyDialog();
                    }
                });
    }

    /**
     * Pins or unpins a good. The type value is the Data_Good.ACT_TYPE_UP or ACT_TYPE_DEL passed
     * from getView. A refusal or a failure puts back the is_top the tap flipped.
     */
    private void Good_Top(final String type, String goods_id, final Data_Good good) {
        HttpRestClient.Goods_Top(mContext, type, goods_id,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ((BaseActivity) mContext).loading();
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // The goods manager drops its lists when the user leaves it.
                        if (((BaseActivity) mContext).isFinishing()) return;
                        try {
                            JSONObject obj = new JSONObject(content);
                            if (obj.getString("result").equals("1")) {
                                // On success the goods manager reloads its data, while any other
                                // host only redraws this list with the flag already flipped.
                                if (mContext instanceof GoodManagerActivity) {
                                    ((GoodManagerActivity) mContext).Update_Data();
                                } else {
                                    notifyDataSetChanged();
                                }

                            } else if (obj.getString("result").equals("0")) {
                                // For example, tapping pin set is_top to TOP_YES and sent
                                // ACT_TYPE_UP. A result of 0 maps ACT_TYPE_UP back to TOP_NO and
                                // shows the server's info text. Results other than 1 or 0 leave
                                // the flipped flag in place.
                                good.is_top = Data_Good.ACT_TYPE_UP.equals(type) ? Data_Good.TOP_NO : Data_Good.TOP_YES;
                                ToastUtil.showText(mContext, obj.getString("info"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // A failure restores the flag with the same mapping but does not redraw,
                        // so the row shows the restored state only at its next redraw.
                        good.is_top = Data_Good.ACT_TYPE_UP.equals(type) ? Data_Good.TOP_NO : Data_Good.TOP_YES;
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ((BaseActivity) mContext).destroyDialog();
                    }
                });
    }

}
