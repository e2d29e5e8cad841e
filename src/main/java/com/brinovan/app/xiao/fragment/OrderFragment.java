/*
 * Loads paged order lists through HttpRestClient.Order_List and shows them in two swipeable
 * pull-to-refresh lists. onActivityCreated runs initView, which creates mHandler and both pages,
 * and then initData, which fetches page 0 of the all-orders list if it is empty. Every fetch goes
 * through Http_Order, whose callbacks merge the JSON rows into the list they were given and post
 * message 274, and the handler then refreshes that tab's adapter and empty view and closes the
 * pull views. Tab taps and swipes both end in onPageSelected, which sets PAGE_INDEX and Order_Type
 * and fetches a tab's first page only while its list is still empty.
 */
package com.brinovan.app.xiao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.brinovan.app.xiao.OrderSearchActivity;
import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.UI.MyViewpager;
import com.brinovan.app.xiao.adapter.OrderAdapter;
import com.brinovan.app.xiao.base.BaseFragment;
import com.brinovan.app.xiao.data.Data_Order;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order list with two pages, all orders and sent orders. Each page owns its list, adapter, page
 * counter and empty-data view. PAGE_INDEX names the current page and decides where loads,
 * refreshes and retries go; a reply is shown on the tab that asked for it.
 */
public class OrderFragment extends BaseFragment implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    /**
     * Root layout from onCreateView; initView finds every widget through it.
     */
    private View view;
    private TextView mTxt_All,
            mTxt_Sended;
    private MyViewpager mViewPager;

    private AbPullToRefreshView mPullToRefreshView_All;
    private AbPullToRefreshView mPullToRefreshView_Sended;
    private ListView mListView_All,
            mListView_Sended;

    private OrderAdapter mAdapter_All,
            mAdapter_Sended;

    /**
     * Pages in pager order, index 0 for all orders and index 1 for sent orders; PAGE_INDEX and the
     * handler's arg1 use the same numbering.
     */
    private List<View> mList_View = new ArrayList<View>();

    /**
     * Type sent with each request: ORDER_ALL for tab 0 and ORDER_OK for tab 1. onPageSelected and
     * the 546 retry match it to PAGE_INDEX, and pulls send whatever value it holds.
     */
    private String Order_Type = Data_Order.ORDER_ALL;

    /**
     * Zero-based page last requested for each tab: onFooterLoad raises it, onHeaderRefresh resets
     * it to 0, and a failed later page lowers it again.
     */
    private int PAGE_All = 0;
    private int PAGE_Sended = 0;
    /**
     * Page counts, one per tab, each set by the responses for its own tab.
     */
    private int mTotalPage_All;
    private int mTotalPage_Sended;
    private int PAGE_INDEX = 0;

    private List<Data_Order> mList_Data_All = new ArrayList<Data_Order>();
    private List<Data_Order> mList_Data_Sended = new ArrayList<Data_Order>();
    private View mOrderFragment_all_line;
    private View mOrderFragment_Sended_line;
    /**
     * While true, the next request's onStart shows the loading dialog and clears the flag, so at
     * most one dialog is shown per tab change.
     */
    private boolean isFirst = true;
    /**
     * Raw order count from the latest successful response of either tab; it is used only to
     * compute that tab's page count.
     */
    private int mTotalSize;
    /**
     * Empty-data views inside each page, shown by the 274 handler when the tab's list has no rows.
     */
    private View View_No_Data_Sended;
    private View View_No_Data_All;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    public void initData() {
        // Only an empty list triggers a fetch, so a repeated onActivityCreated with rows already
        // held does not reload them.
        if (mList_Data_All.size() == 0) {
            Http_Order(mList_Data_All, PAGE_All, Order_Type);
        }
    }

    private void initView() {
        // 274: show loaded data, 546: reload the current tab, 547: renew the token
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 274:
                        // Only the adapter and empty view of the tab that asked (arg1) are updated.
                        switch (msg.arg1) {
                            case 0:
                                if (mList_Data_All.size() == 0) {
                                    View_No_Data_All.setVisibility(View.VISIBLE);
                                } else {
                                    View_No_Data_All.setVisibility(View.GONE);
                                }
                                mAdapter_All.notifyDataSetChanged();
                                break;
                            case 1:
                                if (mList_Data_Sended.size() == 0) {
                                    View_No_Data_Sended.setVisibility(View.VISIBLE);
                                } else {
                                    View_No_Data_Sended.setVisibility(View.GONE);
                                }
                                mAdapter_Sended.notifyDataSetChanged();
                                break;
                        }
                        // All four pull views are finished whichever tab replied, so a pull still
                        // open on the other tab is closed as well.
                        mPullToRefreshView_All.onFooterLoadFinish();
                        mPullToRefreshView_Sended.onFooterLoadFinish();

                        mPullToRefreshView_All.onHeaderRefreshFinish();
                        mPullToRefreshView_Sended.onHeaderRefreshFinish();

                        break;
                    case 546:
                        // The retry goes to the tab on screen now, with its current page counter,
                        // which need not be the tab of the request that caused it.
                        switch (PAGE_INDEX) {
                            case 0:
                                Order_Type = Data_Order.ORDER_ALL;
                                Http_Order(mList_Data_All, PAGE_All, Order_Type);
                                break;
                            case 1:
                                Order_Type =Data_Order.ORDER_OK;
                                Http_Order(mList_Data_Sended, PAGE_Sended, Order_Type);
                                break;
                        }
                        break;
                    case 547:
                        // The same token renewal is also called directly from onSuccess when the
                        // server's info mentions a token.
                        get_TOKEN();
                        break;
                }
            }
        };
        mOrderFragment_all_line = view.findViewById(R.id.orderFragment_all_line);
        mOrderFragment_Sended_line = view.findViewById(R.id.orderFragment_Sended_line);
        view.findViewById(R.id.back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText("订单列表");
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.orderFragment_all).setOnClickListener(this);
        view.findViewById(R.id.orderFragment_Sended).setOnClickListener(this);
        mTxt_All = (TextView) view.findViewById(R.id.orderFragment_all);
        mTxt_Sended = (TextView) view.findViewById(R.id.orderFragment_Sended);
        // The starting state matches the pager's first page: the all-orders label is colored and
        // its underline is shown.
        mTxt_All.setTextColor(getResources().getColor(R.color.title_backgroud));
        mOrderFragment_all_line.setVisibility(View.VISIBLE);
        mOrderFragment_Sended_line.setVisibility(View.GONE);
        mList_View.clear();
        View mListView_AllHead = getActivity().getLayoutInflater().inflate(R.layout.item_margin_0, mListView_All, false);
        View mListView_SendedHead = getActivity().getLayoutInflater().inflate(R.layout.item_margin_0, mListView_Sended, false);

        // Both pages inflate the same layout; each page's widgets are found inside its own root,
        // so the shared ids stay apart.
        View All_View = getActivity().getLayoutInflater().inflate(R.layout.item_pullrefresh_listview, null);
        View Sended_View = getActivity().getLayoutInflater().inflate(R.layout.item_pullrefresh_listview, null);
        mList_View.add(All_View);
        mList_View.add(Sended_View);

        View_No_Data_All = All_View.findViewById(R.id.no_data);
        mPullToRefreshView_All = (AbPullToRefreshView) All_View.findViewById(R.id.mPullRefreshView);
        mListView_All = (ListView) All_View.findViewById(R.id.mListView);
        mListView_All.addHeaderView(mListView_AllHead);

        mListView_All.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listView_div));
        mPullToRefreshView_All.setOnHeaderRefreshListener(this);
        mPullToRefreshView_All.setOnFooterLoadListener(this);
        mPullToRefreshView_All.setPullRefreshEnable(true);

        // Each adapter gets the list field that Http_Order fills for its tab, and the handler's
        // notifyDataSetChanged makes the new rows appear.
        mAdapter_All = new OrderAdapter(getActivity(), mList_Data_All);
        mListView_All.setAdapter(mAdapter_All);

        View_No_Data_Sended = Sended_View.findViewById(R.id.no_data);
        mPullToRefreshView_Sended = (AbPullToRefreshView) Sended_View.findViewById(R.id.mPullRefreshView);
        mListView_Sended = (ListView) Sended_View.findViewById(R.id.mListView);
        mListView_Sended.addHeaderView(mListView_SendedHead);

        mListView_Sended.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listView_div));
        mPullToRefreshView_Sended.setOnHeaderRefreshListener(this);
        mPullToRefreshView_Sended.setOnFooterLoadListener(this);
        mPullToRefreshView_Sended.setPullRefreshEnable(true);

        mAdapter_Sended = new OrderAdapter(getActivity(), mList_Data_Sended);
        mListView_Sended.setAdapter(mAdapter_Sended);

        mViewPager = (MyViewpager) view.findViewById(R.id.orderFragment_viewPager);
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mList_View.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // Pages are their own keys, so identity comparison links a key to its view.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mList_View.get(position), 0);
                return mList_View.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view lets the same object be added again when the pager
                // instantiates this page later.
                container.removeView(mList_View.get(position));
            }
        };
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Both labels go black first, then the selected one is colored.
                initTable();
                switch (i) {
                    case 0:
                        PAGE_INDEX = 0;
                        Order_Type =Data_Order.ORDER_ALL;
                        // Set so that the fetch this selection may start shows the loading dialog.
                        isFirst = true;
                        mTxt_All.setTextColor(getResources().getColor(R.color.title_backgroud));
                        mOrderFragment_all_line.setVisibility(View.VISIBLE);
                        mOrderFragment_Sended_line.setVisibility(View.GONE);
                        // Only an empty list is fetched; returning to a tab that already has rows
                        // shows them as they are and leaves its page counter unchanged.
                        if (mList_Data_All.size() == 0) {
                            Http_Order(mList_Data_All, PAGE_All, Order_Type);
                        }
                        break;
                    case 1:
                        PAGE_INDEX = 1;
                        isFirst = true;
                        Order_Type = Data_Order.ORDER_OK;
                        mTxt_Sended.setTextColor(getResources().getColor(R.color.title_backgroud));
                        mOrderFragment_all_line.setVisibility(View.GONE);
                        mOrderFragment_Sended_line.setVisibility(View.VISIBLE);
                        if (mList_Data_Sended.size() == 0) {
                            Http_Order(mList_Data_Sended, PAGE_Sended, Order_Type);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Back finishes the host activity rather than switching pages.
                getActivity().finish();
                break;
            case R.id.search:
                startActivity(new Intent(getActivity(), OrderSearchActivity.class));
                break;
            case R.id.orderFragment_all:
                initTable();
                // The labels and underlines are set here and set again by onPageSelected when the
                // page actually changes; tapping the tab already shown only restyles it, and
                // isFirst stays true until the next request starts.
                isFirst = true;
                mTxt_All.setTextColor(getResources().getColor(R.color.title_backgroud));
                mOrderFragment_all_line.setVisibility(View.VISIBLE);
                mOrderFragment_Sended_line.setVisibility(View.GONE);

                mViewPager.setCurrentItem(0);
                break;
            case R.id.orderFragment_Sended:
                initTable();
                isFirst = true;
                mTxt_Sended.setTextColor(getResources().getColor(R.color.title_backgroud));
                mOrderFragment_all_line.setVisibility(View.GONE);
                mOrderFragment_Sended_line.setVisibility(View.VISIBLE);
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    private void initTable() {
        mTxt_All.setTextColor(getResources().getColor(R.color.black));
        mTxt_Sended.setTextColor(getResources().getColor(R.color.black));
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
        // The pull is routed by PAGE_INDEX, the tab on screen, and not by the view passed in.
        switch (PAGE_INDEX) {
            case 0:
                PAGE_All++;
                // Pages are zero-based. With mTotalPage_All 3, pages 0, 1 and 2 are loaded, and the
                // next pull only shows the toast. The counter is incremented even in that case.
                if (PAGE_All >= mTotalPage_All) {
                    ToastUtil.showText(getActivity(), "全部数据加载完成！");
                    mPullToRefreshView_All.onFooterLoadFinish();
                } else {
                    Http_Order(mList_Data_All, PAGE_All, Order_Type);
                }
                break;
            case 1:
                // The same check applies to the sent tab: with mTotalPage_Sended 0, the first pull
                // raises PAGE_Sended to 1 and only shows the toast.
                PAGE_Sended++;
                if (PAGE_Sended >= mTotalPage_Sended) {
                    ToastUtil.showText(getActivity(), "全部数据加载完成！");
                    mPullToRefreshView_Sended.onFooterLoadFinish();
                } else {
                    Http_Order(mList_Data_Sended, PAGE_Sended, Order_Type);
                }
                break;
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        // A refresh requests page 0, and the response clears the list before merging, so orders no
        // longer returned by the server drop out.
        switch (PAGE_INDEX) {
            case 0:
                PAGE_All = 0;
                Http_Order(mList_Data_All, PAGE_All, Order_Type);
                break;
            case 1:
                PAGE_Sended = 0;
                Http_Order(mList_Data_Sended, PAGE_Sended, Order_Type);
                break;
        }
    }

    private void Http_Order(final List<Data_Order> list, final int page, String type) {
        // The callbacks capture list and page, so a reply always updates the list it was asked
        // for, even after the user has switched tabs.
        HttpRestClient.Order_List(getActivity(), type, "", page + "", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if (isFirst) {
                    loading();
                    isFirst = false;
                }
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

                Log.e(TAG, content);
                try {
                    JSONObject obj = new JSONObject(content);
                    Log.i("lzt", obj.toString());
                    // A result of 1 means success; otherwise info decides between a token renewal
                    // and the failure path.
                    if (obj.getInt("result") == 1) {
                        // Only the requested list is emptied, when page zero was requested.
                        if (page == 0) {
                            list.clear();
                        }
                        mTotalSize = obj.getInt("count");
                        // Ten orders per page, rounded up: a count of 25 gives 3 pages, 20 gives 2
                        // and 0 gives 0. It goes to the tab whose list was requested.
                        int totalPage = (mTotalSize % 10) == 0 ? (mTotalSize / 10) : (mTotalSize / 10 + 1);
                        if (list == mList_Data_All) {
                            mTotalPage_All = totalPage;
                        } else {
                            mTotalPage_Sended = totalPage;
                        }
                        JSONArray array = obj.getJSONArray("duo_list");
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            Data_Order data = null;
                            // Rows are matched by order_sn: an order already in the list is
                            // updated in place and a new one is appended. An order that shows up
                            // again on a later page, for instance after new orders push it down,
                            // is therefore not duplicated. Each incoming row scans the whole list.
                            for (Data_Order orderData : list) {
                                if (orderData.order_sn.equals(obj.getString("order_sn"))) {
                                    data = orderData;
                                    break;
                                }
                            }
                            if (data == null) {
                                data = new Data_Order();
                                list.add(data);
                            }
                            // Fields are overwritten whether the row is new or matched. A missing
                            // key throws JSONException, which ends the loop with the rows
                            // processed so far kept and no 274 message sent.
                            data.order_sn = obj.getString("order_sn");
                            data.order_amount = obj.getString("order_amount");
                            data.time = obj.getString("time");
                            data.order_status = obj.getString("order_status");
                            data.goods_commission = obj.getString("fx_money");
                            data.name = obj.getString("name");

                            // Goods are rebuilt from the response each time, so a matched order
                            // never keeps its old goods.
                            data.goods_list.clear();
                            JSONArray goods = obj.getJSONArray("goods_list");
                            for (int j = 0; j < goods.length(); j++) {
                                // obj is reused for the nested goods; all of the order's own
                                // fields have already been read.
                                obj = goods.getJSONObject(j);
                                Data_Order.Order_Good good = new Data_Order.Order_Good();
                                good.goods_number = obj.getString("goods_number");
                                good.goods_thumb = obj.getString("goods_thumb");
                                data.goods_list.add(good);
                            }
                        }
                        // arg1 names the tab from the list that was filled, 0 for all and 1 for
                        // sent, independent of PAGE_INDEX.
                        mHandler.sendMessage(mHandler.obtainMessage(274, list == mList_Data_All ? 0 : 1, 0));
                    } else if (obj.getString("info").contains("token")) {
                        // A token error renews the token and posts no 274 message.
                        get_TOKEN();
                    } else {
                        // Any other server error goes through onFailure with a null Throwable and
                        // the server's info text as content.
                        onFailure(null, obj.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // The page that failed is asked again on the next pull, and the pulls finish.
                if (page > 0) {
                    // If page 2 of all orders fails, PAGE_All drops back to 1, so the next pull
                    // asks for page 2 again; a failed page 0 leaves the counter at 0.
                    if (list == mList_Data_All) {
                        PAGE_All--;
                    } else {
                        PAGE_Sended--;
                    }
                }
                // Posting 274 here also sets the empty view from the list as it stands and closes
                // all four pull views.
                mHandler.sendMessage(mHandler.obtainMessage(274, list == mList_Data_All ? 0 : 1, 0));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // destroyDialog runs after every request, success or failure, including requests
                // that never showed the dialog.
                destroyDialog();
            }
        });
    }
}
