/*
 * Shows the goods of one category that match the typed search text in three swipeable tabs, sorted
 * by price, commission and sales. Each tab has its own list, adapter, page counter, page total and
 * direction flag, indexed 0, 1 and 2. Searching, pulling down, pulling up, toggling a tab's
 * direction or opening an empty tab all go through initData, which requests one page and merges
 * its goods into that tab's list. Replies and failures reach the screen through the handler's
 * message 274, which carries the tab index, and pageNotCome steps a counter back when a page did
 * not come. A tapped good is kept in mOP_Good so a status change reported back from the detail
 * screen can be applied to it.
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
 * 商品列表界面
 */
public class GoodCatSearchActivity extends BaseActivity implements
		View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener {

	/**
	 * Direction per tab: true sends Data_Good.TYPE_UP and false sends TYPE_DOWN, so every tab asks
	 * with TYPE_DOWN until its header is tapped while it is shown.
	 */
	private boolean FLAG_PRICE_UP = false;
	private boolean FLAG_COMM_UP = false;
	private boolean FLAG_SALE_UP = false;

	private EditText mEdit_search;

	private AbPullToRefreshView mPullToRefreshView_price;
	private AbPullToRefreshView mPullToRefreshView_comm;
	private AbPullToRefreshView mPullToRefreshView_sale;

	private ListView mListView_price;
	private ListView mListView_comm;
	private ListView mListView_sale;

	private MyViewpager mViewPager;
	private TextView mTxt_price, mTxt_comm, mTxt_sell;
	private ImageView mImg_Price, mImg_Comm, mImg_Sell;

	/**
	 * Each list is handed to its adapter and filled in place by initData, which also finds the
	 * asking tab by comparing the list reference with these fields, so they must stay the same
	 * objects.
	 */
	private List<Data_Good> mList_Data_Price = new ArrayList<Data_Good>();
	private List<Data_Good> mList_Data_Comm = new ArrayList<Data_Good>();
	private List<Data_Good> mList_Data_Sale = new ArrayList<Data_Good>();

	private AddListAdapter mAdapter_price;
	private AddListAdapter mAdapter_comm;
	private AddListAdapter mAdapter_sale;
	// 当前选中页Index
	private int PAGE_INDEX = 0;

	/**
	 * Zero-based page each tab last asked for. Pull up raises it before asking; pull down, a new
	 * search and a direction toggle reset it to 0; pageNotCome steps it back.
	 */
	private int PAGE_Price = 0, PAGE_Comm = 0, PAGE_Sale = 0;

	/**
	 * Page totals taken from each tab's reply field count. They stay 0 until a reply carries
	 * count, so any pull up before then only shows the all-loaded toast: page 1 is greater than 0
	 * - 1.
	 */
	private int PAGE_ALL_Price = 0, PAGE_ALL_Comm = 0, PAGE_ALL_Sale = 0;

	private View NO_DATA_Price, NO_DATA_Comm, NO_DATA_Sale;

	private ImageView NO_DATA_Price_img, NO_DATA_Comm_img, NO_DATA_Sale_img;

	private TextView NO_DATA_Price_txt, NO_DATA_Comm_txt, NO_DATA_Sale_txt;

	/**
	 * Good last tapped in any tab, kept for onActivityResult.
	 */
	private Data_Good mOP_Good;

	/**
	 * Category id from the starting intent's cat_id extra, sent with every request.
	 */
	private String cat_id;

	// 分页

	private List<View> mList_View = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_search);
		findViewById(R.id.back).setOnClickListener(this);
		// Nothing is requested here; the first request comes from a user action such as a search,
		// a pull or opening a tab.
		initView();
	}

	/**
	 * Must run before any click or pull, because the handler and every view field that the
	 * callbacks use are set here.
	 */
	private void initView() {

		// Message codes: 547 fetches a token, 274 redraws the tab in arg1 after its data arrived or
		// did not come, and 546 reloads the current tab with its current sort and page.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 547:
					get_TOKEN();
					break;
				case 274:

					// Only the empty view and adapter of the tab that asked are refreshed here,
					// which may no longer be the visible one. Every tab's header and footer
					// indicators are closed below.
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
					}

					mPullToRefreshView_price.onFooterLoadFinish();
					mPullToRefreshView_comm.onFooterLoadFinish();
					mPullToRefreshView_sale.onFooterLoadFinish();

					mPullToRefreshView_price.onHeaderRefreshFinish();
					mPullToRefreshView_comm.onHeaderRefreshFinish();
					mPullToRefreshView_sale.onHeaderRefreshFinish();

					break;
				case 546:
					// Uses PAGE_INDEX rather than arg1, so the reload goes to the visible tab with
					// that tab's own flag and page counter.
					switch (PAGE_INDEX) {
					case 0:
						if (FLAG_PRICE_UP) {
							initData(mList_Data_Price, Data_Good.BY_PRICE,
									Data_Good.TYPE_UP, PAGE_Price);
						} else {
							initData(mList_Data_Price, Data_Good.BY_PRICE,
									Data_Good.TYPE_DOWN, PAGE_Price);
						}
						break;
					case 1:
						if (FLAG_COMM_UP) {
							initData(mList_Data_Comm, Data_Good.BY_COMM,
									Data_Good.TYPE_UP, PAGE_Comm);
						} else {
							initData(mList_Data_Comm, Data_Good.BY_COMM,
									Data_Good.TYPE_DOWN, PAGE_Comm);
						}
						break;
					case 2:
						if (FLAG_SALE_UP) {
							initData(mList_Data_Sale, Data_Good.BY_SALE,
									Data_Good.TYPE_UP, PAGE_Sale);
						} else {
							initData(mList_Data_Sale, Data_Good.BY_SALE,
									Data_Good.TYPE_DOWN, PAGE_Sale);
						}
						break;
					}
					break;
				}
			}
		};
		cat_id = getIntent().getStringExtra("cat_id");
		mEdit_search = (EditText) findViewById(R.id.Search_edit);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.img).setOnClickListener(this);
		findViewById(R.id.goodManager_price).setOnClickListener(this);
		findViewById(R.id.goodManager_comm).setOnClickListener(this);
		findViewById(R.id.goodManager_sale).setOnClickListener(this);

		mTxt_price = (TextView) findViewById(R.id.goodManager_price_txt);
		mTxt_comm = (TextView) findViewById(R.id.goodManager_comm_txt);
		mTxt_sell = (TextView) findViewById(R.id.goodManager_sale_txt);
		// Only the price label is highlighted at start. The pager opens on item 0 without firing
		// onPageSelected for that first page, so the highlight code there does not run for it.
		mTxt_price.setTextColor(getResources().getColor(R.color.txt_pink_color));

		mImg_Price = (ImageView) findViewById(R.id.goodManager_price_img);
		mImg_Comm = (ImageView) findViewById(R.id.goodManager_comm_img);
		mImg_Sell = (ImageView) findViewById(R.id.goodManager_sale_img);

		View price_view = getLayoutInflater().inflate(
				R.layout.item_pullrefresh_listview, null);
		View comm_view = getLayoutInflater().inflate(
				R.layout.item_pullrefresh_listview, null);
		View sale_view = getLayoutInflater().inflate(
				R.layout.item_pullrefresh_listview, null);
		// Added in tab order, so pager position, PAGE_INDEX and every switch on a tab share the
		// indexes 0 price, 1 commission, 2 sales.
		mList_View.add(price_view);
		mList_View.add(comm_view);
		mList_View.add(sale_view);

		// 价格排序
		NO_DATA_Price = price_view.findViewById(R.id.no_data);
		NO_DATA_Price_txt = (TextView) price_view.findViewById(R.id.no_data_txt);
		NO_DATA_Price_img = (ImageView) price_view.findViewById(R.id.no_data_img);
		NO_DATA_Price_img.setImageResource(R.drawable.icon_no_good);
		NO_DATA_Price_txt.setText("没有找到对应商品~");
		mPullToRefreshView_price = (AbPullToRefreshView) price_view
				.findViewById(R.id.mPullRefreshView);
		mListView_price = (ListView) price_view.findViewById(R.id.mListView);
		// The margin header takes list position 0, which is why the click handlers skip position 0
		// and read index position - 1.
		mListView_price.addHeaderView(getLayoutInflater().inflate(R.layout.item_margin, null));
		mPullToRefreshView_price.setOnHeaderRefreshListener(this);
		mPullToRefreshView_price.setOnFooterLoadListener(this);
		mPullToRefreshView_price.setPullRefreshEnable(true);
		mAdapter_price = new AddListAdapter(this, mList_Data_Price);
		mListView_price.setAdapter(mAdapter_price);

		mListView_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// For example, tapping the third good gives position 3 and reads
				// mList_Data_Price.get(2).
				if (position != 0) {
					mOP_Good = mList_Data_Price.get(position - 1);
					Intent intent = new Intent(GoodCatSearchActivity.this,
							GoodDetailActivity.class);
					intent.putExtra("type", mOP_Good.sale_status);
					intent.putExtra("goods_id", mOP_Good.goods_id);
					// The good is kept in mOP_Good so that an Activity_Result_7 reply can flip its
					// sale_status in place.
					startActivityForResult(intent, AppData.Activity_Request_1);
				}
			}
		});

		// 佣金排序
		NO_DATA_Comm = comm_view.findViewById(R.id.no_data);
		NO_DATA_Comm_txt = (TextView) comm_view.findViewById(R.id.no_data_txt);
		NO_DATA_Comm_img = (ImageView) comm_view.findViewById(R.id.no_data_img);
		NO_DATA_Comm_img.setImageResource(R.drawable.icon_no_good);
		NO_DATA_Comm_txt.setText("没有找到对应商品~");
		mPullToRefreshView_comm = (AbPullToRefreshView) comm_view
				.findViewById(R.id.mPullRefreshView);
		mListView_comm = (ListView) comm_view.findViewById(R.id.mListView);
		mListView_comm.addHeaderView(getLayoutInflater().inflate(R.layout.item_margin, null));
		mPullToRefreshView_comm.setOnHeaderRefreshListener(this);
		mPullToRefreshView_comm.setOnFooterLoadListener(this);
		mPullToRefreshView_comm.setPullRefreshEnable(true);
		mAdapter_comm = new AddListAdapter(this, mList_Data_Comm);
		mListView_comm.setAdapter(mAdapter_comm);
		mListView_comm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same header offset as the price list.
				if (position != 0) {
					mOP_Good = mList_Data_Comm.get(position - 1);
					Intent intent = new Intent(GoodCatSearchActivity.this,
							GoodDetailActivity.class);
					intent.putExtra("type", mOP_Good.sale_status);
					intent.putExtra("goods_id", mOP_Good.goods_id);
					startActivityForResult(intent, AppData.Activity_Request_1);
				}
			}
		});

		// 销量排序
		NO_DATA_Sale = sale_view.findViewById(R.id.no_data);
		NO_DATA_Sale_txt = (TextView) sale_view.findViewById(R.id.no_data_txt);
		NO_DATA_Sale_img = (ImageView) sale_view.findViewById(R.id.no_data_img);
		NO_DATA_Sale_img.setImageResource(R.drawable.icon_no_good);
		NO_DATA_Sale_txt.setText("没有找到对应商品~");
		mPullToRefreshView_sale = (AbPullToRefreshView) sale_view
				.findViewById(R.id.mPullRefreshView);
		mListView_sale = (ListView) sale_view.findViewById(R.id.mListView);
		mListView_sale.addHeaderView(getLayoutInflater().inflate(R.layout.item_margin, null));
		mPullToRefreshView_sale.setOnHeaderRefreshListener(this);
		mPullToRefreshView_sale.setOnFooterLoadListener(this);
		mPullToRefreshView_sale.setPullRefreshEnable(true);
		mAdapter_sale = new AddListAdapter(this, mList_Data_Sale);
		mListView_sale.setAdapter(mAdapter_sale);
		mListView_sale.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != 0) {
					mOP_Good = mList_Data_Sale.get(position - 1);
					Intent intent = new Intent(GoodCatSearchActivity.this,
							GoodDetailActivity.class);
					intent.putExtra("type", mOP_Good.sale_status);
					intent.putExtra("goods_id", mOP_Good.goods_id);
					startActivityForResult(intent, AppData.Activity_Request_1);
				}
			}
		});

		// 分页
		mViewPager = (MyViewpager) findViewById(R.id.goodManager_viewPager);

		// The three pages are fixed views kept in mList_View. instantiateItem attaches the view
		// for a position and returns that same view as its key, which isViewFromObject compares by
		// identity.
		PagerAdapter mAdapter = new PagerAdapter() {
			@Override
			public int getCount() {

				return mList_View.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mList_View.get(position), 0);
				return mList_View.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The view stays in mList_View after removal, so the same list and adapter come
				// back when the page is instantiated again.
				container.removeView(mList_View.get(position));
			}
		};
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// All headers are reset, then the selected one is highlighted; PAGE_INDEX is set
				// here and later pulls and message 546 rely on it.
				initTable();
				switch (position) {
				case 0:
					PAGE_INDEX = 0;
					mAdapter_price.notifyDataSetChanged();
					mImg_Price.setVisibility(View.VISIBLE);
					mTxt_price.setTextColor(getResources().getColor(
							R.color.txt_pink_color));
					// A tab loads only while its list is empty, so a tab emptied by a search
					// fetches its first page the first time it is shown after that search.
					if (mList_Data_Price.size() == 0) {
						if (FLAG_PRICE_UP) {
							initData(mList_Data_Price, Data_Good.BY_PRICE,
									Data_Good.TYPE_UP, PAGE_Price);
						} else {
							initData(mList_Data_Price, Data_Good.BY_PRICE,
									Data_Good.TYPE_DOWN, PAGE_Price);
						}
					}
					break;
				case 1:
					PAGE_INDEX = 1;
					mAdapter_comm.notifyDataSetChanged();
					mImg_Comm.setVisibility(View.VISIBLE);
					mTxt_comm.setTextColor(getResources().getColor(
							R.color.txt_pink_color));
					if (mList_Data_Comm.size() == 0) {
						if (FLAG_COMM_UP) {
							initData(mList_Data_Comm, Data_Good.BY_COMM,
									Data_Good.TYPE_UP, PAGE_Comm);
						} else {
							initData(mList_Data_Comm, Data_Good.BY_COMM,
									Data_Good.TYPE_DOWN, PAGE_Comm);
						}
					}
					break;
				case 2:
					PAGE_INDEX = 2;
					mAdapter_sale.notifyDataSetChanged();
					mImg_Sell.setVisibility(View.VISIBLE);
					mTxt_sell.setTextColor(getResources().getColor(
							R.color.txt_pink_color));
					if (mList_Data_Sale.size() == 0) {
						if (FLAG_SALE_UP) {
							initData(mList_Data_Sale, Data_Good.BY_SALE,
									Data_Good.TYPE_UP, PAGE_Sale);
						} else {
							initData(mList_Data_Sale, Data_Good.BY_SALE,
									Data_Good.TYPE_DOWN, PAGE_Sale);
						}
					}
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// Only Activity_Result_7 is handled, whatever the request code. It flips mOP_Good between
		// STATUS_Y_D and STATUS_Y_U, and any other status becomes STATUS_Y_D. All three adapters
		// redraw because the code does not track which list holds mOP_Good.
		switch (resultCode) {
		case AppData.Activity_Result_7:
			if (mOP_Good.sale_status == Data_Good.STATUS_Y_D) {
				mOP_Good.sale_status = Data_Good.STATUS_Y_U;
			} else {
				mOP_Good.sale_status = Data_Good.STATUS_Y_D;
			}
			mAdapter_price.notifyDataSetChanged();
			mAdapter_comm.notifyDataSetChanged();
			mAdapter_sale.notifyDataSetChanged();
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img:
		case R.id.search:
			// A new search empties all three tabs but requests only the tab shown, in its own
			// direction, as 546 does. The other tabs load when selected, because their lists are
			// then empty.
			mList_Data_Price.clear();
			mAdapter_price.notifyDataSetChanged();
			mList_Data_Comm.clear();
			mAdapter_comm.notifyDataSetChanged();
			mList_Data_Sale.clear();
			mAdapter_sale.notifyDataSetChanged();
			PAGE_Price = PAGE_Comm = PAGE_Sale = 0;
			// dispatchMessage runs handleMessage at once on this thread instead of queuing, so the
			// reload starts before onClick returns.
			mHandler.dispatchMessage(mHandler.obtainMessage(546));
			break;
		case R.id.back:
			finish();
			break;
		case R.id.goodManager_price:
			// A tap on the header of the tab already shown flips its direction and reloads from
			// page 0. A tap on another tab's header only switches to that tab and keeps its
			// direction.
			if (mViewPager.getCurrentItem() == 0) {
				FLAG_PRICE_UP = !FLAG_PRICE_UP;
				PAGE_Price = 0;
				if (FLAG_PRICE_UP) {
					// The arrow follows the flag: price_up when set and price_down when cleared;
					// the same two images serve all three tabs.
					mImg_Price.setImageResource(R.drawable.price_up);
					mList_Data_Price.clear();
					mAdapter_price.notifyDataSetChanged();
					initData(mList_Data_Price, Data_Good.BY_PRICE,
							Data_Good.TYPE_UP, PAGE_Price);
				} else {
					mImg_Price.setImageResource(R.drawable.price_down);
					mList_Data_Price.clear();
					mAdapter_price.notifyDataSetChanged();
					initData(mList_Data_Price, Data_Good.BY_PRICE,
							Data_Good.TYPE_DOWN, PAGE_Price);
				}
			}
			// Highlighting here matters when the pager is already on this tab, because
			// setCurrentItem to the current item does not fire onPageSelected.
			initTable();
			mImg_Price.setVisibility(View.VISIBLE);
			mTxt_price.setTextColor(getResources().getColor(
					R.color.txt_pink_color));
			mViewPager.setCurrentItem(0);
			break;
		case R.id.goodManager_comm:
			if (mViewPager.getCurrentItem() == 1) {
				FLAG_COMM_UP = !FLAG_COMM_UP;
				PAGE_Comm = 0;
				if (FLAG_COMM_UP) {
					mImg_Comm.setImageResource(R.drawable.price_up);
					mList_Data_Comm.clear();
					mAdapter_comm.notifyDataSetChanged();
					initData(mList_Data_Comm, Data_Good.BY_COMM,
							Data_Good.TYPE_UP, PAGE_Comm);
				} else {
					mImg_Comm.setImageResource(R.drawable.price_down);
					mList_Data_Comm.clear();
					mAdapter_comm.notifyDataSetChanged();
					initData(mList_Data_Comm, Data_Good.BY_COMM,
							Data_Good.TYPE_DOWN, PAGE_Comm);
				}
			}
			initTable();
			mImg_Comm.setVisibility(View.VISIBLE);
			mTxt_comm.setTextColor(getResources().getColor(
					R.color.txt_pink_color));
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
					initData(mList_Data_Sale, Data_Good.BY_SALE,
							Data_Good.TYPE_UP, PAGE_Sale);
				} else {
					mImg_Sell.setImageResource(R.drawable.price_down);
					mList_Data_Sale.clear();
					mAdapter_sale.notifyDataSetChanged();
					initData(mList_Data_Sale, Data_Good.BY_SALE,
							Data_Good.TYPE_DOWN, PAGE_Sale);
				}
			}
			initTable();
			mImg_Sell.setVisibility(View.VISIBLE);
			mTxt_sell.setTextColor(getResources().getColor(
					R.color.txt_pink_color));
			mViewPager.setCurrentItem(2);
			break;
		}
	}

	/**
	 * Gives all three headers the unselected look: arrow hidden, black text and white background.
	 * Callers then highlight one header.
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
		// For example, with count 3, pages 0 to 2 are requested. The pull that raises the counter
		// to 3 finds 3 > 2, shows the all-loaded toast and closes the footer without a request,
		// and the counter is not stepped back there.
		switch (PAGE_INDEX) {
		case 0:
			PAGE_Price++;
			if (PAGE_Price > (PAGE_ALL_Price - 1)) {
				ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
				mPullToRefreshView_price.onFooterLoadFinish();
			} else {
				if (FLAG_PRICE_UP) {
					initData(mList_Data_Price, Data_Good.BY_PRICE,
							Data_Good.TYPE_UP, PAGE_Price);
				} else {
					initData(mList_Data_Price, Data_Good.BY_PRICE,
							Data_Good.TYPE_DOWN, PAGE_Price);
				}
			}
			break;
		case 1:
			PAGE_Comm++;
			if (PAGE_Comm > (PAGE_ALL_Comm - 1)) {
				ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
				mPullToRefreshView_comm.onFooterLoadFinish();
			} else {
				if (FLAG_COMM_UP) {
					initData(mList_Data_Comm, Data_Good.BY_COMM,
							Data_Good.TYPE_UP, PAGE_Comm);
				} else {
					initData(mList_Data_Comm, Data_Good.BY_COMM,
							Data_Good.TYPE_DOWN, PAGE_Comm);
				}
			}
			break;
		case 2:
			PAGE_Sale++;
			if (PAGE_Sale > (PAGE_ALL_Sale - 1)) {
				ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
				mPullToRefreshView_sale.onFooterLoadFinish();
			} else {
				if (FLAG_SALE_UP) {
					initData(mList_Data_Sale, Data_Good.BY_SALE,
							Data_Good.TYPE_UP, PAGE_Sale);
				} else {
					initData(mList_Data_Sale, Data_Good.BY_SALE,
							Data_Good.TYPE_DOWN, PAGE_Sale);
				}
			}
			break;
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {

		// Pull down reloads only the visible tab. Its counter goes to 0 and its list is emptied
		// before the request, so the reply fills it fresh.
		switch (PAGE_INDEX) {
		case 0:
			PAGE_Price = 0;
			mList_Data_Price.clear();
			mAdapter_price.notifyDataSetChanged();
			if (FLAG_PRICE_UP) {
				initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_UP,
						PAGE_Price);
			} else {
				initData(mList_Data_Price, Data_Good.BY_PRICE,
						Data_Good.TYPE_DOWN, PAGE_Price);
			}
			break;
		case 1:
			PAGE_Comm = 0;
			mList_Data_Comm.clear();
			mAdapter_comm.notifyDataSetChanged();
			if (FLAG_COMM_UP) {
				initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_UP,
						PAGE_Comm);
			} else {
				initData(mList_Data_Comm, Data_Good.BY_COMM, Data_Good.TYPE_DOWN,
						PAGE_Comm);
			}
			break;
		case 2:
			PAGE_Sale = 0;
			mList_Data_Sale.clear();
			mAdapter_sale.notifyDataSetChanged();
			if (FLAG_SALE_UP) {
				initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_UP,
						PAGE_Sale);
			} else {
				initData(mList_Data_Sale, Data_Good.BY_SALE, Data_Good.TYPE_DOWN,
						PAGE_Sale);
			}
			break;
		}
	}

	/**
	 * Requests one page of goods in category cat_id that match the search text, and merges the
	 * results into mList_Data. With empty or blank text no request is sent, a toast shows and the
	 * page counts as not come.
	 */
	private void initData(final List<Data_Good> mList_Data, String by,
			String type, final int page) {

		// The text is read when the request is made, not when search was tapped, so a pull or tab
		// switch uses whatever is typed at that moment.
		String key_word = mEdit_search.getText().toString().trim();
		// The tab whose list asks; its reply goes to it, whichever tab is shown by then.
		final int tab = mList_Data == mList_Data_Price ? 0
				: mList_Data == mList_Data_Comm ? 1 : 2;
		if (StringUtil.isEmpty(key_word)) {
			ToastUtil.showText(this, "请输入商品名称！");
			// No request is sent, so onStart and onFinish do not run; pageNotCome still posts 274
			// to close any open pull indicator.
			pageNotCome(tab, page);
		} else {
			// The page is sent as a decimal string. The inherited loading() and destroyDialog()
			// wrap the request through onStart and onFinish.
			HttpRestClient.Goods_Category(this, cat_id, by, type, page + "", key_word,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							loading();
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);

							try {
								JSONObject obj = new JSONObject(content);
								// A result of 1 means success; any other value comes with a
								// message in info.
								if (obj.getInt("result") == 1) {
									// The total is stored for the tab whose list was passed in.
									String count = obj.getString("count");
									// An empty count leaves the stored total unchanged.
									if (!StringUtil.isEmpty(count)) {
										switch (tab) {
										case 0:
											PAGE_ALL_Price = Integer
													.parseInt(count);
											break;
										case 1:
											PAGE_ALL_Comm = Integer
													.parseInt(count);
											break;
										case 2:
											PAGE_ALL_Sale = Integer
													.parseInt(count);
											break;
										}
									}
									JSONArray array = obj
											.getJSONArray("goods_list");
									// Goods are merged by goods_id: a good already in the list is
									// updated in place and keeps its position, and a new one is
									// appended. For example, list A, B and a reply of B, C give A,
									// B updated, C. Each good is matched by a linear scan of the
									// list.
									for (int i = 0; i < array.length(); i++) {
										obj = array.getJSONObject(i);
										Data_Good data = null;
										for (Data_Good good : mList_Data) {
											if (good.goods_id.equals(obj
													.getString("goods_id"))) {
												data = good;
												break;
											}
										}
										if (data == null) {
											data = new Data_Good();
											mList_Data.add(data);
										}
										data.goods_id = obj.getString("goods_id");
										data.goods_name = obj
												.getString("goods_name");
										data.shop_price = obj
												.getString("shop_price");
										data.goods_thumb = obj
												.getString("goods_thumb");
										data.commission = obj
												.getString("commission");
										data.goods_sale = obj
												.getString("goods_sale");
										data.is_best = obj
												.getString("is_best");
										data.is_hot = obj.getString("is_hot");
										data.sale_status = obj
												.getInt("sale_status");
									}
									// The redraw is posted through the handler, which updates the
									// tab that asked and closes the pull indicators.
									mHandler.obtainMessage(274, tab, 0).sendToTarget();
								} else {
									// A message mentioning token is handled by get_TOKEN only,
									// with no toast and no step back of the counter.
									if (obj.getString("info").contains("token")) {
										GoodCatSearchActivity.this
												.get_TOKEN();
									} else {
										ToastUtil
												.showText(
														GoodCatSearchActivity.this
																.getBaseContext(),
														obj.getString("info"));
										pageNotCome(tab, page);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							// A network failure steps the counter back the same way as an error
							// reply.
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
	 * it again, and 274 closes the pull indicators and redraws the tab.
	 */
	private void pageNotCome(int tab, int page) {
		switch (tab) {
		case 0:
			// The step back happens only when the counter still points at the failed page. Page 0
			// is never stepped below 0, and a counter that a pull down has since reset is left
			// alone. For example, a pull up to page 2 fails, the counter goes from 2 to 1, and the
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
		}
		// Posted, not dispatched, so the redraw runs later on the handler's looper.
		mHandler.obtainMessage(274, tab, 0).sendToTarget();
	}
}
