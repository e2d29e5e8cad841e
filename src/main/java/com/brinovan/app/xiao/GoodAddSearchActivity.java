/*
 * Runs a goods search screen with three pager tabs that show results for the same keyword, sorted
 * by price, commission and sales, each tab with its own direction. Header clicks, pull down, pull
 * up, the search button and tab selection all end in initData. initData gets one tab's list, sort
 * field, direction and page counter. Its reply is merged into that list by goods_id, and handler
 * message 274 redraws the tab and ends the pulls. Each tab keeps its own list, current page, total
 * pages and direction flag, and PAGE_INDEX picks the tab that pull events and message 546 act on.
 * Tapping a row opens the detail screen, and a result of Activity_Result_7 flips that good's sale
 * status.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.brinovan.app.xiao.UI.MyViewpager;
import com.brinovan.app.xiao.adapter.AddListAdapter;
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
 * Serves as the one click listener for back, both search triggers and the three sort headers, and
 * as the pull listener for all three refresh views. Each callback therefore works out its tab from
 * the view id or from PAGE_INDEX, never from the view argument.
 */
public class GoodAddSearchActivity extends BaseActivity implements View.OnClickListener,
        AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener{
    //价格 true时按TYPE_UP排序
    private boolean FLAG_PRICE_UP = false;
    //佣金
    private boolean FLAG_COMM_UP = false;
    //销量
    private boolean FLAG_SALE_UP = false;

    /**
     * initData reads this field on every request, not only on a search click. Editing the text and
     * then pulling or toggling a sort therefore asks for the new text without the other tabs being
     * cleared.
     */
    private EditText mEdit_search;

    /**
     * These three lists are the only data the adapters draw. initData finds the tab that asked by
     * comparing the list's identity with these fields, and any other list maps to tab 2. The
     * fields are only cleared or appended, never reassigned.
     */
    private List<Data_Good> mList_Data_Price = new ArrayList<>();
    private List<Data_Good> mList_Data_Comm = new ArrayList<>();
    private List<Data_Good> mList_Data_Sale = new ArrayList<>();

    /**
     * Selected tab, 0 to 2. It equals the pager position and the order of mList_View. It is read
     * when a request is sent; its response goes to the tab whose list asked.
     */
    private int PAGE_INDEX = 0;

    /**
     * Holds the last page requested per tab, counted from 0. A pull up raises it before the
     * request. A sort toggle, pull down or new search sets it back to 0, and pageNotCome lowers it
     * when that page fails.
     */
    private int PAGE_Price = 0;
    private int PAGE_Comm = 0;
    private int PAGE_Sale = 0;

    /**
     * Holds the total page count per tab, taken from the count field of the last good reply, and
     * is 0 before any reply. At 0 the first pull up makes the counter 1, which is greater than -1,
     * so it stops at once with the all-loaded toast.
     */
    private int PAGE_ALL_Price = 0;
    private int PAGE_ALL_Comm = 0;
    private int PAGE_ALL_Sale = 0;

    /**
     * Holds the pager pages in the order price, commission, sales. The pager adapter hands out
     * these same views, so pager position n always shows list n and matches PAGE_INDEX n.
     */
    private List<View> mList_View = new ArrayList<>();
    private ListView mListView_price;
    private ListView mListView_comm;
    private ListView mListView_sale;
    private AddListAdapter mAdapter_price;
    private AddListAdapter mAdapter_comm;
    private AddListAdapter mAdapter_sale;
    /**
     * Holds the good whose detail screen was opened last, from any tab. onActivityResult changes
     * sale_status on this object directly, and because the object is the one held in the tab's
     * list, redrawing the adapters shows the change.
     */
    private Data_Good mOP_Good;

    private AbPullToRefreshView mPullToRefreshView_price;
    private AbPullToRefreshView mPullToRefreshView_comm;
    private AbPullToRefreshView mPullToRefreshView_sale;
    private MyViewpager mViewPager;
    private TextView mTxt_price;
    private TextView mTxt_comm;
    private TextView mTxt_sell;
    private ImageView mImg_Price;
    private ImageView mImg_Comm;
    private ImageView mImg_Sell;
    /**
     * Holds each tab's placeholder for an empty list. Only message 274 shows or hides it, after a
     * reply or after a page that did not come.
     */
    private View NO_DATA_Price;
    private View NO_DATA_Comm;
    private View NO_DATA_Sale;

    private ImageView NO_DATA_Price_img;
    private TextView NO_DATA_Price_txt;
    private ImageView NO_DATA_Comm_img;
    private TextView NO_DATA_Comm_txt;
    private ImageView NO_DATA_Sale_img;
    private TextView NO_DATA_Sale_txt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_search);
        findViewById(R.id.back).setOnClickListener(this);
        // initView looks every view up in the layout set just above, so it must run after
        // setContentView. It starts no request, so nothing loads until the first search click.
        initView();
    }


    /**
     * Builds the handler, wires the headers, inflates and fills the three tab pages, then attaches
     * the pager adapter and the page listener. The price header starts highlighted to match the
     * pager's starting position 0.
     */
    private void initView() {
        // 274 is sent after a response has been merged into a list, or when a page did not come,
        // with the tab that asked in arg1. 546 requests the current tab's page again with its
        // current direction. 547 calls get_TOKEN().
        mHandler = new Handler() {
            // The handler is made without a looper inside onCreate, so it runs on the main thread.
            // Messages sent from the HTTP callbacks are therefore handled where views may be
            // changed.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 274: // 数据加载完成，刷新列表
                        // Only the empty view and adapter of the tab that asked are updated, which
                        // may no longer be the tab shown.
                        switch (msg.arg1) {
                            case 0:
                                if (mList_Data_Price.size() == 0) {
                                    NO_DATA_Price.setVisibility(View.VISIBLE);
                                } else {
                                    NO_DATA_Price.setVisibility(View.GONE);
                                }

                                mAdapter_price.notifyDataSetChanged();
                                break;
                            case 1:
                                if (mList_Data_Comm.size() == 0) {
                                    NO_DATA_Comm.setVisibility(View.VISIBLE);
                                } else {
                                    NO_DATA_Comm.setVisibility(View.GONE);
                                }
                                mAdapter_comm.notifyDataSetChanged();
                                break;
                            case 2:
                                if (mList_Data_Sale.size() == 0) {
                                    NO_DATA_Sale.setVisibility(View.VISIBLE);
                                } else {
                                    NO_DATA_Sale.setVisibility(View.GONE);
                                }
                                mAdapter_sale.notifyDataSetChanged();
                                break;

                            default:
                                break;
                        }
                        // footer刷新完毕调用方法
                        mPullToRefreshView_price.onFooterLoadFinish();
                        // All three views are finished, not only the tab in arg1. A pull still
                        // running on another tab stops as well when any tab's reply arrives.
                        mPullToRefreshView_comm.onFooterLoadFinish();
                        mPullToRefreshView_sale.onFooterLoadFinish();
                        // header刷新完毕调用方法
                        mPullToRefreshView_price.onHeaderRefreshFinish();
                        mPullToRefreshView_comm.onHeaderRefreshFinish();
                        mPullToRefreshView_sale.onHeaderRefreshFinish();
                        break;
                    case 546: // 重新请求当前页数据
                        // Uses the tab's current page counter, not 0. The search click sets every
                        // counter to 0 just before sending 546, so there page 0 is fetched.
                        switch (PAGE_INDEX) {
                            case 0:
                                if (FLAG_PRICE_UP) {
                                    initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                                } else {
                                    initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                                }
                                break;
                            case 1:
                                if (FLAG_COMM_UP) {
                                    initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                                } else {
                                    initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                                }
                                break;
                            case 2:
                                if (FLAG_SALE_UP) {
                                    initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                                } else {
                                    initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                                }
                                break;

                            default:
                                break;
                        }
                        break;
                    case 547: // 重新获取token
                        get_TOKEN();
                        break;

                    default:
                        break;
                }
            }
        };

        // R.id.img and R.id.search fall into one case in onClick, so both start a new search.
        mEdit_search = (EditText) findViewById(R.id.Search_edit);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.img).setOnClickListener(this);

        findViewById(R.id.goodManager_price).setOnClickListener(this);
        findViewById(R.id.goodManager_comm).setOnClickListener(this);
        findViewById(R.id.goodManager_sale).setOnClickListener(this);
        mTxt_price = (TextView) findViewById(R.id.goodManager_price_txt);
        mTxt_comm = (TextView) findViewById(R.id.goodManager_comm_txt);
        mTxt_sell = (TextView) findViewById(R.id.goodManager_sale_txt);
        mTxt_price.setTextColor(getResources().getColor(R.color.txt_pink_color));
        mImg_Price = (ImageView) findViewById(R.id.goodManager_price_img);
        mImg_Comm = (ImageView) findViewById(R.id.goodManager_comm_img);
        mImg_Sell = (ImageView) findViewById(R.id.goodManager_sale_img);


        // One margin header at list position 0 in each list. Because of it, item clicks skip
        // position 0 and subtract 1: tapping position 3 opens list item 2.
        View price_view = getLayoutInflater().inflate(R.layout.item_pullrefresh_listview, null);
        View comm_view = getLayoutInflater().inflate(R.layout.item_pullrefresh_listview, null);
        View sale_view = getLayoutInflater().inflate(R.layout.item_pullrefresh_listview, null);
        // The order of these adds fixes the tab numbers used by PAGE_INDEX, the pager and the arg1
        // of message 274.
        mList_View.add(price_view);
        mList_View.add(comm_view);
        mList_View.add(sale_view);
        ////////////////price/////////////////
        NO_DATA_Price = price_view.findViewById(R.id.no_data);
        NO_DATA_Price_txt = (TextView) price_view.findViewById(R.id.no_data_txt);
        NO_DATA_Price_img = (ImageView) price_view.findViewById(R.id.no_data_img);

        NO_DATA_Price_img.setImageResource(R.drawable.icon_no_good);
        NO_DATA_Price_txt.setText("没有找到对应商品~");

        // Every page is inflated from the same layout with the same ids. Lookups therefore go
        // through the page's own view rather than the activity, so each tab gets its own widgets.
        mPullToRefreshView_price = (AbPullToRefreshView) price_view.findViewById(R.id.mPullRefreshView);
        mListView_price = (ListView) price_view.findViewById(R.id.mListView);
        // The header is added before setAdapter, because on older Android versions ListView
        // refuses addHeaderView once an adapter is set.
        mListView_price.addHeaderView(getLayoutInflater().inflate(R.layout.item_margin, null));
        // Both pull listeners are this activity on all three views. onHeaderRefresh and
        // onFooterLoad act on PAGE_INDEX, so a pull counts only for the tab currently shown.
        mPullToRefreshView_price.setOnHeaderRefreshListener(this);
        mPullToRefreshView_price.setOnFooterLoadListener(this);
        mPullToRefreshView_price.setPullRefreshEnable(true);
        // The adapter gets the list that initData later clears and appends to. Since the list
        // object is never replaced, notifyDataSetChanged is all it takes to show changes.
        mAdapter_price = new AddListAdapter(this, mList_Data_Price);
        mListView_price.setAdapter(mAdapter_price);

        mListView_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    mOP_Good = mList_Data_Price.get(position - 1);
                    Intent intent = new Intent(GoodAddSearchActivity.this, GoodDetailActivity.class);
                    intent.putExtra("type", mOP_Good.sale_status);
                    intent.putExtra("goods_id", mOP_Good.goods_id);
                    // onActivityResult flips mOP_Good, so the good must be stored, as it is just
                    // above, before the detail screen starts.
                    startActivityForResult(intent, AppData.Activity_Request_1);
                }
            }
        });

        ////////////////comm/////////////////
        NO_DATA_Comm = comm_view.findViewById(R.id.no_data);
        NO_DATA_Comm_txt = (TextView) comm_view.findViewById(R.id.no_data_txt);
        NO_DATA_Comm_img = (ImageView) comm_view.findViewById(R.id.no_data_img);
        NO_DATA_Comm_img.setImageResource(R.drawable.icon_no_good);
        NO_DATA_Comm_txt.setText("没有找到对应商品~");

        mPullToRefreshView_comm = (AbPullToRefreshView) comm_view.findViewById(R.id.mPullRefreshView);
        mListView_comm = (ListView) comm_view.findViewById(R.id.mListView);
        mListView_comm.addHeaderView(getLayoutInflater().inflate(R.layout.item_margin, null));
        mPullToRefreshView_comm.setOnHeaderRefreshListener(this);
        mPullToRefreshView_comm.setOnFooterLoadListener(this);
        mPullToRefreshView_comm.setPullRefreshEnable(true);
        mAdapter_comm = new AddListAdapter(this, mList_Data_Comm);
        mListView_comm.setAdapter(mAdapter_comm);
        mListView_comm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    mOP_Good = mList_Data_Comm.get(position - 1);
                    Intent intent = new Intent(GoodAddSearchActivity.this,GoodDetailActivity.class);
                    intent.putExtra("type",mOP_Good.sale_status);
                    intent.putExtra("goods_id",mOP_Good.goods_id);
                    startActivityForResult(intent, AppData.Activity_Request_1);
                }
            }
        });

        ////////////////sale/////////////////
        NO_DATA_Sale = sale_view.findViewById(R.id.no_data);
        NO_DATA_Sale_txt = (TextView) sale_view.findViewById(R.id.no_data_txt);
        NO_DATA_Sale_img = (ImageView) sale_view.findViewById(R.id.no_data_img);
        NO_DATA_Sale_img.setImageResource(R.drawable.icon_no_good);
        NO_DATA_Sale_txt.setText("没有找到对应商品~");
        mPullToRefreshView_sale = (AbPullToRefreshView) sale_view.findViewById(R.id.mPullRefreshView);
        mListView_sale = (ListView) sale_view.findViewById(R.id.mListView);
        mListView_sale.addHeaderView(getLayoutInflater().inflate(R.layout.item_margin, null));
        mPullToRefreshView_sale.setOnHeaderRefreshListener(this);
        mPullToRefreshView_sale.setOnFooterLoadListener(this);
        mPullToRefreshView_sale.setPullRefreshEnable(true);
        mAdapter_sale = new AddListAdapter(this, mList_Data_Sale);
        mListView_sale.setAdapter(mAdapter_sale);
        mListView_sale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    mOP_Good = mList_Data_Sale.get(position - 1);
                    Intent intent = new Intent(GoodAddSearchActivity.this, GoodDetailActivity.class);
                    intent.putExtra("type", mOP_Good.sale_status);
                    intent.putExtra("goods_id", mOP_Good.goods_id);
                    startActivityForResult(intent, AppData.Activity_Request_1);
                }
            }
        });

        mViewPager = (MyViewpager) findViewById(R.id.goodManager_viewPager);
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return mList_View.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The page view is both added and returned, so isViewFromObject can compare by
                // identity. destroyItem removes the view from the container but keeps it in
                // mList_View, so its rows and scroll state come back with the page.
                container.addView(mList_View.get(position), 0);
                return mList_View.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mList_View.get(position));

            }
        };
        mViewPager.setAdapter(adapter);
        // This listener runs after swipes and after the setCurrentItem calls in the header clicks.
        // It clears every highlight with initTable, then marks the selected tab and sets
        // PAGE_INDEX.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                initTable();
                switch (position) {
                    case 0:
                        PAGE_INDEX = 0;
                        mAdapter_price.notifyDataSetChanged();
                        mImg_Price.setVisibility(View.VISIBLE);
                        mTxt_price.setTextColor(getResources().getColor(R.color.txt_pink_color));
                        // A load starts only when the tab's list is empty, for example after a new
                        // search cleared all three lists. Going back to a tab that has rows keeps
                        // its rows and page counter as they were.
                        if (mList_Data_Price.size() == 0) {
                            if (FLAG_PRICE_UP) {
                                initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                            } else {
                                initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                            }
                        }
                        break;
                    case 1:
                        PAGE_INDEX = 1;
                        mAdapter_comm.notifyDataSetChanged();
                        mImg_Comm.setVisibility(View.VISIBLE);
                        mTxt_comm.setTextColor(getResources().getColor(R.color.txt_pink_color));
                        if (mList_Data_Comm.size() == 0) {
                            if (FLAG_COMM_UP) {
                                initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                            } else {
                                initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                            }
                        }
                        break;
                    case 2:
                        PAGE_INDEX = 2;
                        mAdapter_sale.notifyDataSetChanged();
                        mImg_Sell.setVisibility(View.VISIBLE);
                        mTxt_sell.setTextColor(getResources().getColor(R.color.txt_pink_color));
                        if (mList_Data_Sale.size() == 0) {
                            if (FLAG_SALE_UP) {
                                initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                            } else {
                                initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                            }
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case AppData.Activity_Result_7:
                if(mOP_Good.sale_status==Data_Good.STATUS_Y_D){
                    mOP_Good.sale_status = Data_Good.STATUS_Y_U;
                }else{
                    mOP_Good.sale_status = Data_Good.STATUS_Y_D;
                }
                // All three adapters are redrawn because the tab that holds mOP_Good is not
                // recorded.
                mAdapter_price.notifyDataSetChanged();
                mAdapter_comm.notifyDataSetChanged();
                mAdapter_sale.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each header click first highlights its tab by hand and then moves the pager.
        // setCurrentItem on the page already shown does not call onPageSelected, so the highlight
        // would otherwise be lost after initTable.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // A new search empties all three lists, so the other tabs reload when they are next
            // selected. The tab shown is requested from page 0 in its own direction, as 546 does.
            case R.id.img:
            case R.id.search:
                mList_Data_Price.clear();
                mAdapter_price.notifyDataSetChanged();
                mList_Data_Comm.clear();
                mAdapter_comm.notifyDataSetChanged();
                mList_Data_Sale.clear();
                mAdapter_sale.notifyDataSetChanged();
                PAGE_Price = PAGE_Comm = PAGE_Sale = 0;
                // dispatchMessage runs handleMessage at once rather than queuing it. Message 546
                // therefore uses the counters and cleared lists set just above in the same call.
                mHandler.dispatchMessage(mHandler.obtainMessage(546));
                break;

            case R.id.goodManager_price:
                // A click on the header of the tab already shown flips that tab's direction,
                // clears its list and asks for page 0. On any other tab the click only switches
                // tabs. For example, on the price tab with FLAG_PRICE_UP false, a click sets it
                // true, shows price_up and requests page 0 ascending.
                if (mViewPager.getCurrentItem() == 0) {
                    FLAG_PRICE_UP = !FLAG_PRICE_UP;
                    PAGE_Price = 0;
                    if (FLAG_PRICE_UP) {
                        mImg_Price.setImageResource(R.drawable.price_up);
                        mList_Data_Price.clear();
                        mAdapter_price.notifyDataSetChanged();
                        initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                    } else {
                        mImg_Price.setImageResource(R.drawable.price_down);
                        mList_Data_Price.clear();
                        mAdapter_price.notifyDataSetChanged();
                        initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                    }
                }
                initTable();
                mImg_Price.setVisibility(View.VISIBLE);
                mTxt_price.setTextColor(getResources().getColor(R.color.txt_pink_color));
                mViewPager.setCurrentItem(0);
                break;

            case R.id.goodManager_comm:
                if (mViewPager.getCurrentItem() == 1) {
                    FLAG_COMM_UP = !FLAG_COMM_UP;
                    PAGE_Comm = 0;
                    if (FLAG_COMM_UP) {
                        // The commission and sales headers use the same price_up and price_down
                        // drawables as the price header.
                        mImg_Comm.setImageResource(R.drawable.price_up);
                        mList_Data_Comm.clear();
                        mAdapter_comm.notifyDataSetChanged();
                        initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                    } else {
                        mImg_Comm.setImageResource(R.drawable.price_down);
                        mList_Data_Comm.clear();
                        mAdapter_comm.notifyDataSetChanged();
                        initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                    }
                }
                initTable();
                mImg_Comm.setVisibility(View.VISIBLE);
                mTxt_comm.setTextColor(getResources().getColor(R.color.txt_pink_color));
                mViewPager.setCurrentItem(1);

                break;

            case R.id.goodManager_sale:
                if (mViewPager.getCurrentItem() == 2) {
                    FLAG_SALE_UP = !FLAG_SALE_UP;
                    PAGE_Sale = 0;
                    if (FLAG_SALE_UP) {
                        mImg_Sell.setImageResource(R.drawable.price_up);
                        mList_Data_Sale.clear();
                        mAdapter_sale.notifyDataSetChanged();
                        initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                    } else {
                        mImg_Sell.setImageResource(R.drawable.price_down);
                        mList_Data_Sale.clear();
                        mAdapter_sale.notifyDataSetChanged();
                        initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                    }
                }
                initTable();
                mImg_Sell.setVisibility(View.VISIBLE);
                mTxt_sell.setTextColor(getResources().getColor(R.color.txt_pink_color));
                mViewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    /**
     * Returns all three headers to the unselected look: arrow hidden, black text, white
     * background. Callers highlight one header afterwards, so this must run before that step, or
     * it would undo the highlight.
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
    public void onFooterLoad(AbPullToRefreshView view) {
        // A pull up raises the tab's counter first and then compares it with the total. Example:
        // with PAGE_ALL_Price 3, pages 0 to 2 are valid. At PAGE_Price 2 a pull makes it 3, 3 > 2,
        // so the toast shows and no request is sent.
        switch (PAGE_INDEX) {
            case 0:
                PAGE_Price++;
                if (PAGE_Price > PAGE_ALL_Price - 1) {//需要减一
                    ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
                    // No request and no 274 follow in this branch, so only this tab's footer is
                    // finished here. The counter stays past the end, so later pulls show the toast
                    // again until a reset to 0.
                    mPullToRefreshView_price.onFooterLoadFinish();
                } else {
                    if (FLAG_PRICE_UP) {
                        initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                    } else {
                        initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                    }
                }
                break;
            case 1:

                PAGE_Comm++;
                if (PAGE_Comm > PAGE_ALL_Comm - 1) {//需要减一
                    ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
                    mPullToRefreshView_comm.onFooterLoadFinish();
                } else {
                    if (FLAG_COMM_UP) {
                        initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                    } else {
                        initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                    }
                }
                break;
            case 2:

                PAGE_Sale++;
                if (PAGE_Sale > PAGE_ALL_Sale - 1) {//需要减一
                    ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
                    mPullToRefreshView_sale.onFooterLoadFinish();
                } else {
                    if (FLAG_SALE_UP) {
                        initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                    } else {
                        initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // A pull down restarts the tab shown: the counter goes to 0 and the list is cleared and
        // redrawn at once so old rows vanish, then page 0 is requested in the tab's direction. The
        // page total stays as it was until the reply brings a new count.
        switch (PAGE_INDEX) {
            case 0:
                PAGE_Price = 0;
                mList_Data_Price.clear();
                mAdapter_price.notifyDataSetChanged();
                if (FLAG_PRICE_UP) {
                    initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                } else {
                    initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                }
                break;
            case 1:
                PAGE_Comm = 0;
                mList_Data_Comm.clear();
                mAdapter_comm.notifyDataSetChanged();
                if (FLAG_COMM_UP) {
                    initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                } else {
                    initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                }
                break;
            case 2:
                PAGE_Sale = 0;
                mList_Data_Sale.clear();
                mAdapter_sale.notifyDataSetChanged();
                if (FLAG_SALE_UP) {
                    initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                } else {
                    initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Sends one search page for the given sort field and direction. Results are merged into list.
     * A blank keyword (after trim) only shows a toast and sends no request, and the page counts as
     * not come. The page is sent as a decimal string, such as "2".
     */
    private void initData(final List<Data_Good> list, String by, String type, final int page) {
        String key_word = mEdit_search.getText().toString().trim();
        // The tab whose list asks; its reply goes to it, whichever tab is shown by then.
        final int tab = list == mList_Data_Price ? 0 : list == mList_Data_Comm ? 1 : 2;
        if (StringUtil.isEmpty(key_word)) {
            ToastUtil.showText(this,"请输入商品名称！");
            // The blank-keyword path still sends 274 through pageNotCome. That ends a pull already
            // running and shows the tab's empty view when its list is empty.
            pageNotCome(tab, page);
        } else {
            // Nothing here stops a second request for the same tab while one is running, such as a
            // pull down during a pull up. Each reply is merged into the list as it arrives.
            HttpRestClient.Goods_Add_Search(this, by, type,"" + page,key_word, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // loading is called when a request starts and destroyDialog in onFinish, so
                    // these two calls bracket every request sent.
                    loading();
                }

                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    JSONObject obj;
                    try {
                        obj = new JSONObject(content);
                        // Only result 1 counts as success. Any other value goes to the info
                        // branch, which reads info as text.
                        if (obj.getInt("result") == 1) {
                            // Total number of pages, stored for the tab that sent the request.
                            // An empty value keeps the previous total.
                            String count = obj.getString("count");//总页数
                            if (!StringUtil.isEmpty(count)) {
                                switch (tab) {
                                    case 0:
                                        PAGE_ALL_Price = Integer.parseInt(count);
                                        break;
                                    case 1:
                                        PAGE_ALL_Comm = Integer.parseInt(count);
                                        break;
                                    case 2:
                                        PAGE_ALL_Sale = Integer.parseInt(count);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // If goods_list is missing, getJSONArray throws JSONException and
                            // control goes to the catch. By then the page total above has already
                            // been stored.
                            JSONArray array = obj.getJSONArray("goods_list");
                            for (int i = 0; i < array.length(); i++) {
                                obj = array.getJSONObject(i);
                                //筛选掉重复的
                                Data_Good good = null;
                                // Does a linear search by goods_id: a good already in the list is
                                // updated in place and keeps its row, and a new good is appended.
                                // Example: the list has ids 5 and 7 and the reply brings 7 and 9;
                                // 7 is overwritten and 9 becomes the third row. The cost grows
                                // with list size times page size.
                                for (Data_Good data_Good :
                                        list) {
                                    if (data_Good.goods_id.equals(obj.getString("goods_id"))) {
                                        good = data_Good;
                                        break;
                                    }
                                }
                                if (good == null) {
                                    good = new Data_Good();
                                    list.add(good);
                                }

                                // Every field is overwritten from the reply, so fetching a page
                                // again replaces stale values such as price, commission or sale
                                // status on goods already shown.
                                good.goods_id = obj.getString("goods_id");
                                good.goods_name = obj.getString("goods_name");
                                good.shop_price = obj.getString("shop_price");
                                good.goods_thumb = obj.getString("goods_thumb");
                                good.commission = obj.getString("commission");
                                good.goods_sale = obj.getString("goods_sale");

                                good.is_best = obj.getString("is_best");
                                good.is_hot = obj.getString("is_hot");
                                // sale_status is read as an int. It is sent as the detail screen's
                                // type extra and flipped by onActivityResult.
                                good.sale_status = obj.getInt("sale_status");
                            }
                            // The list refresh happens when result is 1; an error reply other
                            // than the token's ends the pulls through pageNotCome. A parse failure
                            // sends no 274 message.
                            mHandler.obtainMessage(274, tab, 0).sendToTarget();
                        } else {
                            if (obj.getString("info").contains("token")) {
                                // The token case sends no 274 and does not call pageNotCome. The
                                // page counter stays raised and any pull still running is not
                                // finished from here.
                                get_TOKEN();
                            } else {
                                // The server's info text is shown as it arrives, and then the page
                                // counts as not come.
                                ToastUtil.showText(getBaseContext(), obj.getString("info"));
                                pageNotCome(tab, page);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed request leaves the lists as they were; pageNotCome ends the pulls.
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    pageNotCome(tab, page);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    destroyDialog();
                }


            });
        }
    }

    /**
     * A page that did not come: the tab's counter goes back from it, so the next pull up asks for
     * it again, and 274 ends the pulls and redraws the tab.
     */
    private void pageNotCome(int tab, int page) {
        switch (tab) {
            case 0:
                // The counter steps back only if it still equals the failed page, so a reset to 0
                // or a newer pull made during the request keeps its value, and page 0 never steps
                // back. Example: PAGE_Price is 2 and page 2 fails; the counter becomes 1, so the
                // next pull up asks for page 2 again.
                if (page > 0 && PAGE_Price == page) {
                    PAGE_Price--;
                }
                break;
            case 1:
                if (page > 0 && PAGE_Comm == page) {
                    PAGE_Comm--;
                }
                break;
            case 2:
                if (page > 0 && PAGE_Sale == page) {
                    PAGE_Sale--;
                }
                break;
            default:
                break;
        }
        // Message 274 is sent in every case, even when the counter did not change, so the pulls
        // always end and the tab's empty view is updated.
        mHandler.obtainMessage(274, tab, 0).sendToTarget();
    }
}
