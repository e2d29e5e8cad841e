/*
 * Shows a screen for adding goods. It has an ad carousel, four top-level category tabs with a
 * sliding strip of their subcategories, and a list and a grid of goods. onCreate builds the views
 * and the handler in initView, then starts two requests. http() fills the categories and both
 * goods lists and posts message 274 so the handler refreshes the adapters and tab labels.
 * GuangGao() fills the ads and builds the carousel through initPager. Taps on goods open a detail
 * screen for a result, and onActivityResult then flips the sale status of the good that was
 * tapped.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinovan.app.xiao.UI.MyGridView;
import com.brinovan.app.xiao.UI.MyListView;
import com.brinovan.app.xiao.UI.MyViewpager;
import com.brinovan.app.xiao.UI.SlidingTabLayout;
import com.brinovan.app.xiao.adapter.AddGridAdapter;
import com.brinovan.app.xiao.adapter.AddListAdapter;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.data.Data_Category;
import com.brinovan.app.xiao.data.Data_Good;
import com.brinovan.app.xiao.data.Data_GuangGao;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodAddActivity extends BaseActivity implements View.OnClickListener {


    private MyViewpager mViewPager;
    private PagerAdapter mAdapter_Pager;
    private RadioGroup mRadio;
    /**
     * Ads in response order. The 546 branch also treats an empty list as "ads not loaded yet".
     */
    private List<Data_GuangGao> mList_Data_Pager = new ArrayList<Data_GuangGao>();
    /**
     * One inflated image view per ad, in the same order as mList_Data_Pager; the pager adapter
     * pages through this list, so page i shows ad i.
     */
    private List<View> mList_View = new ArrayList<View>();

    private ScrollView mScrollView;
    private SlidingTabLayout mSlidingTab;

    private MyListView mListView;
    private AddListAdapter mAdapter_list;
    /**
     * Rows from the goods_essence array, matched by goods_id so a repeated response updates rows
     * in place instead of adding duplicates.
     */
    private List<Data_Good> mList_Data_list = new ArrayList<Data_Good>();

    private MyGridView mGridView;
    private AddGridAdapter mAdapter_grid;
    /**
     * Cells from the goods_sea array, kept by the same goods_id matching as the list.
     */
    private List<Data_Good> mList_Data_grid = new ArrayList<Data_Good>();

    /**
     * Top-level categories in response order; only the first four name the tabs.
     */
    private List<Data_Category> mList_Category = new ArrayList<Data_Category>();
    /**
     * Maps a top-level category's name, not its id, to its subcategories; onClick looks this up by
     * the tab label's text, so a label only finds an entry once it shows a cat_name.
     */
    private Map<String, List<Data_Category>> mMap_Category = new HashMap<String, List<Data_Category>>();
    private TextView mTxt_Cat_1, mTxt_Cat_2, mTxt_Cat_3, mTxt_Cat_4;
    private View mBottom_mz, mBottom_my, mBottom_sp, mBottom_sh;
    /**
     * Because 5 matches no tab, the first tap on any tab always takes the branch that loads the
     * strip's data.
     */
    private int CAT_INDEX = 5;//当前展开的分类标签 0~3，5首次打开
    /**
     * The handler casts obj to Data_Category for this what, so any sender must put a category in
     * obj.
     */
    private final int MSG_CAT = 273;

    /**
     * Set on every list or grid tap before the detail screen starts; onActivityResult changes this
     * same object in place.
     */
    private Data_Good mOP_Good;// 点击的商品

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before http() and GuangGao(), because their callbacks use mHandler,
        // the adapters and mRadio.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_add);
        findViewById(R.id.back).setOnClickListener(this);
        initView();
        http();
        GuangGao();
    }

    private void initView() {
        // Assigns the inherited mHandler, which the request callbacks post to and which onClick
        // passes to the tab strip with each subcategory list.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_CAT://点击分类
                        Data_Category cat = (Data_Category) msg.obj;
                        // Opens the category screen with the tapped subcategory's id and uses its
                        // name as the title.
                        Intent intent = new Intent(GoodAddActivity.this, GoodCatActivity.class);
                        intent.putExtra("cat_id", cat.cat_id);
                        intent.putExtra("title", cat.cat_name);
                        startActivity(intent);
                        break;
                    case 546://更新 token 后 执行
                        // Each refused request brings its own 546: the first repeats http() while
                        // the categories are missing (it sets HTTP_INDEX to 0), the next GuangGao()
                        // while the ads are missing.
                        if (HTTP_INDEX == 1 && mList_Category.isEmpty()) {
                            http();
                        } else if (mList_Data_Pager.isEmpty()) {
                            GuangGao();
                        }
                        break;
                    case 547://更新 token
                        get_TOKEN();
                        break;
                    // Message 274 is sent only by http().
                    case 274:
                        // The list and grid sit inside mScrollView, which scrolls to a focused
                        // child; taking focus away before the refresh keeps them from pulling the
                        // scroll position.
                        mListView.setFocusable(false);
                        mGridView.setFocusable(false);
                        mAdapter_list.notifyDataSetChanged();
                        mAdapter_grid.notifyDataSetChanged();
                        // Only indices 0 to 3 reach a label. A fifth category or more is still
                        // parsed and mapped but gets no tab, and with fewer than four the other
                        // labels keep their layout text.
                        for (int i = 0; i < mList_Category.size(); i++) {//四大分类
                            switch (i) {
                                case 0:
                                    mTxt_Cat_1.setText(mList_Category.get(i).cat_name);
                                    break;
                                case 1:
                                    mTxt_Cat_2.setText(mList_Category.get(i).cat_name);
                                    break;
                                case 2:
                                    mTxt_Cat_3.setText(mList_Category.get(i).cat_name);
                                    break;
                                case 3:
                                    mTxt_Cat_4.setText(mList_Category.get(i).cat_name);
                                    break;
                            }
                        }
                        break;
                }
            }
        };

        // The four tabs share onClick, which tells them apart by view id.
        findViewById(R.id.goodAdd_Table_mz).setOnClickListener(this);
        findViewById(R.id.goodAdd_Table_my).setOnClickListener(this);
        findViewById(R.id.goodAdd_Table_sp).setOnClickListener(this);
        findViewById(R.id.goodAdd_Table_sh).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);

        mBottom_mz = findViewById(R.id.goodAdd_bottom_mz);
        mBottom_my = findViewById(R.id.goodAdd_bottom_my);
        mBottom_sp = findViewById(R.id.goodAdd_bottom_sp);
        mBottom_sh = findViewById(R.id.goodAdd_bottom_sh);

        mTxt_Cat_1 = (TextView) findViewById(R.id.goodAdd_txt_cat_1);
        mTxt_Cat_2 = (TextView) findViewById(R.id.goodAdd_txt_cat_2);
        mTxt_Cat_3 = (TextView) findViewById(R.id.goodAdd_txt_cat_3);
        mTxt_Cat_4 = (TextView) findViewById(R.id.goodAdd_txt_cat_4);

        mScrollView = (ScrollView) findViewById(R.id.goodAdd_scroll);
        mSlidingTab = (SlidingTabLayout) findViewById(R.id.goodAdd_SlidingTab);
        // Each tab in the strip is inflated from item_add_scroll_label, with its text put in
        // item_add_txt.
        mSlidingTab.setCustomTabView(R.layout.item_add_scroll_label, R.id.item_add_txt);

        mListView = (MyListView) findViewById(R.id.goodAdd_listView);
        mGridView = (MyGridView) findViewById(R.id.goodAdd_GridView);

        mAdapter_list = new AddListAdapter(this, mList_Data_list);
        mListView.setAdapter(mAdapter_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built on mList_Data_list, so the position indexes straight into
                // it.
                mOP_Good = mList_Data_list.get(position);
                Intent intent = new Intent(GoodAddActivity.this, GoodDetailActivity.class);
                // The list maps any status other than STATUS_Y_D to STATUS_Y_U, while the grid
                // below passes sale_status through as it is.
                if (mOP_Good.sale_status == Data_Good.STATUS_Y_D) {
                    intent.putExtra("type", Data_Good.STATUS_Y_D);
                } else {
                    intent.putExtra("type", Data_Good.STATUS_Y_U);
                }
                intent.putExtra("goods_id", mOP_Good.goods_id);
                // The answer comes back through onActivityResult, which looks only at the result
                // code.
                startActivityForResult(intent, AppData.Activity_Request_1);
            }
        });
        mAdapter_grid = new AddGridAdapter(this, mList_Data_grid);
        mGridView.setAdapter(mAdapter_grid);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mOP_Good = mList_Data_grid.get(position);
                Intent intent = new Intent(GoodAddActivity.this, GoodDetailActivity.class);
                intent.putExtra("type", mOP_Good.sale_status);
                intent.putExtra("goods_id", mOP_Good.goods_id);
                startActivityForResult(intent, AppData.Activity_Request_1);
            }
        });

        mRadio = (RadioGroup) findViewById(R.id.radio);
        mViewPager = (MyViewpager) findViewById(R.id.goodAdd_viewPager);
        // Pages come from mList_View and each page's key object is its own view, so
        // isViewFromObject compares identity.
        mAdapter_Pager = new PagerAdapter() {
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
                container.addView(mList_View.get(position), 0);
                return mList_View.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same kept view that instantiateItem added, so it can be added again
                // when the page comes back.
                container.removeView(mList_View.get(position));
            }
        };
        mViewPager.setAdapter(mAdapter_Pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                ((RadioButton) mRadio.getChildAt(arg0)).setChecked(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    //生成滚动的 view
    private void initPager() {
        // Every dot is hidden first and shown only when there are two or more ads. For example, 3
        // ads show buttons 0 to 2, and a single ad shows none.
        for (int i = 0; i < mRadio.getChildCount(); i++) {
            mRadio.getChildAt(i).setVisibility(View.GONE);
        }
        for (int i = 0; i < mList_Data_Pager.size(); i++) {
            if (mList_Data_Pager.size() > 1) {
                mRadio.getChildAt(i).setVisibility(View.VISIBLE);
            }
            final Data_GuangGao g = mList_Data_Pager.get(i);
            View view = getLayoutInflater().inflate(R.layout.item_img, null);
            ImageView img = (ImageView) view.findViewById(R.id.item_img);
            // Only ads with a non-empty url are clickable. Their trailing digits go out as
            // goods_id, with no "type" extra, unlike list and grid taps.
            if (!StringUtil.isEmpty(g.url)) {
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(GoodAddActivity.this, GoodDetailActivity.class);
                        intent.putExtra("goods_id", g.url);
                        startActivity(intent);
                    }
                });
            }
            // The image is loaded through the application's shared image loader and display
            // options.
            BrinoVanApplication.imageLoader.displayImage(g.img, img, BrinoVanApplication.options);
            mList_View.add(view);
        }
        ((RadioButton) mRadio.getChildAt(0)).setChecked(true);
        // Notifying once all views are added lets the pager pick up the new page count.
        mAdapter_Pager.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any screen returning Activity_Result_7 flips
        // whichever good mOP_Good holds.
        switch (resultCode) {
            case AppData.Activity_Result_7://刷新状态
                // STATUS_Y_D becomes STATUS_Y_U, and any other value becomes STATUS_Y_D.
                if (mOP_Good.sale_status == Data_Good.STATUS_Y_D) {
                    mOP_Good.sale_status = Data_Good.STATUS_Y_U;
                } else {
                    mOP_Good.sale_status = Data_Good.STATUS_Y_D;
                }
                // Both adapters are refreshed because mOP_Good may belong to either the list or
                // the grid.
                mAdapter_list.notifyDataSetChanged();
                mAdapter_grid.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search://搜索
                Intent intent = new Intent(GoodAddActivity.this, GoodAddSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.goodAdd_Table_mz:
                // initTable clears all four underlines first, so only the tapped tab's underline
                // can show after this.
                initTable();
                // Tapping the tab that was tapped last toggles the strip. When the strip reopens,
                // setData is not called again, so it keeps the subcategories it already had.
                if (CAT_INDEX == 0) {
                    if (mSlidingTab.getVisibility() == View.VISIBLE) {
                        mBottom_mz.setVisibility(View.GONE);
                        mSlidingTab.setVisibility(View.GONE);
                    } else {
                        mBottom_mz.setVisibility(View.VISIBLE);
                        mSlidingTab.setVisibility(View.VISIBLE);

                    }
                } else {
                    // For a different tab, or the first tap while CAT_INDEX is 5, the strip opens
                    // and loads this tab's subcategories. Before message 274 the label still holds
                    // its layout text, so the map lookup returns null.
                    mBottom_mz.setVisibility(View.VISIBLE);
                    mSlidingTab.setVisibility(View.VISIBLE);
                    mSlidingTab.setData_NO_VIEWPAGER(mMap_Category.get(mTxt_Cat_1.getText().toString().trim()), mHandler);
                }
                // Records the tab even when this tap closed the strip, so the next tap on it
                // reopens it.
                CAT_INDEX = 0;
                break;
            case R.id.goodAdd_Table_my:
                initTable();
                if (CAT_INDEX == 1) {
                    if (mSlidingTab.getVisibility() == View.VISIBLE) {
                        mBottom_my.setVisibility(View.GONE);
                        mSlidingTab.setVisibility(View.GONE);
                    } else {
                        mBottom_my.setVisibility(View.VISIBLE);
                        mSlidingTab.setVisibility(View.VISIBLE);

                    }
                } else {
                    mBottom_my.setVisibility(View.VISIBLE);
                    mSlidingTab.setVisibility(View.VISIBLE);
                    mSlidingTab.setData_NO_VIEWPAGER(mMap_Category.get(mTxt_Cat_2.getText().toString().trim()), mHandler);
                }
                CAT_INDEX = 1;
                break;
            case R.id.goodAdd_Table_sp:
                initTable();
                if (CAT_INDEX == 2) {
                    if (mSlidingTab.getVisibility() == View.VISIBLE) {
                        mBottom_sp.setVisibility(View.GONE);
                        mSlidingTab.setVisibility(View.GONE);
                    } else {
                        mBottom_sp.setVisibility(View.VISIBLE);
                        mSlidingTab.setVisibility(View.VISIBLE);

                    }
                } else {
                    mBottom_sp.setVisibility(View.VISIBLE);
                    mSlidingTab.setVisibility(View.VISIBLE);
                    mSlidingTab.setData_NO_VIEWPAGER(mMap_Category.get(mTxt_Cat_3.getText().toString().trim()), mHandler);
                }
                CAT_INDEX = 2;
                break;
            case R.id.goodAdd_Table_sh:
                initTable();
                if (CAT_INDEX == 3) {
                    if (mSlidingTab.getVisibility() == View.VISIBLE) {
                        mBottom_sh.setVisibility(View.GONE);
                        mSlidingTab.setVisibility(View.GONE);
                    } else {
                        mBottom_sh.setVisibility(View.VISIBLE);
                        mSlidingTab.setVisibility(View.VISIBLE);

                    }
                } else {
                    mBottom_sh.setVisibility(View.VISIBLE);
                    mSlidingTab.setVisibility(View.VISIBLE);
                    mSlidingTab.setData_NO_VIEWPAGER(mMap_Category.get(mTxt_Cat_4.getText().toString().trim()), mHandler);
                }
                CAT_INDEX = 3;
                break;
        }
    }

    private void initTable() {
        // INVISIBLE, unlike GONE, keeps each underline's space in the layout; only the close path
        // of a toggle uses GONE.
        mBottom_mz.setVisibility(View.INVISIBLE);
        mBottom_my.setVisibility(View.INVISIBLE);
        mBottom_sp.setVisibility(View.INVISIBLE);
        mBottom_sh.setVisibility(View.INVISIBLE);
    }

    /**
     * Holds 0 after http() starts and 1 after GuangGao() starts; only the 546 branch of the
     * handler reads it.
     */
    private int HTTP_INDEX = 0;

    //首页大数据
    private void http() {
        // This marks request 0, so a second 546 repeats GuangGao() rather than http() again.
        HTTP_INDEX = 0;
        HttpRestClient.Goods_Add(this, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // Each request opens the loading dialog here and closes it in onFinish.
                loading();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject obj = new JSONObject(content);
                    // A result of 1 means data; any other result carries a message in info.
                    if (obj.getInt("result") == 1) {
                        JSONArray category = obj.getJSONArray("category");
                        // Categories are appended, not replaced; the 546 branch only repeats this
                        // request while the list is empty.
                        for (int i = 0; i < category.length(); i++) {
                            Data_Category cate = new Data_Category();
                            cate.cat_id = category.getJSONObject(i).getString("cat_id");
                            cate.cat_name = category.getJSONObject(i).getString("cat_name");
                            cate.parent_id = category.getJSONObject(i).getString("parent_id");
                            cate.sort_order = category.getJSONObject(i).getString("sort_order");
                            mList_Category.add(cate);
                        }
                        // category_son is keyed by the parent's cat_id. If a key is missing,
                        // getJSONArray throws, the rest of the parsing is skipped and 274 is never
                        // sent, but categories added above stay in mList_Category.
                        JSONObject category_son = obj.getJSONObject("category_son");
                        for (Data_Category cat : mList_Category) {
                            category = category_son.getJSONArray(cat.cat_id);
                            List<Data_Category> list = new ArrayList<Data_Category>();
                            // Keyed by name, so two top-level categories with the same name share
                            // one entry, and the later list replaces the earlier one.
                            mMap_Category.put(cat.cat_name, list);
                            for (int i = 0; i < category.length(); i++) {
                                Data_Category cate = new Data_Category();
                                cate.cat_id = category.getJSONObject(i).getString("cat_id");
                                cate.cat_name = category.getJSONObject(i).getString("cat_name");
                                cate.parent_id = category.getJSONObject(i).getString("parent_id");
                                cate.sort_order = category.getJSONObject(i).getString("sort_order");
                                list.add(cate);
                            }
                        }

                        JSONArray goods_essence = obj.getJSONArray("goods_essence");
                        for (int i = 0; i < goods_essence.length(); i++) {
                            JSONObject json = goods_essence.getJSONObject(i);
                            Data_Good good = null;
                            // Updates in place or appends. For example, if the list holds goods_id
                            // "7" and the response has "7" and "9", row "7" is refreshed and "9"
                            // is added at the end.
                            for (Data_Good go : mList_Data_list) {
                                if (go.goods_id.equals(json.getString("goods_id"))) {
                                    good = go;
                                    break;
                                }
                            }
                            if (good == null) {
                                good = new Data_Good();
                                mList_Data_list.add(good);
                            }
                            good.goods_id = json.getString("goods_id");
                            good.goods_name = json.getString("goods_name");
                            good.shop_price = json.getString("shop_price");
                            good.goods_thumb = json.getString("goods_thumb");
                            good.commission = json.getString("commission");
                            good.goods_sale = json.getString("goods_sale");
                            good.is_best = json.getString("is_best");
                            good.is_hot = json.getString("is_hot");
                            // sale_status is read as an int; a value that is not a number throws
                            // and ends the parsing here.
                            good.sale_status = json.getInt("sale_status");
                        }
                        JSONArray goods_sea = obj.getJSONArray("goods_sea");
                        Log.e(TAG, obj.getString("goods_sea"));
                        for (int i = 0; i < goods_sea.length(); i++) {
                            JSONObject json = goods_sea.getJSONObject(i);
                            Data_Good good = null;
                            // Same matching as the list, but against the grid's own items, so the
                            // same goods_id can appear in both.
                            for (Data_Good go : mList_Data_grid) {
                                if (go.goods_id.equals(json.getString("goods_id"))) {
                                    good = go;
                                    break;
                                }
                            }
                            if (good == null) {
                                good = new Data_Good();
                                mList_Data_grid.add(good);
                            }
                            good.goods_id = json.getString("goods_id");
                            good.goods_name = json.getString("goods_name");
                            good.shop_price = json.getString("shop_price");
                            good.goods_thumb = json.getString("goods_thumb");
                            good.commission = json.getString("commission");
                            good.goods_sale = json.getString("goods_sale");
                            good.is_best = json.getString("is_best");
                            good.is_hot = json.getString("is_hot");
                            good.sale_status = json.getInt("sale_status");
                        }
                        // Sent only after every section has parsed, so the handler refreshes
                        // adapters and labels once on the UI side.
                        mHandler.sendEmptyMessage(274);
                    } else {
                        // An info mentioning "token" starts a token renewal; any other info is
                        // shown as a toast.
                        if (obj.getString("info").contains("token")) {
                            get_TOKEN();
                        } else {
                            ToastUtil.showText(getBaseContext(), obj.getString("info"));
                        }
                    }
                } catch (JSONException e) {
                    // A parse error is only logged; onFinish still closes the dialog.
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
                // Closes the dialog that onStart opened.
                destroyDialog();
            }
        });
    }

    //广告轮播
    private void GuangGao() {
        // onCreate calls http() and then GuangGao(), so HTTP_INDEX ends up as 1.
        HTTP_INDEX = 1;
        HttpRestClient.Guang_Gao(this, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loading();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Log.e(TAG, content);
                try {
                    JSONObject obj = new JSONObject(content);
                    if (obj.getInt("result") == 1) {
                        JSONArray data = obj.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            // obj is reused for each ad item; the else branch below only ever sees
                            // the top-level response object.
                            obj = data.getJSONObject(i);
                            Data_GuangGao ge = new Data_GuangGao();
                            ge.img = obj.getString("img");
                            String url = obj.getString("url");
                            if (!StringUtil.isEmpty(url)) {
                                // Only the digits the link ends with are kept and later sent as
                                // goods_id. For example, a url ending in "id=1234" gives "1234";
                                // a link that ends in no digit gives "", which is not clickable.
                                ge.url = url.replaceAll("^.*?(\\d*)$", "$1");//截取最后面的数字
                            }
                            // Ads are appended in response order, which fixes the page order and
                            // the matching dot.
                            mList_Data_Pager.add(ge);
                        }
                        // initPager builds one view for every ad in mList_Data_Pager and appends
                        // it to mList_View.
                        initPager();
                    } else {
                        // Same handling as in http(): a token message starts a renewal, and
                        // anything else is shown as a toast.
                        if (obj.getString("info").contains("token")) {
                            get_TOKEN();
                        } else {
                            ToastUtil.showText(getBaseContext(), obj.getString("info"));
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only logged, and no carousel pages are built.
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
                // Closes the dialog that onStart opened for this request.
                destroyDialog();
            }
        });
    }
}
