/*
 * Searches goods by the text in the search box and shows the results in three swipeable tabs, one
 * for each of the Data_Good.BY_PRICE, BY_COMM and BY_SALE sort orders. Each tab has its own list,
 * GoodAdapter, pull-to-refresh view, page counter, page total and sort-direction flag. Search
 * clicks, header clicks, pulls, page selection and take-down all funnel into initData. initData
 * sends one HTTP request, merges the reply into the list it was given, and posts message 274 so
 * mHandler can refresh that tab and end the pulls. PAGE_INDEX is the shared state that tells
 * pulls, search and take-down which tab they act on, and initView must have built the views before
 * any request completes.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.brinovan.app.xiao.UI.MyViewpager;
import com.brinovan.app.xiao.adapter.GoodAdapter;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.data.Data_Good;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance listens to all three pull views, so onHeaderRefresh and onFooterLoad ignore the
 * view they are passed and act on the tab in PAGE_INDEX.
 */
public class GoodSearchActivity extends BaseActivity implements View.OnClickListener,
        AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {
    /**
     * Sort-header icon and label for each tab; initTable resets all three, and the caller then
     * highlights the chosen one.
     */
    private ImageView mImg_Price, mImg_Comm, mImg_Sell;
    private TextView mTxt_price, mTxt_comm, mTxt_sell;
    /**
     * Sort direction per tab: true sends TYPE_UP and false sends TYPE_DOWN. A flag flips only when
     * the header of the tab already shown is clicked, so every tab's first load is descending.
     */
    private boolean FLAG_PRICE_UP = false;
    private boolean FLAG_COMM_UP = false;
    private boolean FLAG_SALE_UP = false;
    /**
     * The two toolbars. mOp is the normal bar with add and edit, and mOp_2 is the edit bar with
     * check-all, take-down and cancel. Every handler that shows one hides the other.
     */
    private View mOp, mOp_2;
    /**
     * One check-all icon is shared by all tabs, so it is redrawn from the current tab's check-all
     * flag on page change and on entering edit mode.
     */
    private ImageView mImg_CheckAll;
    private EditText mEdit_search;

    /**
     * Each list is the exact instance its GoodAdapter wraps, and initData tells tabs apart by
     * comparing list references. Only these three objects may be passed to it, never copies.
     */
    private List<Data_Good> mList_Data_Price = new ArrayList<>();
    private List<Data_Good> mList_Data_Comm = new ArrayList<>();
    private List<Data_Good> mList_Data_Sale = new ArrayList<>();
    /**
     * Each ListView has an extra margin header, so its item positions run one ahead of the list
     * indexes.
     */
    private ListView mListView_price, mListView_comm, mListView_sale;
    private AbPullToRefreshView mPullToRefreshView_price, mPullToRefreshView_comm, mPullToRefreshView_sale;
    /**
     * Current tab: 0 price, 1 commission, 2 sales, the same order as mList_View. It is only
     * assigned in onPageSelected.
     */
    private int PAGE_INDEX = 0;
    /**
     * Zero-based page last requested for each tab. Footer pulls add one; header pulls, searches
     * and sort flips reset it to 0; loadFailed takes back a failed advance.
     */
    private int PAGE_Price = 0, PAGE_Comm = 0, PAGE_Sale = 0;
    /**
     * Page total per tab, parsed from the reply's "count". onFooterLoad treats pages 0 to total-1
     * as existing: with count 3, the pull that moves the counter to 3 shows the all-loaded toast.
     */
    private int PAGE_ALL_Price = 0, PAGE_ALL_Comm = 0, PAGE_ALL_Sale = 0;
    private MyViewpager mViewPager;
    private List<View> mList_View = new ArrayList<>();
    private GoodAdapter mAdapter_price, mAdapter_comm, mAdapter_sale;
    /**
     * Sent with every goods request. initView sets it from the intent, to STATUS_SELLING or
     * STATUS_SELLED.
     */
    private String Status;
    /**
     * Good last opened in the detail screen. onActivityResult uses its goods_id to remove it from
     * the lists.
     */
    private Data_Good mOP_Good;

    /**
     * The default here is overwritten in initView. The flag also decides whether initData reads
     * goods_is_register.
     */
    private boolean FLAG_IS_SELLING = true;
    /**
     * Per-tab empty-state views. The 274 handler shows one when its list is empty after a load.
     */
    private View NO_DATA_Price, NO_DATA_Comm, NO_DATA_Sale;

    private TextView NO_DATA_Price_txt, NO_DATA_Comm_txt, NO_DATA_Sale_txt;
    private ImageView NO_DATA_Price_img, NO_DATA_Comm_img, NO_DATA_Sale_img;


    /**
     * Lifecycle entry: sets the layout, wires the back button, then builds everything else in
     * initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.activity_good_search);
        findViewById(R.id.back).setOnClickListener(this);
        initView();
    }

    /**
     * Runs once from onCreate. It reads the mode, creates the handler, builds the three tab pages
     * and wires every listener; nothing is requested here.
     */
    private void initView() {

        // A missing extra reads as false, which selects STATUS_SELLED.
        FLAG_IS_SELLING = getIntent().getBooleanExtra("FLAG_IS_SELLING", false);
        if (FLAG_IS_SELLING) {
            Status = Data_Good.STATUS_SELLING;
        } else Status = Data_Good.STATUS_SELLED;

        Log.e(TAG, Status);

        // The handler is created before any request can be sent, because initData's callbacks and
        // loadFailed post to it and its cases touch the views built below.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // show the loaded data of the tab in arg1
                    case 274:
                        // The tab in arg1, whose list was loaded (or whose load came to nothing),
                        // gets its no-data view and adapter refreshed, shown or not.
                        switch (msg.arg1) {
                            case 0:
                                if(mList_Data_Price.size()==0){
                                    NO_DATA_Price.setVisibility(View.VISIBLE);
                                }else{
                                    NO_DATA_Price.setVisibility(View.GONE);
                                }
                                mAdapter_price.notifyDataSetChanged();
                                break;
                            case 1:
                                if(mList_Data_Comm.size()==0){
                                    NO_DATA_Comm.setVisibility(View.VISIBLE);
                                }else{
                                    NO_DATA_Comm.setVisibility(View.GONE);
                                }
                                mAdapter_comm.notifyDataSetChanged();
                                break;
                            case 2:
                                if(mList_Data_Sale.size()==0){
                                    NO_DATA_Sale.setVisibility(View.VISIBLE);
                                }else{
                                    NO_DATA_Sale.setVisibility(View.GONE);
                                }
                                mAdapter_sale.notifyDataSetChanged();
                                break;
                        }
                        // Every tab's header and footer pull is ended whatever arg1 is, so a reply
                        // for one tab also stops the spinners of the others.
                        mPullToRefreshView_price.onFooterLoadFinish();
                        mPullToRefreshView_comm.onFooterLoadFinish();
                        mPullToRefreshView_sale.onFooterLoadFinish();

                        mPullToRefreshView_price.onHeaderRefreshFinish();
                        mPullToRefreshView_comm.onHeaderRefreshFinish();
                        mPullToRefreshView_sale.onHeaderRefreshFinish();
                        break;
                    // refresh the token
                    case 547:
                        get_TOKEN();
                        break;
                    // reload the current page
                    case 546:
                        // Reloads the current tab at its present page and direction. initData
                        // merges by goods_id, so rows already in the list are updated rather than
                        // duplicated.
                        switch (PAGE_INDEX) {
                            case 0:
                                if (FLAG_PRICE_UP)
                                    initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                                else
                                    initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                                break;
                            case 1:
                                if (FLAG_COMM_UP)
                                    initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                                else
                                    initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                                break;
                            case 2:
                                if (FLAG_SALE_UP)
                                    initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                                else
                                    initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                                break;
                        }
                        break;
                }
            }
        };

        // The two toolbars start in the state set by the layout; the edit, cancel and take-down
        // handlers toggle them.
        mOp = findViewById(R.id.goodManager_Op);
        mOp_2 = findViewById(R.id.goodManager_Op_2);
        findViewById(R.id.goodManager_Add).setOnClickListener(this);
        findViewById(R.id.goodManager_Edit).setOnClickListener(this);

        findViewById(R.id.goodManager_check_all).setOnClickListener(this);
        findViewById(R.id.goodManager_take_down).setOnClickListener(this);
        findViewById(R.id.goodManager_op_cancel).setOnClickListener(this);


        // Check-all icon, whose image is set in several handlers from the per-tab flags.
        mImg_CheckAll = (ImageView) findViewById(R.id.goodManager_check_all_img);

        // Read again at every request, so editing the box without searching changes what the next
        // pull asks for.
        mEdit_search = (EditText) findViewById(R.id.Search_edit);

        findViewById(R.id.search).setOnClickListener(this);
        // The img view and the search view share one search handler in onClick.
        findViewById(R.id.img).setOnClickListener(this);


        findViewById(R.id.goodManager_price).setOnClickListener(this);
        findViewById(R.id.goodManager_comm).setOnClickListener(this);
        findViewById(R.id.goodManager_sale).setOnClickListener(this);

        mTxt_price = (TextView) findViewById(R.id.goodManager_price_txt);
        mTxt_comm = (TextView) findViewById(R.id.goodManager_comm_txt);
        mTxt_sell = (TextView) findViewById(R.id.goodManager_sale_txt);

        // The price header starts highlighted because page 0 of the pager is the price tab.
        mTxt_price.setTextColor(getResources().getColor(R.color.txt_pink_color));

        mImg_Price = (ImageView) findViewById(R.id.goodManager_price_img);
        mImg_Comm = (ImageView) findViewById(R.id.goodManager_comm_img);
        mImg_Sell = (ImageView) findViewById(R.id.goodManager_sale_img);

        // Each list gets its own margin header (a view has one parent). This header is why item
        // positions are offset by one.
        View price_view = getLayoutInflater().inflate(R.layout.item_pullrefresh_listview, null);
        View comm_view = getLayoutInflater().inflate(R.layout.item_pullrefresh_listview, null);
        View sale_view = getLayoutInflater().inflate(R.layout.item_pullrefresh_listview, null);


        // The insertion order fixes the tab index: price 0, commission 1, sales 2. The pager
        // adapter, PAGE_INDEX and every getCurrentItem switch assume this order.
        mList_View.add(price_view);
        mList_View.add(comm_view);
        mList_View.add(sale_view);

        // The no-data view comes from each page's own inflated layout. The three pages share view
        // ids, so each lookup must go through its page view.
        NO_DATA_Price = price_view.findViewById(R.id.no_data);
        NO_DATA_Price_txt = (TextView) price_view.findViewById(R.id.no_data_txt);
        NO_DATA_Price_img = (ImageView) price_view.findViewById(R.id.no_data_img);
        NO_DATA_Price_img.setImageResource(R.drawable.icon_no_good);
        // The same no-goods message and icon are used on all three tabs.
        NO_DATA_Price_txt.setText("你还没有添加商品哦~");

        mPullToRefreshView_price = (AbPullToRefreshView) price_view.findViewById(R.id.mPullRefreshView);
        mListView_price = (ListView) price_view.findViewById(R.id.mListView);
        // The header is added before setAdapter, which older Android versions require for header
        // views.
        mListView_price.addHeaderView(getLayoutInflater().inflate(R.layout.item_margin, null));
        mPullToRefreshView_price.setOnHeaderRefreshListener(this);
        mPullToRefreshView_price.setOnFooterLoadListener(this);
        // Both pull directions are enabled, and all three pull views report to this activity.
        mPullToRefreshView_price.setPullRefreshEnable(true);
        // The adapter wraps mList_Data_Price itself, so clearing or filling that list plus
        // notifyDataSetChanged is how the rows change.
        mAdapter_price = new GoodAdapter(this, mList_Data_Price);
        mListView_price.setAdapter(mAdapter_price);
        mListView_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the margin header and opens nothing. A good at position n is list
                // index n-1, so the first good, at position 1, is index 0.
                if (position != 0) {
                    // The opened good is kept so a removal result from the detail screen can find
                    // it.
                    mOP_Good = mList_Data_Price.get(position - 1);
                    Intent intent = new Intent(GoodSearchActivity.this, GoodDetailActivity.class);
                    intent.putExtra("type", mOP_Good.sale_status);
                    intent.putExtra("goods_id", mOP_Good.goods_id);
                    // The result is handled in onActivityResult, which switches on resultCode
                    // only.
                    startActivityForResult(intent, AppData.Activity_Request_1);
                }
            }
        });


        // Commission tab: the same wiring as the price tab, against its own list, adapter and
        // views.
        NO_DATA_Comm = comm_view.findViewById(R.id.no_data);
        NO_DATA_Comm_txt = (TextView) comm_view.findViewById(R.id.no_data_txt);
        NO_DATA_Comm_img = (ImageView) comm_view.findViewById(R.id.no_data_img);
        NO_DATA_Comm_img.setImageResource(R.drawable.icon_no_good);
        NO_DATA_Comm_txt.setText("你还没有添加商品哦~");

        mPullToRefreshView_comm = (AbPullToRefreshView) comm_view.findViewById(R.id.mPullRefreshView);
        mListView_comm = (ListView) comm_view.findViewById(R.id.mListView);
        mListView_comm.addHeaderView(getLayoutInflater().inflate(R.layout.item_margin, null));
        mPullToRefreshView_comm.setOnHeaderRefreshListener(this);
        mPullToRefreshView_comm.setOnFooterLoadListener(this);
        mPullToRefreshView_comm.setPullRefreshEnable(true);
        mAdapter_comm = new GoodAdapter(this, mList_Data_Comm);
        mListView_comm.setAdapter(mAdapter_comm);
        mListView_comm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header offset as the price tab: position 1 maps to index 0 of the
                // commission list.
                if (position != 0) {
                    mOP_Good = mList_Data_Comm.get(position - 1);
                    Intent intent = new Intent(GoodSearchActivity.this, GoodDetailActivity.class);
                    intent.putExtra("type", mOP_Good.sale_status);
                    intent.putExtra("goods_id", mOP_Good.goods_id);
                    startActivityForResult(intent, AppData.Activity_Request_1);
                }
            }
        });


        // Sales tab: the same wiring as the other two, against its own list, adapter and views.
        NO_DATA_Sale = sale_view.findViewById(R.id.no_data);
        NO_DATA_Sale_txt = (TextView) sale_view.findViewById(R.id.no_data_txt);
        NO_DATA_Sale_img = (ImageView) sale_view.findViewById(R.id.no_data_img);
        NO_DATA_Sale_img.setImageResource(R.drawable.icon_no_good);
        NO_DATA_Sale_txt.setText("你还没有添加商品哦~");

        mPullToRefreshView_sale = (AbPullToRefreshView) sale_view.findViewById(R.id.mPullRefreshView);
        mListView_sale = (ListView) sale_view.findViewById(R.id.mListView);
        mListView_sale.addHeaderView(getLayoutInflater().inflate(R.layout.item_margin, null));
        mPullToRefreshView_sale.setOnHeaderRefreshListener(this);
        mPullToRefreshView_sale.setOnFooterLoadListener(this);
        mPullToRefreshView_sale.setPullRefreshEnable(true);

        mAdapter_sale = new GoodAdapter(this, mList_Data_Sale);
        mListView_sale.setAdapter(mAdapter_sale);
        mListView_sale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same header offset: position 1 maps to index 0 of the sales list.
                if (position != 0) {
                    mOP_Good = mList_Data_Sale.get(position - 1);
                    Intent intent = new Intent(GoodSearchActivity.this, GoodDetailActivity.class);
                    intent.putExtra("type", mOP_Good.sale_status);
                    intent.putExtra("goods_id", mOP_Good.goods_id);
                    startActivityForResult(intent, AppData.Activity_Request_1);
                }
            }
        });

        // MyViewpager is used through the standard ViewPager adapter and listener calls below.
        mViewPager = (MyViewpager) findViewById(R.id.goodManager_viewPager);

        // The page view itself is the key object, so isViewFromObject can compare by identity.
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mList_View.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The views in mList_View are built once and reused. destroyItem detaches the same
                // instance, and a later instantiateItem re-adds it with its list and scroll state
                // intact.
                container.addView(mList_View.get(position), 0);
                return mList_View.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mList_View.get(position));
            }
        };
        mViewPager.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // All three headers are reset first; the case below re-highlights only the
                // selected one.
                initTable();

                switch (position) {
                    case 0:
                        // From here on, pulls, search and take-down act on this tab.
                        PAGE_INDEX = 0;
                        mAdapter_price.notifyDataSetChanged();

                        mImg_Price.setVisibility(View.VISIBLE);
                        mTxt_price.setTextColor(getResources().getColor(R.color.txt_pink_color));
                        // Edit mode belongs to each adapter. If the new tab is in check mode, the
                        // edit bar is shown and the check-all icon is synced to this tab's flag;
                        // otherwise the normal bar is shown.
                        if (mAdapter_price.getCHECK_VISIBLE()) {
                            mOp.setVisibility(View.GONE);
                            mOp_2.setVisibility(View.VISIBLE);

                            if (FLAG_PRICE_CHECK_ALL) {
                                mImg_CheckAll.setImageResource(R.drawable.icon_checked);
                            } else {
                                mImg_CheckAll.setImageResource(R.drawable.icon_uncheck);
                            }
                        } else {
                            mOp.setVisibility(View.VISIBLE);
                            mOp_2.setVisibility(View.GONE);
                        }
                        // Lazy loading: only an empty list is requested, so a tab that already
                        // holds rows keeps them and its page counter when revisited.
                        if (mList_Data_Price.size() == 0) {
                            if (FLAG_PRICE_UP)
                                initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                            else
                                initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                        }
                        break;
                    case 1:
                        PAGE_INDEX = 1;
                        mAdapter_comm.notifyDataSetChanged();

                        mImg_Comm.setVisibility(View.VISIBLE);
                        mTxt_comm.setTextColor(getResources().getColor(R.color.txt_pink_color));
                        // Same edit-mode sync as the price tab, using the commission adapter and
                        // FLAG_COMM_CHECK_ALL.
                        if (mAdapter_comm.getCHECK_VISIBLE()) {
                            mOp.setVisibility(View.GONE);
                            mOp_2.setVisibility(View.VISIBLE);

                            if (FLAG_COMM_CHECK_ALL) {
                                mImg_CheckAll.setImageResource(R.drawable.icon_checked);
                            } else {
                                mImg_CheckAll.setImageResource(R.drawable.icon_uncheck);
                            }
                        } else {
                            mOp.setVisibility(View.VISIBLE);
                            mOp_2.setVisibility(View.GONE);
                        }
                        // The commission list loads on first visit, or after a search has cleared
                        // it.
                        if (mList_Data_Comm.size() == 0) {
                            if (FLAG_COMM_UP)
                                initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                            else
                                initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                        }
                        break;
                    case 2:
                        PAGE_INDEX = 2;
                        mAdapter_sale.notifyDataSetChanged();

                        mImg_Sell.setVisibility(View.VISIBLE);
                        mTxt_sell.setTextColor(getResources().getColor(R.color.txt_pink_color));
                        // Same edit-mode sync, using the sales adapter and FLAG_SALE_CHECK_ALL.
                        if (mAdapter_sale.getCHECK_VISIBLE()) {
                            mOp.setVisibility(View.GONE);
                            mOp_2.setVisibility(View.VISIBLE);

                            if (FLAG_SALE_CHECK_ALL) {
                                mImg_CheckAll.setImageResource(R.drawable.icon_checked);
                            } else {
                                mImg_CheckAll.setImageResource(R.drawable.icon_uncheck);
                            }
                        } else {
                            mOp.setVisibility(View.VISIBLE);
                            mOp_2.setVisibility(View.GONE);
                        }
                        // The sales list loads on first visit, or after a search has cleared it.
                        if (mList_Data_Sale.size() == 0) {
                            if (FLAG_SALE_UP)
                                initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                            else
                                initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    /**
     * 从商品详情界面删除的时候同样重置listview
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked. Activity_Result_7 from any started activity removes mOP_Good
        // from all lists, because the same good can appear on every tab.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case AppData.Activity_Result_7:
                // Breaking right after remove ends the for-each before its iterator is used again,
                // which avoids a ConcurrentModificationException. Only the first matching row is
                // removed.
                for (Data_Good g : mList_Data_Price) {
                    if (mOP_Good.goods_id.equals(g.goods_id)) {
                        mList_Data_Price.remove(g);
                        break;
                    }
                }
                mAdapter_price.notifyDataSetChanged();

                // Same single-removal scan for the commission list.
                for (Data_Good g : mList_Data_Comm) {
                    if (mOP_Good.goods_id.equals(g.goods_id)) {
                        mList_Data_Comm.remove(g);
                        break;
                    }
                }
                mAdapter_comm.notifyDataSetChanged();
                // Same single-removal scan for the sales list.
                for (Data_Good g : mList_Data_Sale) {
                    if (mOP_Good.goods_id.equals(g.goods_id)) {
                        mList_Data_Sale.remove(g);
                        break;
                    }
                }
                mAdapter_sale.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Per-tab check-all state. It is mirrored into the adapter with set_CHECK_ALL and reset to
     * false only for the current tab on cancel or after a successful take-down.
     */
    private boolean FLAG_PRICE_CHECK_ALL = false, FLAG_COMM_CHECK_ALL = false, FLAG_SALE_CHECK_ALL = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the screen without passing any result.
            case R.id.back:
                finish();
                break;
            // Both search controls run the same code.
            case R.id.img:
            case R.id.search:
                // All three lists are cleared and start again from page 0, but only the current
                // tab is requested. The other tabs load when next selected, because their lists
                // are now empty.
                mList_Data_Price.clear();
                mList_Data_Comm.clear();
                mList_Data_Sale.clear();
                mAdapter_price.notifyDataSetChanged();
                mAdapter_comm.notifyDataSetChanged();
                mAdapter_sale.notifyDataSetChanged();
                // All page counters restart together because every list was just emptied.
                PAGE_Price = PAGE_Comm = PAGE_Sale = 0;

                switch (PAGE_INDEX) {
                    case 0:
                        if (FLAG_PRICE_UP)
                            initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                        else
                            initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                        break;
                    case 1:
                        if (FLAG_COMM_UP)
                            initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                        else
                            initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                        break;
                    case 2:
                        if (FLAG_SALE_UP)
                            initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                        else
                            initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                        break;
                }
                break;
            case R.id.goodManager_price:
                // Clicking the header of the tab already shown flips its direction and reloads
                // from page 0. Clicking another tab's header only switches pages, and
                // onPageSelected then loads that tab with its kept direction if its list is empty.
                if (mViewPager.getCurrentItem() == 0) {
                    FLAG_PRICE_UP = !FLAG_PRICE_UP;
                    PAGE_Price = 0;
                    if (FLAG_PRICE_UP) {
                        // The icon shows the new direction: price_up for TYPE_UP, price_down for
                        // TYPE_DOWN.
                        mImg_Price.setImageResource(R.drawable.price_up);
                        mList_Data_Price.clear();
                        initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                    } else {
                        mImg_Price.setImageResource(R.drawable.price_down);
                        mList_Data_Price.clear();
                        initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                    }
                    // Notifying right after the clear removes the old rows while the new request
                    // is in flight.
                    mAdapter_price.notifyDataSetChanged();
                }
                // Highlighting is applied here as well as in onPageSelected, so it holds when the
                // pager is already on this page.
                initTable();
                mImg_Price.setVisibility(View.VISIBLE);
                mTxt_price.setTextColor(getResources().getColor(R.color.txt_pink_color));
                mViewPager.setCurrentItem(0);
                break;
            case R.id.goodManager_comm:
                // Same flip-and-reload rule as the price header, for the commission tab at index
                // 1.
                if (mViewPager.getCurrentItem() == 1) {
                    FLAG_COMM_UP = !FLAG_COMM_UP;
                    PAGE_Comm = 0;
                    if (FLAG_COMM_UP) {
                        mImg_Comm.setImageResource(R.drawable.price_up);
                        mList_Data_Comm.clear();
                        initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                    } else {
                        mImg_Comm.setImageResource(R.drawable.price_down);
                        mList_Data_Comm.clear();
                        initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                    }
                    mAdapter_comm.notifyDataSetChanged();
                }
                initTable();
                mImg_Comm.setVisibility(View.VISIBLE);
                mTxt_comm.setTextColor(getResources().getColor(R.color.txt_pink_color));
                mViewPager.setCurrentItem(1);
                break;
            case R.id.goodManager_sale:
                // Same flip-and-reload rule, for the sales tab at index 2.
                if (mViewPager.getCurrentItem() == 2) {
                    FLAG_SALE_UP = !FLAG_SALE_UP;
                    PAGE_Sale = 0;
                    if (FLAG_SALE_UP) {
                        mImg_Sell.setImageResource(R.drawable.price_up);
                        mList_Data_Sale.clear();
                        initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                    } else {
                        mImg_Sell.setImageResource(R.drawable.price_down);
                        mList_Data_Sale.clear();
                        initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                    }
                    mAdapter_sale.notifyDataSetChanged();
                }
                initTable();
                mImg_Sell.setVisibility(View.VISIBLE);
                mTxt_sell.setTextColor(getResources().getColor(R.color.txt_pink_color));
                mViewPager.setCurrentItem(2);
                break;
            case R.id.goodManager_Add:
                // Started without a request code, so nothing here refreshes the lists when the add
                // screen returns.
                startActivity(new Intent(this, GoodAddActivity.class));
                break;
            case R.id.goodManager_Edit:
                // Switches to the edit bar and turns on check mode only in the current tab's
                // adapter. Other tabs keep their own mode, which onPageSelected reads back.
                mOp.setVisibility(View.GONE);
                mOp_2.setVisibility(View.VISIBLE);
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        // The same set_CHECK_VISIBLE call is made by cancel and after take-down;
                        // this file reads the mode back only through getCHECK_VISIBLE.
                        mAdapter_price.set_CHECK_VISIBLE();
                        if (FLAG_PRICE_CHECK_ALL) {
                            mImg_CheckAll.setImageResource(R.drawable.icon_checked);
                        } else {
                            mImg_CheckAll.setImageResource(R.drawable.icon_uncheck);
                        }
                        break;
                    case 1:
                        mAdapter_comm.set_CHECK_VISIBLE();
                        if (FLAG_COMM_CHECK_ALL) {
                            mImg_CheckAll.setImageResource(R.drawable.icon_checked);
                        } else {
                            mImg_CheckAll.setImageResource(R.drawable.icon_uncheck);
                        }
                        break;
                    case 2:
                        mAdapter_sale.set_CHECK_VISIBLE();
                        if (FLAG_SALE_CHECK_ALL) {
                            mImg_CheckAll.setImageResource(R.drawable.icon_checked);
                        } else {
                            mImg_CheckAll.setImageResource(R.drawable.icon_uncheck);
                        }
                        break;
                }
                break;
            case R.id.goodManager_check_all:
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        // The flag flips, the shared icon follows it, and the adapter is told the
                        // new value to apply to its rows.
                        FLAG_PRICE_CHECK_ALL = !FLAG_PRICE_CHECK_ALL;
                        if (FLAG_PRICE_CHECK_ALL) {
                            mImg_CheckAll.setImageResource(R.drawable.icon_checked);
                        } else {
                            mImg_CheckAll.setImageResource(R.drawable.icon_uncheck);
                        }
                        mAdapter_price.set_CHECK_ALL(FLAG_PRICE_CHECK_ALL);
                        break;
                    case 1:
                        FLAG_COMM_CHECK_ALL = !FLAG_COMM_CHECK_ALL;
                        if (FLAG_COMM_CHECK_ALL) {
                            mImg_CheckAll.setImageResource(R.drawable.icon_checked);
                        } else {
                            mImg_CheckAll.setImageResource(R.drawable.icon_uncheck);
                        }
                        mAdapter_comm.set_CHECK_ALL(FLAG_COMM_CHECK_ALL);
                        break;
                    case 2:
                        FLAG_SALE_CHECK_ALL = !FLAG_SALE_CHECK_ALL;
                        if (FLAG_SALE_CHECK_ALL) {
                            mImg_CheckAll.setImageResource(R.drawable.icon_checked);
                        } else {
                            mImg_CheckAll.setImageResource(R.drawable.icon_uncheck);
                        }
                        mAdapter_sale.set_CHECK_ALL(FLAG_SALE_CHECK_ALL);
                        break;
                }
                break;
            // Collects ids from rows whose isCheck is set, in the tab given by PAGE_INDEX. The
            // edit buttons use getCurrentItem instead, and onPageSelected keeps the two equal.
            case R.id.goodManager_take_down:
                String goods_ids = "";
                switch (PAGE_INDEX) {
                    case 0:
                        for (Data_Good g : mList_Data_Price) {
                            if (g.isCheck) {
                                // The ids are joined with a trailing comma each: checked ids 5 and
                                // 9 build "5,9,", and the trim below makes it "5,9".
                                goods_ids = goods_ids + g.goods_id + ",";
                            }
                        }
                        break;
                    case 1:
                        for (Data_Good g : mList_Data_Comm) {
                            if (g.isCheck) {
                                goods_ids = goods_ids + g.goods_id + ",";
                            }
                        }
                        break;
                    case 2:
                        for (Data_Good g : mList_Data_Sale) {
                            if (g.isCheck) {
                                goods_ids = goods_ids + g.goods_id + ",";
                            }
                        }
                        break;
                }
                // drop the trailing comma
                if (goods_ids.length() > 0) {
                    goods_ids = goods_ids.substring(0, goods_ids.length() - 1);
                }
                // Still empty when no row was checked, so a toast is shown and no request is sent.
                if (StringUtil.isEmpty(goods_ids)) {
                    ToastUtil.showText(this, "还没勾选下架商品！");
                } else {
                    Take_Down(goods_ids);
                }
                break;
            case R.id.goodManager_op_cancel:
                // Cancel restores the normal bar and clears check-all only for the current tab,
                // then calls set_CHECK_VISIBLE on its adapter.
                mOp.setVisibility(View.VISIBLE);
                mOp_2.setVisibility(View.GONE);
                mImg_CheckAll.setImageResource(R.drawable.icon_uncheck);
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        FLAG_PRICE_CHECK_ALL = false;
                        mAdapter_price.set_CHECK_VISIBLE();
                        break;
                    case 1:
                        FLAG_COMM_CHECK_ALL = false;
                        mAdapter_comm.set_CHECK_VISIBLE();
                        break;
                    case 2:
                        FLAG_SALE_CHECK_ALL = false;
                        mAdapter_sale.set_CHECK_VISIBLE();
                        break;
                }
                break;
        }
    }

    /**
     * Puts all three headers into the unselected look: icon hidden, black text, white background.
     * Every caller then highlights one header itself.
     */
    private void initTable() {
        mImg_Price.setVisibility(View.GONE);
        mTxt_price.setTextColor(getResources().getColor(R.color.txt_black_color));
        mTxt_price.setBackgroundResource(R.color.Table_white);

        mImg_Comm.setVisibility(View.GONE);
        mTxt_comm.setTextColor(getResources().getColor(R.color.txt_black_color));
        mTxt_comm.setBackgroundResource(R.color.Table_white);

        mImg_Sell.setVisibility(View.GONE);
        mTxt_sell.setTextColor(getResources().getColor(R.color.txt_black_color));
        mTxt_sell.setBackgroundResource(R.color.Table_white);
    }


    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
        // Advances the current tab's page counter and requests that page. If initData fails,
        // loadFailed gives the advance back.
        switch (PAGE_INDEX) {
            case 0:
                PAGE_Price++;
                // Past the last page, the all-loaded toast is shown and the footer is ended;
                // initData is still called afterwards. Example: with PAGE_ALL_Price 2, the counter
                // moving from 1 to 2 gives 2 > 1.
                if (PAGE_Price > PAGE_ALL_Price - 1) {
                    ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
                    mPullToRefreshView_price.onFooterLoadFinish();
                }
                if (FLAG_PRICE_UP)
                    initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                else
                    initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                break;
            case 1:
                PAGE_Comm++;
                if (PAGE_Comm > PAGE_ALL_Comm - 1) {
                    ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
                    mPullToRefreshView_comm.onFooterLoadFinish();
                }
                if (FLAG_COMM_UP)
                    initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                else
                    initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                break;
            case 2:
                PAGE_Sale++;
                if (PAGE_Sale > PAGE_ALL_Sale - 1) {
                    ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
                    mPullToRefreshView_sale.onFooterLoadFinish();
                }
                if (FLAG_SALE_UP)
                    initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                else
                    initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                break;
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        // Pull-down restarts the current tab: the counter goes to 0, rows are cleared at once, and
        // page 0 is requested in the tab's current direction.
        switch (PAGE_INDEX) {
            case 0:
                PAGE_Price = 0;
                mList_Data_Price.clear();
                // The view is notified before the request so the cleared list is shown while it
                // loads.
                mAdapter_price.notifyDataSetChanged();
                if (FLAG_PRICE_UP)
                    initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                else
                    initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                break;
            case 1:
                PAGE_Comm = 0;
                mList_Data_Comm.clear();
                mAdapter_comm.notifyDataSetChanged();
                if (FLAG_COMM_UP)
                    initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                else
                    initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                break;
            case 2:
                PAGE_Sale = 0;
                mList_Data_Sale.clear();
                mAdapter_sale.notifyDataSetChanged();
                if (FLAG_SALE_UP)
                    initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                else
                    initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);

                break;
        }
    }

    /**
     * @param list  当前需要的数组
     * @param START 开始页
     */
    private void initData(final List<Data_Good> list, String by, String type, final int START) {

        // The tab whose list this is: its reply, or its failure, goes to it, shown or not.
        final int index = list == mList_Data_Price ? 0 : list == mList_Data_Comm ? 1 : 2;
        // With an empty search box no request is made; a toast appears and the pulls end. Every
        // load path depends on the search text, and Status and the sort order are sent along with
        // it.
        String search = mEdit_search.getText().toString().trim();
        // The list may already have been cleared by the caller, so an empty search leaves that tab
        // showing its no-data view once 274 arrives.
        if (StringUtil.isEmpty(search)) {
            ToastUtil.showText(this, "请输入商品名称！");
            // START is passed on so a footer advance that was never sent is taken back.
            loadFailed(index, START);
        } else {

            // The page is sent as a decimal string, with Status, the sort field in by and the
            // direction in type.
            HttpRestClient.Goods_Manager(this, Status, by, type, (START + ""), search, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The loading dialog opened here is closed in onFinish.
                    loading();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        JSONObject obj = new JSONObject(content);
                        // Only result 1 counts as success; any other value goes to the info branch
                        // below.
                        if (obj.getInt("result") == 1) {
                            // An empty count leaves the tab's previous total unchanged.
                            String count = obj.getString("count");
                            if (!StringUtil.isEmpty(count)) {
                                // The total is stored for the tab whose list was passed in.
                                switch (index) {
                                    case 0:
                                        PAGE_ALL_Price = Integer.parseInt(count);
                                        break;
                                    case 1:
                                        PAGE_ALL_Comm = Integer.parseInt(count);
                                        break;
                                    case 2:
                                        PAGE_ALL_Sale = Integer.parseInt(count);
                                        break;
                                }

                            }
                            // Each returned good is matched by goods_id against the whole list. A
                            // match is updated in place and anything else is appended, so
                            // requesting a page that is already loaded does not duplicate rows.
                            JSONArray array = obj.getJSONArray("goods_list");
                            for (int i = 0; i < array.length(); i++) {

                                obj = array.getJSONObject(i);

                                Data_Good good = null;

                                for (Data_Good g : list) {
                                    if (g.goods_id.equals(obj.getString("goods_id"))) {
                                        good = g;
                                        break;
                                    }
                                }


                                if (good == null) {
                                    good = new Data_Good();
                                    list.add(good);
                                }
                                // All fields are overwritten, including on matched rows, so
                                // reloaded goods take the server's current values.
                                good.goods_id = obj.getString("goods_id");
                                good.goods_name = obj.getString("goods_name");
                                good.shop_price = obj.getString("shop_price");
                                good.goods_thumb = obj.getString("goods_thumb");
                                good.commission = obj.getString("commission");
                                good.goods_sale = obj.getString("goods_sale");
                                good.is_best = obj.getString("is_best");
                                good.is_hot = obj.getString("is_hot");
                                good.is_top = obj.getInt("is_top");
                                // The share link comes from the nested "h5" object in each good.
                                good.share_url = obj.getJSONObject("h5").getString("url");
                                good.goods_number = obj.getString("goods_number");
                                // goods_is_register is read only when the screen is not in selling
                                // mode.
                                if (!FLAG_IS_SELLING) {
                                    good.goods_is_register = obj.getInt("goods_is_register");
                                }
                            }
                            // View work is left to the handler, which gets the tab in arg1 and
                            // ends every pull.
                            mHandler.obtainMessage(274, index, 0).sendToTarget();
                        } else {
                            // If the info text contains "token", get_TOKEN is called instead of
                            // showing the text. Any other failure shows the server's info text and
                            // is handled like a network failure.
                            if (obj.getString("info").contains("token")) {
                                get_TOKEN();
                            } else {
                                ToastUtil.showText(getBaseContext(), obj.getString("info"));
                                loadFailed(index, START);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    // A network failure takes back the page advance and ends the pulls, the same
                    // as an empty search.
                    loadFailed(index, START);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success or failure and closes the dialog opened in onStart.
                    destroyDialog();
                }
            });
        }

    }


    /**
     * A load that came to nothing gives back the footer's page advance of the tab it was for, so
     * that the next pull asks for that page again, and ends the pulls through 274.
     */
    private void loadFailed(int index, int START) {
        // Page-0 loads are never taken back, so the counter cannot drop below 0. Example: a footer
        // pull moved PAGE_Comm from 1 to 2 and the load failed with START 2, so PAGE_Comm goes
        // back to 1.
        if (START > 0) {
            switch (index) {
                case 0:
                    PAGE_Price--;
                    break;
                case 1:
                    PAGE_Comm--;
                    break;
                case 2:
                    PAGE_Sale--;
                    break;
            }
        }
        // The message is posted even when nothing was taken back, so the tab's empty-state view
        // and every pull spinner are always updated.
        mHandler.obtainMessage(274, index, 0).sendToTarget();
    }


    /**
     * id holds the comma-joined goods ids built in onClick and is sent to the server as one
     * string.
     */
    private void Take_Down(final String id) {

        // Split once, before the request, so the reply handler can match each id against the rows.
        final String[] ids = id.split(",");

        HttpRestClient.Goods_Down_P(this, id, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Same dialog pairing as initData: loading here, destroyDialog in onFinish.
                loading();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject obj = new JSONObject(content);
                    // Here result is compared as the string "1", whereas initData reads it with
                    // getInt.
                    if (obj.getString("result").equals("1")) {

                        // Each id is removed from all three lists, since the same good may be
                        // loaded on several tabs. The immediate break keeps the for-each safe
                        // after remove.
                        for (int i = 0; i < ids.length; i++) {
                            for (Data_Good g : mList_Data_Price) {
                                if (ids[i].equals(g.goods_id)) {
                                    mList_Data_Price.remove(g);
                                    break;
                                }
                            }
                        }
                        for (int i = 0; i < ids.length; i++) {
                            for (Data_Good g : mList_Data_Comm) {
                                if (ids[i].equals(g.goods_id)) {
                                    mList_Data_Comm.remove(g);
                                    break;
                                }
                            }
                        }
                        for (int i = 0; i < ids.length; i++) {
                            for (Data_Good g : mList_Data_Sale) {
                                if (ids[i].equals(g.goods_id)) {
                                    mList_Data_Sale.remove(g);
                                    break;
                                }
                            }
                        }
                        // All three views are notified because any list may have lost rows.
                        mAdapter_price.notifyDataSetChanged();
                        mAdapter_comm.notifyDataSetChanged();
                        mAdapter_sale.notifyDataSetChanged();

                        // The price tab is requested again only if it was emptied. The commission
                        // and sales tabs are requested at their current pages every time, and the
                        // goods_id merge keeps rows already present from being duplicated.
                        if (mList_Data_Price.size() == 0) {
                            if (FLAG_PRICE_UP)
                                initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                            else
                                initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                        }


                        if (FLAG_COMM_UP)
                            initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                        else
                            initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);


                        if (FLAG_SALE_UP)
                            initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                        else
                            initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);


                        // Leaves edit mode the same way the cancel button does, for the current
                        // tab only.
                        mOp.setVisibility(View.VISIBLE);
                        mOp_2.setVisibility(View.GONE);
                        mImg_CheckAll.setImageResource(R.drawable.icon_uncheck);
                        switch (mViewPager.getCurrentItem()) {
                            case 0:
                                FLAG_PRICE_CHECK_ALL = false;
                                mAdapter_price.set_CHECK_VISIBLE();
                                break;
                            case 1:
                                FLAG_COMM_CHECK_ALL = false;
                                mAdapter_comm.set_CHECK_VISIBLE();
                                break;
                            case 2:
                                FLAG_SALE_CHECK_ALL = false;
                                mAdapter_sale.set_CHECK_VISIBLE();
                                break;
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
                // Closes the dialog opened in onStart after either outcome.
                super.onFinish();
                destroyDialog();
            }
        });
    }
}
