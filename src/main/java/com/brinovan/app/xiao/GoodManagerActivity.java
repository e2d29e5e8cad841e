/*
 * Lists goods in a three-page pager, sorted by price, commission or sales, each for two statuses,
 * STATUS_SELLING and STATUS_SELLED, chosen by FLAG_IS_SELLING, so six lists and twelve page
 * counters are kept. Every load goes through initData, which pages through
 * HttpRestClient.Goods_Manager, merges goods by goods_id into the list it is given and posts
 * message 274, whose handler redraws that tab and ends the pull indicators. Header taps, the
 * status segment, pulls and page swipes decide which list, sort direction and page are asked for.
 * In check mode goods can be marked and sent to Take_Down, which removes them from the three lists
 * of the shown status.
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

public class GoodManagerActivity extends BaseActivity implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    /**
     * Which status all three tabs show: true for the STATUS_SELLING lists, false for the
     * STATUS_SELLED lists. Requests, item clicks, footer loads, redraws and take-downs each read
     * it to pick one of a tab's two lists, and the search screen receives it as an extra.
     */
    private boolean FLAG_IS_SELLING = true;
    /**
     * Sort direction of each tab: true asks for TYPE_UP, false for TYPE_DOWN. A tap on the header
     * of the tab already shown flips that tab's flag, and initAllState sets all three back to
     * false.
     */
    private boolean FLAG_PRICE_UP = false;
    private boolean FLAG_COMM_UP = false;
    private boolean FLAG_SALE_UP = false;
    /**
     * Whether the check-all icon is on, kept per tab so that onPageSelected and Edit can show the
     * right icon for the tab that comes into view; op_cancel and initAllState set them back to
     * false.
     */
    private boolean FLAG_PRICE_CHECK_ALL = false;
    private boolean FLAG_COMM_CHECK_ALL = false;
    private boolean FLAG_SALE_CHECK_ALL = false;
    //UI
    private View mSeg;
    /**
     * Two bottom bars: mOp in normal mode and mOp_2 while the shown tab's adapter is in check
     * mode. Every place that touches them makes one visible and the other gone.
     */
    private View mOp;
    private View mOp_2;
    /**
     * Header views of the three tabs; mTxt_sell and mImg_Sell belong to the sales tab, as their
     * ids show, while mTxt_Selling and mTxt_Selled are the two status labels.
     */
    private TextView mTxt_sell;
    private TextView mTxt_Selling;
    private TextView mTxt_Selled;
    private TextView mTxt_price;
    private TextView mTxt_comm;
    private ImageView mImg_CheckAll;
    private ImageView mImg_Price;
    private ImageView mImg_Comm;
    private ImageView mImg_Sell;

    /**
     * The price tab's list view, adapter, selling list and pull view; the commission and sales
     * tabs below have the same four parts. Each tab has one adapter but two lists, and the status
     * buttons hand one or the other to it with setData.
     */
    private ListView mListView_price;
    private GoodAdapter mAdapter_price;
    private List<Data_Good> mList_Data_Price = new ArrayList<Data_Good>();
    private AbPullToRefreshView mPullToRefreshView_price;

    private ListView mListView_comm;
    private GoodAdapter mAdapter_comm;
    private List<Data_Good> mList_Data_Comm = new ArrayList<Data_Good>();
    private AbPullToRefreshView mPullToRefreshView_comm;

    private ListView mListView_sale;
    private GoodAdapter mAdapter_sale;
    private List<Data_Good> mList_Data_Sale = new ArrayList<Data_Good>();
    private AbPullToRefreshView mPullToRefreshView_sale;

    /**
     * STATUS_SELLED list of each tab, filled, cleared and pruned the same way as the matching
     * selling list.
     */
    private List<Data_Good> mList_Data_Price_Selled = new ArrayList<Data_Good>();
    private List<Data_Good> mList_Data_Comm_Selled = new ArrayList<Data_Good>();
    private List<Data_Good> mList_Data_Sale_selled = new ArrayList<Data_Good>();

    /**
     * Current tab: 0 is price, 1 is commission and 2 is sales. It is set in onPageSelected and
     * decides where requests, footer loads and take-downs go; a reply goes to the tab it was asked
     * for.
     */
    private int PAGE_INDEX = 0;


    /**
     * Page last asked for, per tab and status. Footer loads add one, header refreshes and sort
     * changes set it to 0, and loadFailed takes back a footer advance that came to nothing. A
     * reply clears its list only if this counter reads 0 when the reply arrives.
     */
    private int PAGE_Price = 0;
    private int PAGE_Comm = 0;
    private int PAGE_Sale = 0;

    private int PAGE_Price_Selled = 0;
    private int PAGE_Comm_Selled = 0;
    private int PAGE_Sale_Selled = 0;

    /**
     * Page totals taken from the reply's count and used as a number of pages: with count 3, pages
     * 0 to 2 can load. Each stays 0 until a reply for that tab and status arrives, so a footer
     * pull before then ends at once.
     */
    private int PAGE_ALL_Price = 0;
    private int PAGE_ALL_Comm = 0;
    private int PAGE_ALL_Sale = 0;

    private int PAGE_ALL_Price_Selled = 0;
    private int PAGE_ALL_Comm_Selled = 0;
    private int PAGE_ALL_Sale_Selled = 0;

    /**
     * Totals read from every successful reply, whatever tab or status it was for, and written into
     * the two status labels by message 274.
     */
    private int goods_in_count;
    private int goods_out_count;

    private MyViewpager mViewPager;
    /**
     * The three page views in pager order, price, commission and sales, matching PAGE_INDEX 0 to
     * 2. The pager adapter adds and removes these same views, so each keeps its list view, adapter
     * and pull view across swipes.
     */
    private List<View> mList_View = new ArrayList<View>();

    /**
     * Placeholder of each page; message 274 shows it when the list for the current status is empty
     * and hides it otherwise.
     */
    private ImageView NO_DATA_Price_img;
    private TextView NO_DATA_Price_txt;
    private View NO_DATA_Price;

    private ImageView NO_DATA_Comm_img;
    private TextView NO_DATA_Comm_txt;
    private View NO_DATA_Comm;

    private ImageView NO_DATA_Sale_img;
    private TextView NO_DATA_Sale_txt;
    private View NO_DATA_Sale;

    /**
     * Good last tapped in any tab, in either mode. onActivityResult uses its goods_id to find the
     * good the detail screen reported on, so it must be set before that screen is opened.
     */
    private Data_Good mOP_Good;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_manager);
        // initView has to run before the first load: it builds mHandler, the adapters, the pull
        // views and the placeholders that the reply handling reaches through message 274.
        initView();
        // First load: price tab, selling list, page 0, sent with empty strings for sort and
        // direction, while every later load passes a BY value and a TYPE value.
        initData(mList_Data_Price, Data_Good.STATUS_SELLING, "", "", PAGE_Price);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        // Messages: 547 calls get_TOKEN, 546 reloads the current tab with its current status, sort
        // and page, and 274 redraws the tab in arg1 after its load.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 547:
                        get_TOKEN();
                        break;
                    case 546:
                        // The list and page counter are chosen from PAGE_INDEX, that tab's sort
                        // flag and FLAG_IS_SELLING as they are when the message is handled. The
                        // counter is not reset, so the page last asked for is asked for again, and
                        // goods already in the list are merged with the reply.
                        switch (PAGE_INDEX) {
                            case 0:
                                if (FLAG_PRICE_UP) {
                                    if (FLAG_IS_SELLING) {
                                        initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                                    } else {
                                        initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price_Selled);
                                    }
                                } else {
                                    if (FLAG_IS_SELLING) {
                                        initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                                    } else {
                                        initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price_Selled);
                                    }
                                }
                                break;
                            case 1:
                                if (FLAG_COMM_UP) {
                                    if (FLAG_IS_SELLING) {
                                        initData(mList_Data_Comm, Data_Good.STATUS_SELLING, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                                    } else {
                                        initData(mList_Data_Comm_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm_Selled);
                                    }
                                } else {
                                    if (FLAG_IS_SELLING) {
                                        initData(mList_Data_Comm, Data_Good.STATUS_SELLING, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                                    } else {
                                        initData(mList_Data_Comm_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm_Selled);
                                    }
                                }
                                break;
                            case 2:
                                if (FLAG_SALE_UP) {
                                    if (FLAG_IS_SELLING) {
                                        initData(mList_Data_Sale, Data_Good.STATUS_SELLING, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                                    } else {
                                        initData(mList_Data_Sale_selled, Data_Good.STATUS_SELLED, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale_Selled);
                                    }
                                } else {
                                    if (FLAG_IS_SELLING) {
                                        initData(mList_Data_Sale, Data_Good.STATUS_SELLING, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                                    } else {
                                        initData(mList_Data_Sale_selled, Data_Good.STATUS_SELLED, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale_Selled);
                                    }
                                }
                                break;
                        }
                        break;
                    case 274:
                        // Message 274 is sent by initData once a reply has filled the list of the
                        // tab in arg1, or once its request came to nothing.
                        switch (msg.arg1) {
                            case 0:
                                // FLAG_IS_SELLING is read when the message is handled, so the
                                // placeholder follows the list on screen now, which may not be the
                                // list the reply wrote into if the status changed meanwhile.
                                if (FLAG_IS_SELLING) {
                                    if (mList_Data_Price != null && mList_Data_Price.size() == 0) {
                                        NO_DATA_Price.setVisibility(View.VISIBLE);
                                    } else {
                                        NO_DATA_Price.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (mList_Data_Price_Selled != null && mList_Data_Price_Selled.size() == 0) {
                                        NO_DATA_Price.setVisibility(View.VISIBLE);
                                    } else {
                                        NO_DATA_Price.setVisibility(View.GONE);
                                    }
                                }

                                // The reply wrote straight into the list, so the adapter is told
                                // here; only the adapter of the tab in arg1 is notified.
                                mAdapter_price.notifyDataSetChanged();
                                break;
                            case 1:
                                if (FLAG_IS_SELLING) {
                                    if (mList_Data_Comm.size() == 0) {
                                        NO_DATA_Comm.setVisibility(View.VISIBLE);
                                    } else {
                                        NO_DATA_Comm.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (mList_Data_Comm_Selled.size() == 0) {
                                        NO_DATA_Comm.setVisibility(View.VISIBLE);
                                    } else {
                                        NO_DATA_Comm.setVisibility(View.GONE);
                                    }
                                }
                                mAdapter_comm.notifyDataSetChanged();
                                break;
                            case 2:
                                if (FLAG_IS_SELLING) {
                                    if (mList_Data_Sale.size() == 0) {
                                        NO_DATA_Sale.setVisibility(View.VISIBLE);
                                    } else {
                                        NO_DATA_Sale.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (mList_Data_Sale_selled.size() == 0) {
                                        NO_DATA_Sale.setVisibility(View.VISIBLE);
                                    } else {
                                        NO_DATA_Sale.setVisibility(View.GONE);
                                    }
                                }
                                mAdapter_sale.notifyDataSetChanged();
                                break;
                        }
                        // The status labels follow every reply, whichever tab, zero included.
                        TextView sell = (TextView) findViewById(R.id.goodManager_selling);
                        // The labels get the totals in brackets: with goods_in_count 5 and
                        // goods_out_count 2 they end in (5) and (2). Both totals are those of the
                        // last successful reply.
                        sell.setText("正在销售(" + goods_in_count + ")");
                        TextView selled = (TextView) findViewById(R.id.goodManager_selled);
                        selled.setText("已售罄(" + goods_out_count + ")");
                        // All three pull views are finished here, whichever tab loaded. Apart from
                        // the last-page case in onFooterLoad, the indicators are finished only
                        // here, after a reply or a failure.
                        mPullToRefreshView_price.onFooterLoadFinish();
                        mPullToRefreshView_comm.onFooterLoadFinish();
                        mPullToRefreshView_sale.onFooterLoadFinish();
                        mPullToRefreshView_price.onHeaderRefreshFinish();
                        mPullToRefreshView_comm.onHeaderRefreshFinish();
                        mPullToRefreshView_sale.onHeaderRefreshFinish();
                        break;
                }
            }
        };
        // Every tappable control goes to onClick, which tells them apart by view id.
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        findViewById(R.id.goodManager_selling).setOnClickListener(this);
        findViewById(R.id.goodManager_selled).setOnClickListener(this);
        findViewById(R.id.goodManager_price).setOnClickListener(this);
        findViewById(R.id.goodManager_comm).setOnClickListener(this);
        findViewById(R.id.goodManager_sale).setOnClickListener(this);
        findViewById(R.id.goodManager_Add).setOnClickListener(this);
        findViewById(R.id.goodManager_Edit).setOnClickListener(this);
        findViewById(R.id.goodManager_check_all).setOnClickListener(this);
        findViewById(R.id.goodManager_take_down).setOnClickListener(this);
        findViewById(R.id.goodManager_op_cancel).setOnClickListener(this);

        mSeg = findViewById(R.id.goodManager_seg);
        mOp = findViewById(R.id.goodManager_Op);
        mOp_2 = findViewById(R.id.goodManager_Op_2);
        mTxt_Selling = (TextView) findViewById(R.id.goodManager_selling);
        mTxt_Selled = (TextView) findViewById(R.id.goodManager_selled);
        mTxt_price = (TextView) findViewById(R.id.goodManager_price_txt);
        mTxt_comm = (TextView) findViewById(R.id.goodManager_comm_txt);
        mTxt_sell = (TextView) findViewById(R.id.goodManager_sale_txt);
        // The price tab is the first page shown, so its header starts highlighted; later the
        // highlight is moved by initTable and the header or page handlers.
        mTxt_price.setTextColor(getResources().getColor(R.color.txt_pink_color));
        mImg_Price = (ImageView) findViewById(R.id.goodManager_price_img);
        mImg_Comm = (ImageView) findViewById(R.id.goodManager_comm_img);
        mImg_Sell = (ImageView) findViewById(R.id.goodManager_sale_img);
        mImg_CheckAll = (ImageView) findViewById(R.id.goodManager_check_all_img);

        // One margin row per list is added as a header view, so position 0 of each list is that
        // row and goods start at position 1; the item click handlers depend on this offset.
        View mListView_priceHead = getLayoutInflater().inflate(R.layout.item_margin, mListView_price, false);

        // All three pages use the same layout, so each page's parts are looked up in its own root
        // view, where the ids are unique, and not through the activity.
        View price_view = getLayoutInflater().inflate(R.layout.item_pullrefresh_listview, null);
        View comm_view = getLayoutInflater().inflate(R.layout.item_pullrefresh_listview, null);
        View sale_view = getLayoutInflater().inflate(R.layout.item_pullrefresh_listview, null);

        mList_View.add(price_view);
        mList_View.add(comm_view);
        mList_View.add(sale_view);

        NO_DATA_Price = price_view.findViewById(R.id.no_data);
        NO_DATA_Price_txt = (TextView) price_view.findViewById(R.id.no_data_txt);
        NO_DATA_Price_img = (ImageView) price_view.findViewById(R.id.no_data_img);
        NO_DATA_Price_img.setImageResource(R.drawable.icon_no_good);
        NO_DATA_Price_txt.setText("你还没有添加商品哦~");
        // The activity listens to header and footer pulls of all three pull views; onFooterLoad
        // and onHeaderRefresh go by PAGE_INDEX, not by the view passed in.
        mPullToRefreshView_price = (AbPullToRefreshView) price_view.findViewById(R.id.mPullRefreshView);
        mListView_price = (ListView) price_view.findViewById(R.id.mListView);
        mListView_price.addHeaderView(mListView_priceHead);
        mPullToRefreshView_price.setOnHeaderRefreshListener(this);
        mPullToRefreshView_price.setOnFooterLoadListener(this);
        mPullToRefreshView_price.setPullRefreshEnable(true);
        // The adapter starts on the selling list; the status buttons swap in the STATUS_SELLED
        // list with setData and back again.
        mAdapter_price = new GoodAdapter(GoodManagerActivity.this, mList_Data_Price);
        mListView_price.setAdapter(mAdapter_price);
        mListView_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the margin header and is ignored; position n maps to list index n
                // - 1, so a tap at position 3 is the good at index 2 of the list for the current
                // status.
                if (position != 0) {
                    // Outside check mode a tap opens GoodDetailActivity with the good's
                    // sale_status and goods_id; its result code comes back to onActivityResult,
                    // which looks the good up through mOP_Good.
                    if (!mAdapter_price.getCHECK_VISIBLE()) {
                        Intent intent = new Intent(GoodManagerActivity.this, GoodDetailActivity.class);
                        if (FLAG_IS_SELLING) {
                            mOP_Good = mList_Data_Price.get(position - 1);
                            intent.putExtra("type", mOP_Good.sale_status);
                            intent.putExtra("goods_id", mOP_Good.goods_id);
                        } else {
                            mOP_Good = mList_Data_Price_Selled.get(position - 1);
                            intent.putExtra("type", mOP_Good.sale_status);
                            intent.putExtra("goods_id", mOP_Good.goods_id);
                        }
                        startActivityForResult(intent, AppData.Activity_Request_1);
                    } else {
                        // In check mode the tap flips isCheck on the good and swaps the icon on
                        // the tapped row directly, without notifying the adapter. The take-down
                        // button later collects the goods whose isCheck is set.
                        if (FLAG_IS_SELLING) {
                            mOP_Good = mList_Data_Price.get(position - 1);
                        } else {
                            mOP_Good = mList_Data_Price_Selled.get(position - 1);
                        }
                        mOP_Good.isCheck = !mOP_Good.isCheck;
                        ImageView imageView = (ImageView) view.findViewById(R.id.item_good_check);
                        if (mOP_Good.isCheck) {
                            imageView.setImageResource(R.drawable.icon_checked);
                        } else {
                            imageView.setImageResource(R.drawable.icon_uncheck);
                        }
                    }
                }
            }
        });

        // ================================================================================================== Comm
        View mListView_commHead = getLayoutInflater().inflate(R.layout.item_margin, mListView_comm, false);
        NO_DATA_Comm = comm_view.findViewById(R.id.no_data);
        NO_DATA_Comm_txt = (TextView) comm_view.findViewById(R.id.no_data_txt);
        NO_DATA_Comm_img = (ImageView) comm_view.findViewById(R.id.no_data_img);
        NO_DATA_Comm_img.setImageResource(R.drawable.icon_no_good);
        NO_DATA_Comm_txt.setText("你还没有添加商品哦~");

        mPullToRefreshView_comm = (AbPullToRefreshView) comm_view.findViewById(R.id.mPullRefreshView);
        mListView_comm = (ListView) comm_view.findViewById(R.id.mListView);
        mListView_comm.addHeaderView(mListView_commHead);
        mPullToRefreshView_comm.setOnHeaderRefreshListener(this);
        mPullToRefreshView_comm.setOnFooterLoadListener(this);
        mPullToRefreshView_comm.setPullRefreshEnable(true);
        mAdapter_comm = new GoodAdapter(GoodManagerActivity.this, mList_Data_Comm);
        mListView_comm.setAdapter(mAdapter_comm);
        // Same rules as the price list, on the commission lists: header row at 0, detail screen
        // outside check mode, isCheck toggled inside it.
        mListView_comm.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (position != 0) {
                    if (!mAdapter_comm.getCHECK_VISIBLE()) {
                        Intent intent = new Intent(GoodManagerActivity.this, GoodDetailActivity.class);
                        if (FLAG_IS_SELLING) {
                            mOP_Good = mList_Data_Comm.get(position - 1);
                            intent.putExtra("type", mOP_Good.sale_status);
                            intent.putExtra("goods_id", mOP_Good.goods_id);
                        } else {
                            mOP_Good = mList_Data_Comm_Selled.get(position - 1);
                            intent.putExtra("type", mOP_Good.sale_status);
                            intent.putExtra("goods_id", mOP_Good.goods_id);
                        }
                        startActivityForResult(intent, AppData.Activity_Request_1);
                    } else {
                        if (FLAG_IS_SELLING) {
                            mOP_Good = mList_Data_Comm.get(position - 1);
                        } else {
                            mOP_Good = mList_Data_Comm_Selled.get(position - 1);
                        }
                        mOP_Good.isCheck = !mOP_Good.isCheck;
                        ImageView imageView = (ImageView) view.findViewById(R.id.item_good_check);
                        if (mOP_Good.isCheck) {
                            imageView.setImageResource(R.drawable.icon_checked);
                        } else {
                            imageView.setImageResource(R.drawable.icon_uncheck);
                        }
                    }
                }
            }
        });

        // ================================================================================================== Sale
        View mListView_saleHead = getLayoutInflater().inflate(R.layout.item_margin, mListView_sale, false);
        NO_DATA_Sale = sale_view.findViewById(R.id.no_data);
        NO_DATA_Sale_txt = (TextView) sale_view.findViewById(R.id.no_data_txt);
        NO_DATA_Sale_img = (ImageView) sale_view.findViewById(R.id.no_data_img);
        NO_DATA_Sale_img.setImageResource(R.drawable.icon_no_good);
        NO_DATA_Sale_txt.setText("你还没有添加商品哦~");

        mPullToRefreshView_sale = (AbPullToRefreshView) sale_view.findViewById(R.id.mPullRefreshView);
        mListView_sale = (ListView) sale_view.findViewById(R.id.mListView);
        mListView_sale.addHeaderView(mListView_saleHead);
        mPullToRefreshView_sale.setOnHeaderRefreshListener(this);
        mPullToRefreshView_sale.setOnFooterLoadListener(this);
        mPullToRefreshView_sale.setPullRefreshEnable(true);
        mAdapter_sale = new GoodAdapter(GoodManagerActivity.this, mList_Data_Sale);
        mListView_sale.setAdapter(mAdapter_sale);
        // Same rules again, on the sales lists.
        mListView_sale.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (position != 0) {
                    if (!mAdapter_sale.getCHECK_VISIBLE()) {
                        Intent intent = new Intent(GoodManagerActivity.this, GoodDetailActivity.class);
                        if (FLAG_IS_SELLING) {
                            mOP_Good = mList_Data_Sale.get(position - 1);
                            intent.putExtra("type", mOP_Good.sale_status);
                            intent.putExtra("goods_id", mOP_Good.goods_id);
                        } else {
                            mOP_Good = mList_Data_Sale_selled.get(position - 1);
                            intent.putExtra("type", mOP_Good.sale_status);
                            intent.putExtra("goods_id", mOP_Good.goods_id);
                        }
                        startActivityForResult(intent, AppData.Activity_Request_1);
                    } else {
                        if (FLAG_IS_SELLING) {
                            mOP_Good = mList_Data_Sale.get(position - 1);
                        } else {
                            mOP_Good = mList_Data_Sale_selled.get(position - 1);
                        }
                        mOP_Good.isCheck = !mOP_Good.isCheck;
                        ImageView imageView = (ImageView) view.findViewById(R.id.item_good_check);
                        if (mOP_Good.isCheck) {
                            imageView.setImageResource(R.drawable.icon_checked);
                        } else {
                            imageView.setImageResource(R.drawable.icon_uncheck);
                        }
                    }
                }
            }
        });

        mViewPager = (MyViewpager) findViewById(R.id.goodManager_viewPager);
        // A plain PagerAdapter over the three fixed views in mList_View; each page's view is also
        // its key object, so isViewFromObject compares identity.
        PagerAdapter pagerAdapter = new PagerAdapter() {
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
                // The stored view itself is added and returned, so pages are never inflated again
                // and keep their scroll position and adapter.
                container.addView(mList_View.get(position), 0);
                return mList_View.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing only detaches the view from the pager; it stays in mList_View and is
                // added again when its page comes back.
                container.removeView(mList_View.get(position));
            }
        };
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int page) {
                // initTable unlights all three headers first, so that only the header of the
                // selected page is lit below.
                initTable();
                switch (page) {
                    case 0:
                        // PAGE_INDEX is assigned only here, so header clicks reach it through
                        // setCurrentItem, and every request made before a swipe settles still goes
                        // to the old tab.
                        PAGE_INDEX = 0;
                        mAdapter_price.notifyDataSetChanged();
                        mImg_Price.setVisibility(View.VISIBLE);
                        mTxt_price.setTextColor(getResources().getColor(R.color.txt_pink_color));
                        // Each adapter keeps its own check mode, so the bottom bar and check-all
                        // icon follow the tab just shown: Edit on one tab does not put the other
                        // tabs in check mode.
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
                        // A tab loads on arrival only when its list for the current status is
                        // empty; a filled list is shown as it is, with no request, until a pull or
                        // a sort tap reloads it.
                        if (FLAG_IS_SELLING) {
                            if (mList_Data_Price.size() == 0) {
                                if (FLAG_PRICE_UP) {
                                    initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                                } else {
                                    initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                                }
                            }
                        } else {
                            if (mList_Data_Price_Selled != null && mList_Data_Price_Selled.size() == 0) {
                                if (FLAG_PRICE_UP) {
                                    initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price_Selled);
                                } else {
                                    initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price_Selled);
                                }
                            }
                        }
                        break;
                    case 1:
                        PAGE_INDEX = 1;
                        mAdapter_comm.notifyDataSetChanged();
                        mImg_Comm.setVisibility(View.VISIBLE);
                        mTxt_comm.setTextColor(getResources().getColor(R.color.txt_pink_color));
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
                        if (FLAG_IS_SELLING) {
                            if (mList_Data_Comm.size() == 0) {
                                if (FLAG_COMM_UP) {
                                    initData(mList_Data_Comm, Data_Good.STATUS_SELLING, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                                } else {
                                    initData(mList_Data_Comm, Data_Good.STATUS_SELLING, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                                }
                            }
                        } else {
                            if (mList_Data_Comm_Selled.size() == 0) {
                                if (FLAG_COMM_UP) {
                                    initData(mList_Data_Comm_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm_Selled);
                                } else {
                                    initData(mList_Data_Comm_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm_Selled);
                                }
                            }
                        }
                        break;
                    case 2:
                        PAGE_INDEX = 2;
                        mAdapter_sale.notifyDataSetChanged();
                        mImg_Sell.setVisibility(View.VISIBLE);
                        mTxt_sell.setTextColor(getResources().getColor(R.color.txt_pink_color));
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
                        if (FLAG_IS_SELLING) {
                            if (mList_Data_Sale.size() == 0) {
                                if (FLAG_SALE_UP) {
                                    initData(mList_Data_Sale, Data_Good.STATUS_SELLING, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                                } else {
                                    initData(mList_Data_Sale, Data_Good.STATUS_SELLING, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                                }
                            }
                        } else {
                            if (mList_Data_Sale_selled.size() == 0) {
                                if (FLAG_SALE_UP) {
                                    initData(mList_Data_Sale_selled, Data_Good.STATUS_SELLED, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale_Selled);
                                } else {
                                    initData(mList_Data_Sale_selled, Data_Good.STATUS_SELLED, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale_Selled);
                                }
                            }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, not the request code. Activity_Result_7 removes
        // mOP_Good's goods_id from all three lists of the current status, since the three tabs
        // hold the same goods in different orders.
        switch (resultCode) {
            case AppData.Activity_Result_7:
                if (FLAG_IS_SELLING) {
                    for (Data_Good good : mList_Data_Price) {
                        // The break right after remove ends the loop before its iterator moves on,
                        // which keeps the removal inside a for-each loop from throwing
                        // ConcurrentModificationException; only the first good with that id is
                        // removed.
                        if (mOP_Good.goods_id.equals(good.goods_id)) {
                            mList_Data_Price.remove(good);
                            break;
                        }
                    }
                    for (Data_Good good : mList_Data_Comm) {
                        if (mOP_Good.goods_id.equals(good.goods_id)) {
                            mList_Data_Comm.remove(good);
                            break;
                        }
                    }
                    for (Data_Good good : mList_Data_Sale) {
                        if (mOP_Good.goods_id.equals(good.goods_id)) {
                            mList_Data_Sale.remove(good);
                            break;
                        }
                    }
                } else {
                    for (Data_Good good : mList_Data_Price_Selled) {
                        if (mOP_Good.goods_id.equals(good.goods_id)) {
                            mList_Data_Price_Selled.remove(good);
                            break;
                        }
                    }
                    for (Data_Good good : mList_Data_Comm_Selled) {
                        if (mOP_Good.goods_id.equals(good.goods_id)) {
                            mList_Data_Comm_Selled.remove(good);
                            break;
                        }
                    }
                    for (Data_Good good : mList_Data_Sale_selled) {
                        if (mOP_Good.goods_id.equals(good.goods_id)) {
                            mList_Data_Sale_selled.remove(good);
                            break;
                        }
                    }
                }
                // All three adapters are told, as all three lists of the status may have changed.
                mAdapter_price.notifyDataSetChanged();
                mAdapter_comm.notifyDataSetChanged();
                mAdapter_sale.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search:
                Intent search = new Intent(GoodManagerActivity.this, GoodSearchActivity.class);
                // The search screen receives the status shown here as a boolean extra.
                search.putExtra("FLAG_IS_SELLING", FLAG_IS_SELLING);
                startActivity(search);
                break;
            case R.id.goodManager_selling:
                // FLAG_IS_SELLING is set before initAllState, whose setCurrentItem(0) can run
                // onPageSelected, and that handler reads the flag to choose a list.
                FLAG_IS_SELLING = true;
                initAllState();
                // After initAllState the three selling lists are empty and FLAG_PRICE_UP is false,
                // so the check below always passes and the price tab always loads with TYPE_DOWN.
                mAdapter_price.setData(mList_Data_Price);
                mAdapter_comm.setData(mList_Data_Comm);
                mAdapter_sale.setData(mList_Data_Sale);

                // The segment background and the two label colours swap to mark which status is
                // on.
                mSeg.setBackgroundResource(R.drawable.seg_left);
                mTxt_Selling.setTextColor(getResources().getColor(R.color.white));
                mTxt_Selled.setTextColor(getResources().getColor(R.color.txt_pink_color));
                if (mList_Data_Price.size() == 0) {
                    if (FLAG_PRICE_UP) {
                        initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                    } else {
                        initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                    }
                }
                break;
            case R.id.goodManager_selled:
                FLAG_IS_SELLING = false;
                initAllState();
                mAdapter_price.setData(mList_Data_Price_Selled);
                // Only the price adapter is notified here, because initAllState leaves the price
                // tab shown; the other adapters are notified when onPageSelected shows their page.
                mAdapter_price.notifyDataSetChanged();
                mAdapter_comm.setData(mList_Data_Comm_Selled);
                mAdapter_sale.setData(mList_Data_Sale_selled);

                mSeg.setBackgroundResource(R.drawable.seg_right);
                mTxt_Selling.setTextColor(getResources().getColor(R.color.txt_pink_color));
                mTxt_Selled.setTextColor(getResources().getColor(R.color.white));
                if (mList_Data_Price_Selled.size() == 0) {
                    if (FLAG_PRICE_UP) {
                        initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price_Selled);
                    } else {
                        initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price_Selled);
                    }
                }
                break;
            case R.id.goodManager_price:
                // A tap on the header of the tab already shown flips its sort and reloads from
                // page 0; a tap on another tab only moves to it, keeping that tab's sort and list.
                if (mViewPager.getCurrentItem() == 0) {
                    mImg_Price.setVisibility(View.VISIBLE);
                    // Starting from false, the first tap gives true, TYPE_UP and the price_up
                    // arrow; a second tap goes back to TYPE_DOWN and price_down.
                    FLAG_PRICE_UP = !FLAG_PRICE_UP;
                    // The list is cleared below, so paging starts again from the first page.
                    if (FLAG_IS_SELLING) PAGE_Price = 0; else PAGE_Price_Selled = 0;
                    if (FLAG_PRICE_UP) {
                        mImg_Price.setImageResource(R.drawable.price_up);
                        if (FLAG_IS_SELLING) {
                            mList_Data_Price.clear();
                            initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                        } else {
                            mList_Data_Price_Selled.clear();
                            initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price_Selled);
                        }
                    } else {
                        mImg_Price.setImageResource(R.drawable.price_down);
                        if (FLAG_IS_SELLING) {
                            mList_Data_Price.clear();
                            initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                        } else {
                            mList_Data_Price_Selled.clear();
                            initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price_Selled);
                        }
                    }
                    // The list shown was emptied: the adapter hears of it at once.
                    mAdapter_price.notifyDataSetChanged();
                }
                // initTable and the two lines after it light the price header again whichever
                // branch ran. If the pager was on another page, setCurrentItem(0) runs
                // onPageSelected for page 0, which loads the price list when it is empty; on page
                // 0 already it does not fire the listener again.
                initTable();
                mImg_Price.setVisibility(View.VISIBLE);
                mTxt_price.setTextColor(getResources().getColor(R.color.txt_pink_color));
                mViewPager.setCurrentItem(0);
                break;
            case R.id.goodManager_comm:
                if (mViewPager.getCurrentItem() == 1) {
                    // Same as the price header, for the commission tab with its own flag and
                    // counters; all three tabs use the price_up and price_down arrows.
                    FLAG_COMM_UP = !FLAG_COMM_UP;
                    if (FLAG_IS_SELLING) PAGE_Comm = 0; else PAGE_Comm_Selled = 0;
                    if (FLAG_COMM_UP) {
                        mImg_Comm.setImageResource(R.drawable.price_up);
                        if (FLAG_IS_SELLING) {
                            mList_Data_Comm.clear();
                            initData(mList_Data_Comm, Data_Good.STATUS_SELLING, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                        } else {
                            mList_Data_Comm_Selled.clear();
                            initData(mList_Data_Comm_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm_Selled);
                        }
                    } else {
                        mImg_Comm.setImageResource(R.drawable.price_down);
                        if (FLAG_IS_SELLING) {
                            mList_Data_Comm.clear();
                            initData(mList_Data_Comm, Data_Good.STATUS_SELLING, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                        } else {
                            mList_Data_Comm_Selled.clear();
                            initData(mList_Data_Comm_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm_Selled);
                        }
                    }
                    mAdapter_comm.notifyDataSetChanged();
                }
                initTable();
                mImg_Comm.setVisibility(View.VISIBLE);
                mTxt_comm.setTextColor(getResources().getColor(R.color.txt_pink_color));
                mViewPager.setCurrentItem(1);
                break;
            case R.id.goodManager_sale:
                if (mViewPager.getCurrentItem() == 2) {
                    // Same again for the sales tab.
                    FLAG_SALE_UP = !FLAG_SALE_UP;
                    if (FLAG_IS_SELLING) PAGE_Sale = 0; else PAGE_Sale_Selled = 0;
                    if (FLAG_SALE_UP) {
                        mImg_Sell.setImageResource(R.drawable.price_up);
                        if (FLAG_IS_SELLING) {
                            mList_Data_Sale.clear();
                            initData(mList_Data_Sale, Data_Good.STATUS_SELLING, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                        } else {
                            mList_Data_Sale_selled.clear();
                            initData(mList_Data_Sale_selled, Data_Good.STATUS_SELLED, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale_Selled);
                        }
                    } else {
                        mImg_Sell.setImageResource(R.drawable.price_down);
                        if (FLAG_IS_SELLING) {
                            mList_Data_Sale.clear();
                            initData(mList_Data_Sale, Data_Good.STATUS_SELLING, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                        } else {
                            mList_Data_Sale_selled.clear();
                            initData(mList_Data_Sale_selled, Data_Good.STATUS_SELLED, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale_Selled);
                        }
                    }
                    mAdapter_sale.notifyDataSetChanged();
                }
                initTable();
                mImg_Sell.setVisibility(View.VISIBLE);
                mTxt_sell.setTextColor(getResources().getColor(R.color.txt_pink_color));
                mViewPager.setCurrentItem(2);
                break;
            case R.id.goodManager_Add:
                // The add screen is opened with startActivity, so onActivityResult does not hear
                // back from it.
                startActivity(new Intent(GoodManagerActivity.this, GoodAddActivity.class));
                break;
            case R.id.goodManager_Edit:
                // Edit puts only the shown tab's adapter in check mode; the shared check-all icon
                // is set from that tab's own flag.
                mOp.setVisibility(View.GONE);
                mOp_2.setVisibility(View.VISIBLE);
                switch (mViewPager.getCurrentItem()) {
                    case 0:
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
                        // Check all flips the shown tab's flag, updates the shared icon to match
                        // and hands the new value to that tab's adapter.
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
            case R.id.goodManager_take_down:
                // The ids of checked goods in the list the shown tab and status display are
                // joined, each followed by a comma.
                String goods_ids = "";
                switch (PAGE_INDEX) {
                    case 0:
                        if (FLAG_IS_SELLING) {
                            for (Data_Good good : mList_Data_Price) {
                                if (good.isCheck) {
                                    goods_ids += good.goods_id + ",";
                                }
                            }
                        } else {
                            for (Data_Good good : mList_Data_Price_Selled) {
                                if (good.isCheck) {
                                    goods_ids += good.goods_id + ",";
                                }
                            }
                        }
                        break;
                    case 1:
                        if (FLAG_IS_SELLING) {
                            for (Data_Good good : mList_Data_Comm) {
                                if (good.isCheck) {
                                    goods_ids += good.goods_id + ",";
                                }
                            }
                        } else {
                            for (Data_Good good : mList_Data_Comm_Selled) {
                                if (good.isCheck) {
                                    goods_ids += good.goods_id + ",";
                                }
                            }
                        }
                        break;
                    case 2:
                        if (FLAG_IS_SELLING) {
                            for (Data_Good good : mList_Data_Sale) {
                                if (good.isCheck) {
                                    goods_ids += good.goods_id + ",";
                                }
                            }
                        } else {
                            for (Data_Good good : mList_Data_Sale_selled) {
                                if (good.isCheck) {
                                    goods_ids += good.goods_id + ",";
                                }
                            }
                        }
                        break;
                }
                // No checked good leaves goods_ids empty: a toast is shown and nothing is sent.
                if (StringUtil.isEmpty(goods_ids)) {
                    ToastUtil.showText(GoodManagerActivity.this, "还没勾选下架商品！");
                    return;
                }
                // Checked ids 12 and 40 build 12,40, and cutting the last character gives 12,40,
                // which Take_Down sends and splits again.
                goods_ids = goods_ids.substring(0, goods_ids.length() - 1);
                Take_Down(goods_ids);
                break;
            case R.id.goodManager_op_cancel:
                // Cancel brings back the normal bar, leaves check mode on the shown tab and sets
                // that tab's check-all flag to false, so the icon starts unchecked next time.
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

    //Reset everything temporary
    private void initAllState() {
        // Placeholders are hidden, all check-all and sort flags are cleared, every adapter in
        // check mode leaves it, and the pager returns to the price tab. The sort arrows are set to
        // price_down to match the flags, which are now false, and the lists are emptied from page
        // 0 so that they load again in that order.
        mOp.setVisibility(View.VISIBLE);
        mOp_2.setVisibility(View.GONE);
        mImg_CheckAll.setImageResource(R.drawable.icon_uncheck);

        NO_DATA_Price.setVisibility(View.GONE);
        NO_DATA_Comm.setVisibility(View.GONE);
        NO_DATA_Sale.setVisibility(View.GONE);

        FLAG_PRICE_CHECK_ALL = false;
        FLAG_COMM_CHECK_ALL = false;
        FLAG_SALE_CHECK_ALL = false;

        FLAG_PRICE_UP = false;
        FLAG_COMM_UP = false;
        FLAG_SALE_UP = false;
        mImg_Price.setImageResource(R.drawable.price_down);
        mImg_Comm.setImageResource(R.drawable.price_down);
        mImg_Sell.setImageResource(R.drawable.price_down);
        mList_Data_Price.clear();
        mList_Data_Comm.clear();
        mList_Data_Sale.clear();
        mList_Data_Price_Selled.clear();
        mList_Data_Comm_Selled.clear();
        mList_Data_Sale_selled.clear();
        // All six page counters go to 0 because the lists they page through were just emptied; the
        // page totals keep their values until the next reply.
        PAGE_Price = PAGE_Comm = PAGE_Sale = PAGE_Price_Selled = PAGE_Comm_Selled = PAGE_Sale_Selled = 0;

        // set_CHECK_VISIBLE is called only for adapters in check mode, so adapters already out of
        // it stay out.
        if (mAdapter_price.getCHECK_VISIBLE()) {
            mAdapter_price.set_CHECK_VISIBLE();
        }
        if (mAdapter_comm.getCHECK_VISIBLE()) {
            mAdapter_comm.set_CHECK_VISIBLE();
        }
        if (mAdapter_sale.getCHECK_VISIBLE()) {
            mAdapter_sale.set_CHECK_VISIBLE();
        }
        // The pager goes back to the price tab, whose arrow and flag were reset above.
        mViewPager.setCurrentItem(0);
    }

    //初始化表头内容
    private void initTable() {
        // Every header is set to unselected: arrow hidden, black text, white background. Callers
        // light one header afterwards, so this must run before that.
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
        // The counter of the shown tab and status is advanced before it is checked, and that page
        // is requested only while it is inside the total.
        switch (PAGE_INDEX) {
            case 0:
                if (FLAG_IS_SELLING) {
                    PAGE_Price++;
                    // With PAGE_ALL_Price 3 and PAGE_Price 2, the pull makes it 3, 3 > 2 ends the
                    // load with a toast and the counter stays at 3 until a header refresh or sort
                    // tap sets it back to 0. Before any reply the total is 0, so 1 > -1 ends at
                    // once.
                    if (PAGE_Price > PAGE_ALL_Price - 1) {
                        ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
                        // Only this tab's footer is finished here, since no request goes out and
                        // so no message 274 will come to finish it.
                        mPullToRefreshView_price.onFooterLoadFinish();
                        return;
                    }
                    if (FLAG_PRICE_UP) {
                        initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                    } else {
                        initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                    }
                } else {
                    PAGE_Price_Selled++;
                    if (PAGE_Price_Selled > PAGE_ALL_Price_Selled - 1) {
                        ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
                        mPullToRefreshView_price.onFooterLoadFinish();
                        return;
                    }
                    if (FLAG_PRICE_UP) {
                        initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price_Selled);
                    } else {
                        initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price_Selled);
                    }
                }
                break;
            case 1:
                if (FLAG_IS_SELLING) {
                    PAGE_Comm++;
                    if (PAGE_Comm > PAGE_ALL_Comm - 1) {
                        ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
                        mPullToRefreshView_comm.onFooterLoadFinish();
                        return;
                    }
                    if (FLAG_COMM_UP) {
                        initData(mList_Data_Comm, Data_Good.STATUS_SELLING, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                    } else {
                        initData(mList_Data_Comm, Data_Good.STATUS_SELLING, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                    }
                } else {
                    PAGE_Comm_Selled++;
                    if (PAGE_Comm_Selled > PAGE_ALL_Comm_Selled - 1) {
                        ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
                        mPullToRefreshView_comm.onFooterLoadFinish();
                        return;
                    }
                    if (FLAG_COMM_UP) {
                        initData(mList_Data_Comm_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm_Selled);
                    } else {
                        initData(mList_Data_Comm_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm_Selled);
                    }
                }
                break;
            case 2:
                if (FLAG_IS_SELLING) {
                    PAGE_Sale++;
                    if (PAGE_Sale > PAGE_ALL_Sale - 1) {
                        ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
                        mPullToRefreshView_sale.onFooterLoadFinish();
                        return;
                    }
                    if (FLAG_SALE_UP) {
                        initData(mList_Data_Sale, Data_Good.STATUS_SELLING, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                    } else {
                        initData(mList_Data_Sale, Data_Good.STATUS_SELLING, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                    }
                } else {
                    PAGE_Sale_Selled++;
                    if (PAGE_Sale_Selled > PAGE_ALL_Sale_Selled - 1) {
                        ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
                        mPullToRefreshView_sale.onFooterLoadFinish();
                        return;
                    }
                    if (FLAG_SALE_UP) {
                        initData(mList_Data_Sale_selled, Data_Good.STATUS_SELLED, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale_Selled);
                    } else {
                        initData(mList_Data_Sale_selled, Data_Good.STATUS_SELLED, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale_Selled);
                    }
                }
                break;
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        // The reload starts one second after the pull; the new Handler binds to the looper of the
        // thread running this callback, so the runnable runs on it too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user may have left meanwhile; onDestroy has dropped the lists.
                if (isFinishing()) return;
                // PAGE_INDEX and the flags are read when the runnable runs, a second after the
                // pull. The list is not cleared here: the page-0 reply clears it, so the old goods
                // stay on screen until new ones arrive.
                switch (PAGE_INDEX) {
                    case 0:
                        if (FLAG_IS_SELLING) {
                            PAGE_Price = 0;
                            if (FLAG_PRICE_UP) {
                                initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                            } else {
                                initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                            }
                        } else {
                            PAGE_Price_Selled = 0;
                            if (FLAG_PRICE_UP) {
                                initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price_Selled);
                            } else {
                                initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price_Selled);
                            }
                        }
                        break;
                    case 1:
                        if (FLAG_IS_SELLING) {
                            PAGE_Comm = 0;
                            if (FLAG_COMM_UP) {
                                initData(mList_Data_Comm, Data_Good.STATUS_SELLING, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                            } else {
                                initData(mList_Data_Comm, Data_Good.STATUS_SELLING, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                            }
                        } else {
                            PAGE_Comm_Selled = 0;
                            if (FLAG_COMM_UP) {
                                initData(mList_Data_Comm_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm_Selled);
                            } else {
                                initData(mList_Data_Comm_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm_Selled);
                            }
                        }
                        break;
                    case 2:
                        if (FLAG_IS_SELLING) {
                            PAGE_Sale = 0;
                            if (FLAG_SALE_UP) {
                                initData(mList_Data_Sale, Data_Good.STATUS_SELLING, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                            } else {
                                initData(mList_Data_Sale, Data_Good.STATUS_SELLING, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                            }
                        } else {
                            PAGE_Sale_Selled = 0;
                            if (FLAG_SALE_UP) {
                                initData(mList_Data_Sale_selled, Data_Good.STATUS_SELLED, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale_Selled);
                            } else {
                                initData(mList_Data_Sale_selled, Data_Good.STATUS_SELLED, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale_Selled);
                            }
                        }
                        break;
                }
            }
        }, 1000);
    }

    /**
     * Requests one page of goods and merges it into list. The list argument decides where goods
     * are written. The clearing on page 0, the page total and the redraw follow the tab and status
     * the request was made for (index and selling), whatever is shown when the reply arrives. The
     * page is sent as text.
     */
    private void initData(final List<Data_Good> list, final String status, final String by, String type, final int page) {
        // Tab and status are captured now, so a reply that arrives after a swipe or status change
        // still updates the totals, the list clear and the redraw of the tab it was asked for.
        final int index = PAGE_INDEX;
        final boolean selling = FLAG_IS_SELLING;
        // The page is sent as decimal text; sort and direction are passed through as given.
        HttpRestClient.Goods_Manager(GoodManagerActivity.this, status, by, type, page + "", "", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // loading() here is paired with destroyDialog() in onFinish.
                loading();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // A reply that comes after the user left finds the lists gone (onDestroy).
                if (isFinishing()) return;
                // The raw reply is logged at error level under the inherited TAG.
                Log.e(TAG, content);
                try {
                    JSONObject obj = new JSONObject(content);
                    // result must be the number 1; any other value sends the code to the info
                    // branch below.
                    if (obj.getInt("result") == 1) {
                        String count = obj.getString("count");
                        // An empty count skips both the page-0 clear and the total, but the status
                        // totals and the goods below are still read.
                        if (!StringUtil.isEmpty(count)) {
                            switch (index) {
                                case 0:
                                    if (selling) {
                                        // The clear reads the page counter as it is now, not the
                                        // page this request carried. After a footer pull moved
                                        // PAGE_Price to 1 the reply finds 1, does not clear and
                                        // appends; after a refresh it finds 0 and starts the list
                                        // afresh.
                                        if (PAGE_Price == 0) {
                                            mList_Data_Price.clear();
                                        }
                                        PAGE_ALL_Price = Integer.parseInt(count);
                                    } else {
                                        if (PAGE_Price_Selled == 0) {
                                            mList_Data_Price_Selled.clear();
                                        }
                                        PAGE_ALL_Price_Selled = Integer.parseInt(count);
                                    }
                                    break;
                                case 1:
                                    if (selling) {
                                        if (PAGE_Comm == 0) {
                                            mList_Data_Comm.clear();
                                        }
                                        PAGE_ALL_Comm = Integer.parseInt(count);
                                    } else {
                                        if (PAGE_Comm_Selled == 0) {
                                            mList_Data_Comm_Selled.clear();
                                        }
                                        PAGE_ALL_Comm_Selled = Integer.parseInt(count);
                                    }
                                    break;
                                case 2:
                                    if (selling) {
                                        if (PAGE_Sale == 0) {
                                            mList_Data_Sale.clear();
                                        }
                                        PAGE_ALL_Sale = Integer.parseInt(count);
                                    } else {
                                        if (PAGE_Sale_Selled == 0) {
                                            mList_Data_Sale_selled.clear();
                                        }
                                        PAGE_ALL_Sale_Selled = Integer.parseInt(count);
                                    }
                                    break;
                            }
                        }

                        // getInt throws JSONException if a field is missing; the catch below only
                        // prints it, and no 274 is sent then.
                        goods_in_count = obj.getInt("goods_in_count");
                        goods_out_count = obj.getInt("goods_out_count");

                        JSONArray array = obj.getJSONArray("goods_list");
                        // Goods are merged by goods_id: a good already in list is updated in
                        // place, a new one is appended. With A and B in the list and a reply of B
                        // and C, B is overwritten and C added, giving A, B, C.
                        for (int i = 0; i < array.length(); i++) {
                            // obj is reused for each item; the top-level object is not read again
                            // after this point.
                            obj = array.getJSONObject(i);
                            Data_Good good = null;
                            //重复ID覆盖数据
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
                            // Every field below is overwritten with this reply's values, but
                            // isCheck is not touched, so a good that was checked stays checked
                            // after a reload.
                            good.goods_id = obj.getString("goods_id");
                            good.goods_name = obj.getString("goods_name");
                            good.shop_price = obj.getString("shop_price");
                            good.goods_thumb = obj.getString("goods_thumb");
                            good.commission = obj.getString("commission");
                            good.goods_sale = obj.getString("goods_sale");
                            good.is_best = obj.getString("is_best");
                            good.is_hot = obj.getString("is_hot");
                            good.is_top = obj.getInt("is_top");
                            good.goods_number = obj.getString("goods_number");
                            //share
                            JSONObject h5 = obj.getJSONObject("h5");
                            good.share_title = h5.getString("word");
                            good.share_url = h5.getString("url");
                            // goods_is_register is read only for STATUS_SELLED requests; selling
                            // goods keep whatever value that field already had.
                            if (!selling) {
                                good.goods_is_register = obj.getInt("goods_is_register");
                            }
                        }

                        // arg1 carries the captured tab so that message 274 redraws that tab's
                        // adapter and placeholder.
                        mHandler.obtainMessage(274, index, 0).sendToTarget();
                    } else {
                        String info = obj.getString("info");
                        // Any info text containing token calls get_TOKEN instead of loadFailed, so
                        // no 274 is sent from here and the page counter keeps its advance; other
                        // info is shown as a toast.
                        if (info.contains("token")) {
                            get_TOKEN();
                        } else {
                            ToastUtil.showText(getBaseContext(), obj.getString("info"));
                            loadFailed(index, selling, page);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failure shows no toast; it gives the page back and ends the pulls.
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                if (isFinishing()) return;
                loadFailed(index, selling, page);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                destroyDialog();
            }
        });
    }

    /**
     * A load that came to nothing gives back the footer's page advance of the tab and status it
     * was for, so that the next pull asks for that page again, and ends the pulls through 274.
     */
    private void loadFailed(int index, boolean selling, int page) {
        // Page 0 is never advanced by a footer pull, so it is not taken back. Example: a footer
        // pull moves PAGE_Comm from 1 to 2, the request fails, and the counter returns to 1, so
        // the next pull asks for 2 again.
        if (page > 0) {
            switch (index) {
                case 0:
                    if (selling) PAGE_Price--; else PAGE_Price_Selled--;
                    break;
                case 1:
                    if (selling) PAGE_Comm--; else PAGE_Comm_Selled--;
                    break;
                case 2:
                    if (selling) PAGE_Sale--; else PAGE_Sale_Selled--;
                    break;
            }
        }
        // The redraw still runs so that the pull indicators end and the placeholder matches the
        // list as it stands.
        mHandler.obtainMessage(274, index, 0).sendToTarget();
    }

    /**
     * Sends the joined ids in one request to Goods_Down_P and, on a result of 1, removes each id
     * from the three lists of the status shown when the reply arrives, then redraws all three
     * adapters.
     */
    private void Take_Down(final String id) {
        // The ids are split again up front so the reply handler can match each one against
        // goods_id.
        final String[] ids = id.split(",");
        HttpRestClient.Goods_Down_P(GoodManagerActivity.this, id, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loading();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (isFinishing()) return;
                try {
                    JSONObject obj = new JSONObject(content);
                    if (obj.getString("result").equals("1")) {
                        // FLAG_IS_SELLING is read when the reply comes, so the lists pruned are
                        // those of the status shown at that moment.
                        if (FLAG_IS_SELLING) {
                            // For each id the inner loop removes at most one good and breaks at
                            // once, before its iterator moves on.
                            for (String id : ids) {
                                for (Data_Good good : mList_Data_Price) {
                                    if (id.equals(good.goods_id)) {
                                        mList_Data_Price.remove(good);
                                        break;
                                    }
                                }
                            }
                            for (String id : ids) {
                                for (Data_Good good : mList_Data_Comm) {
                                    if (id.equals(good.goods_id)) {
                                        mList_Data_Comm.remove(good);
                                        break;
                                    }
                                }
                            }
                            for (String id : ids) {
                                for (Data_Good good : mList_Data_Sale) {
                                    if (id.equals(good.goods_id)) {
                                        mList_Data_Sale.remove(good);
                                        break;
                                    }
                                }
                            }
                        } else {
                            for (String id : ids) {
                                for (Data_Good good : mList_Data_Price_Selled) {
                                    if (id.equals(good.goods_id)) {
                                        mList_Data_Price_Selled.remove(good);
                                        break;
                                    }
                                }
                            }
                            for (String id : ids) {
                                for (Data_Good good : mList_Data_Comm_Selled) {
                                    if (id.equals(good.goods_id)) {
                                        mList_Data_Comm_Selled.remove(good);
                                        break;
                                    }
                                }
                            }
                            for (String id : ids) {
                                for (Data_Good good : mList_Data_Sale_selled) {
                                    if (id.equals(good.goods_id)) {
                                        mList_Data_Sale_selled.remove(good);
                                        break;
                                    }
                                }
                            }
                        }
                        // No 274 is sent, so placeholders and the status totals keep their values
                        // until the next load.
                        mAdapter_price.notifyDataSetChanged();
                        mAdapter_comm.notifyDataSetChanged();
                        mAdapter_sale.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failure leaves the lists and the checked marks as they are.
                super.onFailure(error, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                destroyDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The lists are set to null before super.onDestroy; callbacks that arrive later check
        // isFinishing first and return, since these lists are gone by then.
        mList_Data_Comm = null;
        mList_Data_Comm_Selled = null;
        mList_Data_Price = null;
        mList_Data_Sale = null;
        mList_Data_Price_Selled = null;
        mList_Data_Sale_selled = null;
        super.onDestroy();
    }

    /**
     * Reloads the shown tab from page 0: it resets that tab's counter for the current status,
     * empties the list, starts the request and tells the adapter at once, so the emptied list
     * shows until the reply refills it.
     */
    public void Update_Data() {
        switch (PAGE_INDEX) {
            case 0:
                if (FLAG_IS_SELLING) {
                    PAGE_Price = 0;
                    mList_Data_Price.clear();
                    if (FLAG_PRICE_UP) {
                        initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price);
                    } else {
                        initData(mList_Data_Price, Data_Good.STATUS_SELLING, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
                    }
                } else {
                    PAGE_Price_Selled = 0;
                    mList_Data_Price_Selled.clear();
                    if (FLAG_PRICE_UP) {
                        initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_UP, PAGE_Price_Selled);
                    } else {
                        initData(mList_Data_Price_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price_Selled);
                    }
                }
                mAdapter_price.notifyDataSetChanged();
                break;
            case 1:
                if (FLAG_IS_SELLING) {
                    PAGE_Comm = 0;
                    mList_Data_Comm.clear();
                    if (FLAG_COMM_UP) {
                        initData(mList_Data_Comm, Data_Good.STATUS_SELLING, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm);
                    } else {
                        initData(mList_Data_Comm, Data_Good.STATUS_SELLING, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm);
                    }
                } else {
                    PAGE_Comm_Selled = 0;
                    mList_Data_Comm_Selled.clear();
                    if (FLAG_COMM_UP) {
                        initData(mList_Data_Comm_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_COMM, Data_Good.TYPE_UP, PAGE_Comm_Selled);
                    } else {
                        initData(mList_Data_Comm_Selled, Data_Good.STATUS_SELLED, Data_Good.BY_COMM, Data_Good.TYPE_DOWN, PAGE_Comm_Selled);
                    }
                }
                mAdapter_comm.notifyDataSetChanged();
                break;
            case 2:
                if (FLAG_IS_SELLING) {
                    PAGE_Sale = 0;
                    mList_Data_Sale.clear();
                    if (FLAG_SALE_UP) {
                        initData(mList_Data_Sale, Data_Good.STATUS_SELLING, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale);
                    } else {
                        initData(mList_Data_Sale, Data_Good.STATUS_SELLING, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale);
                    }
                } else {
                    PAGE_Sale_Selled = 0;
                    mList_Data_Sale_selled.clear();
                    if (FLAG_SALE_UP) {
                        initData(mList_Data_Sale_selled, Data_Good.STATUS_SELLED, Data_Good.BY_SALE, Data_Good.TYPE_UP, PAGE_Sale_Selled);
                    } else {
                        initData(mList_Data_Sale_selled, Data_Good.STATUS_SELLED, Data_Good.BY_SALE, Data_Good.TYPE_DOWN, PAGE_Sale_Selled);
                    }
                }
                mAdapter_sale.notifyDataSetChanged();
                break;
        }
    }
}
