/*
 * Shows a two-page message screen, system messages and order messages, switched either by swiping
 * the pager or by tapping one of two tab labels. onCreateView stores the inflated layout in view,
 * and initView, run from onActivityCreated, builds both pages from the same pull-to-refresh list
 * layout. Each page gets its own margin header and MsgAdapter, and both pages go into mList_View
 * for an inline PagerAdapter. A tab is highlighted by calling initTable to reset both labels and
 * then coloring the chosen one. A pull on either page closes at once without loading anything, and
 * a row tap on either list opens FindDetailActivity.
 */
package com.brinovan.app.xiao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.brinovan.app.xiao.FindDetailActivity;
import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.UI.MyViewpager;
import com.brinovan.app.xiao.BrinovanActivity;
import com.brinovan.app.xiao.adapter.MsgAdapter;
import com.brinovan.app.xiao.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MsgFragment extends BaseFragment implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    /**
     * Root of the inflated layout; initView finds every widget through it, so onCreateView must
     * have set it first.
     */
    private View view;
    private MyViewpager mViewPager;

    private TextView mTxt_system,
            mTxt_order;


    private AbPullToRefreshView mPullToRefreshView_System;
    private AbPullToRefreshView mPullToRefreshView_Order;

    /**
     * The two page views in pager order, index 0 for system messages and index 1 for order
     * messages; the PagerAdapter takes its count and its pages from this list.
     */
    private List<View> mList_View = new ArrayList<View>();
    private ListView mListView_System,
            mListView_Order;

    private MsgAdapter mAdapter_System,
            mAdapter_Order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_msg, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView reads view, which onCreateView has set by this point, and needs getActivity()
        // for the inflaters and adapters.
        initView();
    }

    private void initView() {
        view.findViewById(R.id.back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText("我的消息");

        view.findViewById(R.id.msgFragmeng_system).setOnClickListener(this);
        view.findViewById(R.id.msgFragmeng_order).setOnClickListener(this);
        mTxt_system = (TextView) view.findViewById(R.id.msgFragmeng_system);
        mTxt_order = (TextView) view.findViewById(R.id.msgFragmeng_order);
        // The system tab starts highlighted to match the pager's default first page.
        mTxt_system.setTextColor(getResources().getColor(R.color.white));
        mTxt_system.setBackgroundResource(R.color.title_backgroud);

        // Cleared so that a repeated initView, when the view is created again, does not add a
        // second pair of pages.
        mList_View.clear();

        // Both pages inflate the same layout; each page's widgets are looked up inside its own
        // root, so the shared ids don't clash.
        View System_View = getActivity().getLayoutInflater().inflate(R.layout.item_pullrefresh_listview, null);
        View Order_View = getActivity().getLayoutInflater().inflate(R.layout.item_pullrefresh_listview, null);

        View head = getActivity().getLayoutInflater().inflate(R.layout.item_margin, null);

        mList_View.add(System_View);
        mList_View.add(Order_View);

        mPullToRefreshView_System = (AbPullToRefreshView) System_View.findViewById(R.id.mPullRefreshView);
        mListView_System = (ListView) System_View.findViewById(R.id.mListView);
        // The header is added before setAdapter, because older platform versions of ListView
        // reject addHeaderView once an adapter is set.
        mListView_System.addHeaderView(head);
        mPullToRefreshView_System.setOnHeaderRefreshListener(this);
        mPullToRefreshView_System.setOnFooterLoadListener(this);
        mPullToRefreshView_System.setPullRefreshEnable(true);
        mAdapter_System = new MsgAdapter(getActivity(), null);
        mListView_System.setAdapter(mAdapter_System);
        mListView_System.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position is ignored: every row opens the same detail screen and
                // passes no extras.
                startActivity(new Intent(getActivity(), FindDetailActivity.class));
            }
        });

        mPullToRefreshView_Order = (AbPullToRefreshView) Order_View.findViewById(R.id.mPullRefreshView);
        mListView_Order = (ListView) Order_View.findViewById(R.id.mListView);
        // A header view belongs to one list, so this list gets its own.
        mListView_Order.addHeaderView(getActivity().getLayoutInflater().inflate(R.layout.item_margin, null));
        mPullToRefreshView_Order.setOnHeaderRefreshListener(this);
        mPullToRefreshView_Order.setOnFooterLoadListener(this);
        mPullToRefreshView_Order.setPullRefreshEnable(true);
        mAdapter_Order = new MsgAdapter(getActivity(), null);
        // Only this adapter is switched to order messages; the system adapter keeps its default.
        mAdapter_Order.setOrderMsg(true);
        mListView_Order.setAdapter(mAdapter_Order);
        mListView_Order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                startActivity(new Intent(getActivity(), FindDetailActivity.class));
            }
        });

        mViewPager = (MyViewpager) view.findViewById(R.id.msgFragment_viewPager);
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mList_View.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                // instantiateItem returns the page view itself as the key, so an identity check
                // matches a key to its page.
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
                // Both labels are reset first and then only the selected page's label is
                // highlighted, which keeps the labels in step after a swipe.
                initTable();
                switch (i) {
                    case 0:
                        mTxt_system.setTextColor(getResources().getColor(R.color.white));
                        mTxt_system.setBackgroundResource(R.color.title_backgroud);
                        break;
                    case 1:
                        mTxt_order.setTextColor(getResources().getColor(R.color.white));
                        mTxt_order.setBackgroundResource(R.color.title_backgroud);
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
                ((BrinovanActivity) getActivity()).tend_2_First();
                break;
            case R.id.msgFragmeng_system:
                initTable();
                mTxt_system.setTextColor(getResources().getColor(R.color.white));
                mTxt_system.setBackgroundResource(R.color.title_backgroud);

                // When the page actually changes, setCurrentItem also calls onPageSelected, which
                // repeats the same highlighting; tapping the current tab only recolors it.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.msgFragmeng_order:
                initTable();
                mTxt_order.setTextColor(getResources().getColor(R.color.white));
                mTxt_order.setBackgroundResource(R.color.title_backgroud);
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    private void initTable() {
        mTxt_system.setTextColor(getResources().getColor(R.color.txt_black_color));
        mTxt_system.setBackgroundResource(R.color.Table_white);

        mTxt_order.setTextColor(getResources().getColor(R.color.txt_black_color));
        mTxt_order.setBackgroundResource(R.color.Table_white);
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
        // Nothing is loaded: both pull views are closed at once, whichever one fired.
        mPullToRefreshView_System.onFooterLoadFinish();
        mPullToRefreshView_Order.onFooterLoadFinish();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        // A header refresh is also closed immediately on both pages, with no reload.
        mPullToRefreshView_System.onHeaderRefreshFinish();
        mPullToRefreshView_Order.onHeaderRefreshFinish();
    }
}
