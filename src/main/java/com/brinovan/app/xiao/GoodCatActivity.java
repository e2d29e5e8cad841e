/*
 * Shows the goods of one category in three swipeable tabs, sorted by price, by commission and by
 * sales; the category comes from the "cat_id" and "title" extras. Each tab has its own list,
 * adapter, page counter, page total and up/down flag. Every fetch goes through initData, which
 * merges the server's goods_list into the tab's list by goods_id and then posts message 274, so
 * the handler redraws that tab and ends all pull states. Header taps, page swipes, pull-down and
 * pull-up only change a tab's counter, flag or list before calling initData.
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

public class GoodCatActivity extends BaseActivity implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	private TextView mTxt_price, mTxt_comm, mTxt_sell;
	private ImageView mImg_Price, mImg_Comm, mImg_Sell;

	private AbPullToRefreshView mPullToRefreshView_price, mPullToRefreshView_comm, mPullToRefreshView_sale;
	private ListView mListView_price, mListView_comm, mListView_sale;

	private MyViewpager mViewPager;

	/**
	 * Sort direction per tab: false asks for TYPE_DOWN and true for TYPE_UP. All three start
	 * false, so each tab's first load is descending.
	 */
	private boolean FLAG_PRICE_UP = false, FLAG_COMM_UP = false, FLAG_SALE_UP = false;
	private String cat_id, title;

	/**
	 * Each list is the backing data of the matching adapter, so it is only cleared, appended to or
	 * updated in place, never replaced.
	 */
	private List<Data_Good> mList_Data_Price = new ArrayList<Data_Good>(), mList_Data_Comm = new ArrayList<Data_Good>(), mList_Data_Sale = new ArrayList<Data_Good>();
	private AddListAdapter mAdapter_price, mAdapter_comm, mAdapter_sale;
	/**
	 * The good last opened from any tab, kept so onActivityResult can flip its sale_status.
	 */
	private Data_Good mOP_Good;

	/**
	 * PAGE_INDEX is the tab on screen (0 price, 1 commission, 2 sales), matching the pager
	 * positions. The other three hold the zero-based page each tab asked for last.
	 */
	private int PAGE_INDEX = 0, PAGE_Price = 0, PAGE_Comm = 0, PAGE_Sale = 0;
	/**
	 * Totals read from the reply's "count" field. onFooterLoad compares them as a page count, and
	 * while a total is still 0 every pull-up on that tab stops at once.
	 */
	private int PAGE_ALL_Price = 0, PAGE_ALL_Comm = 0, PAGE_ALL_Sale = 0;

	private View NO_DATA_Price, NO_DATA_Comm, NO_DATA_Sale;
	private TextView NO_DATA_Price_txt, NO_DATA_Comm_txt, NO_DATA_Sale_txt;
	private ImageView NO_DATA_Price_img, NO_DATA_Comm_img, NO_DATA_Sale_img;

	/* ************************** 第一步：ViewPager的初始化 *************************** */
	private List<View> mList_View = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_cat);

		// initView creates mHandler and the adapters, so it must come before the first initData,
		// whose callbacks use both.
		initView();
		
		// The first load is price, page 0, descending, which matches FLAG_PRICE_UP being false and
		// the price header being highlighted in initView.
		initData(mList_Data_Price, Data_Good.BY_PRICE, Data_Good.TYPE_DOWN, PAGE_Price);
	}

	private void initView() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 274 means a fetch finished or failed: it refreshes the tab that asked (arg1),
				// then ends the pull states. 546 re-runs the current tab's query with its current
				// page and direction. 547 requests a token.
				switch (msg.what) {
				case 274:
					// 更新数据完成（成功或失败）
					switch (msg.arg1) {
					case 0:
						// The empty view shows only when the list is still empty after the reply,
						// for example after a pull-down cleared it and the request then failed.
						if (mList_Data_Price.size() == 0) {
							NO_DATA_Price.setVisibility(View.VISIBLE);
						} else {
							NO_DATA_Price.setVisibility(View.GONE);
						}
						// 刷新
						mAdapter_price.notifyDataSetChanged();
						break;
					case 1:
						if (mList_Data_Comm.size() == 0) {
							NO_DATA_Comm.setVisibility(View.VISIBLE);
						} else {
							NO_DATA_Comm.setVisibility(View.GONE);
						}
						// 刷新
						mAdapter_comm.notifyDataSetChanged();
						break;
					case 2:
						if (mList_Data_Sale.size() == 0) {
							NO_DATA_Sale.setVisibility(View.VISIBLE);
						} else {
							NO_DATA_Sale.setVisibility(View.GONE);
						}
						// 刷新
						mAdapter_sale.notifyDataSetChanged();
						break;
					}

					// 结束刷新和加载状态
					mPullToRefreshView_price.onFooterLoadFinish();
					mPullToRefreshView_comm.onFooterLoadFinish();
					mPullToRefreshView_sale.onFooterLoadFinish();
					mPullToRefreshView_price.onHeaderRefreshFinish();
					mPullToRefreshView_comm.onHeaderRefreshFinish();
					mPullToRefreshView_sale.onHeaderRefreshFinish();
					break;
				case 546:
					// 更新数据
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
					}
					break;
				case 547:
					get_TOKEN();
					break;
				}
			}
		};
		// cat_id is sent with every request and handed to the search screen; title only fills the
		// title bar.
		cat_id = getIntent().getStringExtra("cat_id");
		title = getIntent().getStringExtra("title");

		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.goodManager_price).setOnClickListener(this);
		findViewById(R.id.goodManager_comm).setOnClickListener(this);
		findViewById(R.id.goodManager_sale).setOnClickListener(this);

		mTxt_price = (TextView) findViewById(R.id.goodManager_price_txt);
		mTxt_comm = (TextView) findViewById(R.id.goodManager_comm_txt);
		mTxt_sell = (TextView) findViewById(R.id.goodManager_sale_txt);
		// The price header starts highlighted because the pager opens on page 0.
		mTxt_price.setTextColor(getResources().getColor(R.color.txt_pink_color));

		mImg_Price = (ImageView) findViewById(R.id.goodManager_price_img);
		mImg_Comm = (ImageView) findViewById(R.id.goodManager_comm_img);
		mImg_Sell = (ImageView) findViewById(R.id.goodManager_sale_img);

		/* ************************** 第一步：ViewPager的初始化 *************************** */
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
		NO_DATA_Price_txt.setText("没有找到对应商品~");

		mPullToRefreshView_price = (AbPullToRefreshView) price_view.findViewById(R.id.mPullRefreshView);
		mListView_price = (ListView) price_view.findViewById(R.id.mListView);
		// The margin header takes list position 0. The item click handlers therefore skip position
		// 0 and read position - 1 from the data list.
		mListView_price.addHeaderView(getLayoutInflater().inflate(R.layout.item_margin, null));
		mPullToRefreshView_price.setOnHeaderRefreshListener(this);
		mPullToRefreshView_price.setOnFooterLoadListener(this);
		mPullToRefreshView_price.setPullRefreshEnable(true);
		mAdapter_price = new AddListAdapter(this, mList_Data_Price);
		mListView_price.setAdapter(mAdapter_price);
		mListView_price.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parents, View view, int position, long id) {
				// Example: tapping the third goods row gives position 3, which maps to
				// mList_Data_Price index 2. That good is kept in mOP_Good for onActivityResult.
				if (position != 0) {
					mOP_Good = mList_Data_Price.get(position - 1);
					Intent mIntent = new Intent(GoodCatActivity.this, GoodDetailActivity.class);
					mIntent.putExtra("type", mOP_Good.sale_status);
					mIntent.putExtra("goods_id", mOP_Good.goods_id);
					startActivityForResult(mIntent, AppData.Activity_Request_1);
				}
			}
		});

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
			public void onItemClick(AdapterView<?> parents, View view, int position, long id) {
				if (position != 0) {
					mOP_Good = mList_Data_Comm.get(position - 1);
					Intent mIntent = new Intent(GoodCatActivity.this, GoodDetailActivity.class);
					mIntent.putExtra("type", mOP_Good.sale_status);
					mIntent.putExtra("goods_id", mOP_Good.goods_id);
					startActivityForResult(mIntent, AppData.Activity_Request_1);
				}
			}
		});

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
			public void onItemClick(AdapterView<?> parents, View view, int position, long id) {
				if (position != 0) {
					mOP_Good = mList_Data_Sale.get(position - 1);
					Intent mIntent = new Intent(GoodCatActivity.this, GoodDetailActivity.class);
					mIntent.putExtra("type", mOP_Good.sale_status);
					mIntent.putExtra("goods_id", mOP_Good.goods_id);
					startActivityForResult(mIntent, AppData.Activity_Request_1);
				}
			}
		});

		mViewPager = (MyViewpager) findViewById(R.id.goodManager_viewPager);
		// The three page views are built once and kept in mList_View, so the adapter only attaches
		// and detaches them. isViewFromObject can compare by identity because instantiateItem
		// returns the very view it added.
		PagerAdapter adapter = new PagerAdapter() {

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
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mList_View.get(position));
			}
		};
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// initTable first puts all three headers in the unselected look, and then the
				// matching case highlights its own header.
				initTable();
				switch (position) {
				case 0:
					PAGE_INDEX = 0;
					mAdapter_price.notifyDataSetChanged();
					mImg_Price.setVisibility(View.VISIBLE);
					mTxt_price.setTextColor(getResources().getColor(R.color.txt_pink_color));
					// A tab is fetched only the first time it is shown with an empty list. Swiping
					// back to a tab that already holds goods keeps its pages and counter.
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
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case AppData.Activity_Result_7:
			// Only sale_status is toggled locally, with no new request: STATUS_Y_D becomes
			// STATUS_Y_U, and any other value becomes STATUS_Y_D. The tab the good came from is
			// not recorded, so all three adapters are notified.
			if(mOP_Good.sale_status == Data_Good.STATUS_Y_D){
				mOP_Good.sale_status = Data_Good.STATUS_Y_U;
			}else{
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
		Intent mIntent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			mIntent = new Intent(GoodCatActivity.this, GoodCatSearchActivity.class);
			mIntent.putExtra("cat_id", cat_id);
			startActivity(mIntent);
			break;
		case R.id.goodManager_price:
			// Tapping the header of the tab already shown flips its sort direction and reloads
			// from page 0. Tapping another tab's header only switches to it, keeping that tab's
			// direction. Example: on the price tab with FLAG_PRICE_UP false, one tap sets it true,
			// shows price_up and asks for page 0 with TYPE_UP.
			if (mViewPager.getCurrentItem() == 0) {
				// 按价格排序
				FLAG_PRICE_UP = !FLAG_PRICE_UP;
				PAGE_Price = 0;
				if (FLAG_PRICE_UP) {
					mImg_Price.setImageResource(R.drawable.price_up);
					// The list is cleared and the adapter notified before the request, so the old
					// order is not shown. It also means the merge in initData starts empty instead
					// of updating goods at their old positions.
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
			// The highlight is set directly here as well, so the header is right even when the tab
			// on screen does not change.
			initTable();
			mImg_Price.setVisibility(View.VISIBLE);
			mTxt_price.setTextColor(getResources().getColor(R.color.txt_pink_color));
			mViewPager.setCurrentItem(0);
			break;
		case R.id.goodManager_comm:
			if (mViewPager.getCurrentItem() == 1) {
				// 按佣金排序
				FLAG_COMM_UP = !FLAG_COMM_UP;
				PAGE_Comm = 0;
				if (FLAG_COMM_UP) {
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
				// 按销售排序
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
		}
	}

	/**
	 * Puts all three headers in the unselected look; callers then highlight one. The arrow images
	 * keep whatever direction was last set on them, since only visibility and colours change here.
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
		// The three pull views share this listener, and PAGE_INDEX, not the view argument, picks
		// the tab.
		switch (PAGE_INDEX) {
		case 0:
			// The counter is raised before the check. Example: with PAGE_ALL_Price 3 and
			// PAGE_Price 1, it becomes 2, 2 > 2 is false, and page 2 is requested. From 2 it
			// becomes 3, 3 > 2 is true, so the toast shows and the pull ends without a request. If
			// a requested page fails, pageNotCome lowers the counter again.
			PAGE_Price++;
			if (PAGE_Price > PAGE_ALL_Price - 1) {
				ToastUtil.showText(getBaseContext(), "全部数据加载完成！");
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
			if (PAGE_Comm > PAGE_ALL_Comm - 1) {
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
			if (PAGE_Sale > PAGE_ALL_Sale - 1) {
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
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// A pull-down restarts the shown tab at page 0 with an emptied list and its current
		// direction. The page total stays as it is until the reply brings a new "count".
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
		}
	}

	private void initData(final List<Data_Good> list, String by, String type, final int page) {
		// The tab whose list asks; its reply goes to it, whichever tab is shown by then.
		final int tab = list == mList_Data_Price ? 0 : list == mList_Data_Comm ? 1 : 2;
		// The page is sent as its decimal text, so page 2 becomes "2".
		HttpRestClient.Goods_Category(GoodCatActivity.this, cat_id, by, type, "" + page, "", new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {// 开始
				super.onStart();
				loading();
			}

			@Override
			public void onSuccess(String content) {// 成功
				super.onSuccess(content);
				Log.e(TAG, content);
				try {
					JSONObject mObject_ALL = new JSONObject(content);
					// Only result 1 counts as success. A non-empty "count" then replaces the tab's
					// total, while an empty one keeps the old total.
					if (mObject_ALL.getInt("result") == 1) {
						String count = mObject_ALL.getString("count");
						if (!StringUtil.isEmpty(count)) {
							// The total is stored for the tab whose list was passed in.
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
							}
						}
						// A missing key anywhere below throws JSONException, which the catch only
						// prints. In that case no 274 message is posted for this reply.
						JSONArray mArray = mObject_ALL.getJSONArray("goods_list");
						for (int i = 0; i < mArray.length(); i++) {
							JSONObject mObject = mArray.getJSONObject(i);
							Data_Good mGood = null;
							// Goods already in the list are found by goods_id and updated in
							// place; only new ids are appended. Example: if page 1 repeats a good
							// from page 0, the list keeps one entry, at page 0's position, holding
							// page 1's fields.
							for (Data_Good m : list) {
								if (m.goods_id.equals(mObject.getString("goods_id"))) {
									mGood = m;
									break;
								}
							}
							if (mGood == null) {
								mGood = new Data_Good();
								list.add(mGood);
							}
							mGood.goods_id = mObject.getString("goods_id");
							mGood.goods_name = mObject.getString("goods_name");
							mGood.shop_price = mObject.getString("shop_price");
							mGood.goods_thumb = mObject.getString("goods_thumb");
							mGood.commission = mObject.getString("commission");
							mGood.goods_sale = mObject.getString("goods_sale");
							mGood.is_best = mObject.getString("is_best");
							mGood.is_hot = mObject.getString("is_hot");
							mGood.sale_status = mObject.getInt("sale_status");
						}
						// The list changes happen on the response callback, and the handler
						// message then updates the empty view and adapter for the tab that asked.
						mHandler.obtainMessage(274, tab, 0).sendToTarget();
					} else {
						// When the failure text mentions "token", get_TOKEN is called, and neither
						// the toast nor pageNotCome runs for this reply.
						if (mObject_ALL.getString("info").contains("token")) {
							get_TOKEN();
						} else {
							ToastUtil.showText(getBaseContext(), mObject_ALL.getString("info"));
							pageNotCome(tab, page);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {// 失败
				super.onFailure(error, content);
				// A failed request rolls back the counter for the tab and page captured when
				// initData was called, not for the tab shown now.
				pageNotCome(tab, page);
			}

			@Override
			public void onFinish() {// 完成后调用，失败，成功
				super.onFinish();
				// loading() in onStart and destroyDialog() here bracket each request, whether it
				// succeeded or failed.
				destroyDialog();
			}
		});
	}

	/**
	 * A page that did not come: the tab's counter goes back from it, so the next pull up asks for
	 * it again, and 274 ends the pull states and redraws the tab.
	 */
	private void pageNotCome(int tab, int page) {
		switch (tab) {
		case 0:
			// The counter is lowered only while it still equals the failed page, so a reset made
			// meanwhile by a pull-down or a sort tap is not undone, and page 0 is never lowered.
			// Example: a pull-up raises PAGE_Comm to 2 and the request fails. The counter goes
			// back to 1, and the next pull-up asks for page 2 again.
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
		// Sent even when nothing was lowered, so the pull views always end and the tab's empty
		// view is checked again.
		mHandler.obtainMessage(274, tab, 0).sendToTarget();
	}

}
