/*
 * Searches orders by the order number typed into the field and shows the results page by page in a
 * pull-to-refresh list. A search click or a header pull resets PAGE to 0, clears the list and
 * calls http_search(). A footer pull advances PAGE and calls it again unless the last page has
 * been passed. Replies are merged into mList_Data, which OrderAdapter shows directly, and message
 * 274 redraws the list, toggles the empty view and ends both pull animations. Failures step PAGE
 * back and also post 274, so the pulls still finish.
 */
package com.brinovan.app.xiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.pullview.AbPullToRefreshView.OnFooterLoadListener;
import com.ab.view.pullview.AbPullToRefreshView.OnHeaderRefreshListener;
import com.brinovan.app.xiao.adapter.OrderAdapter;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.data.Data_Order;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSearchActivity extends BaseActivity implements
        OnClickListener, OnHeaderRefreshListener, OnFooterLoadListener {

    private EditText mEdit_search;
    private AbPullToRefreshView mPullToRefreshView;
    private ListView mListView;
    /**
     * The 274 handler shows this when mList_Data is empty and hides it otherwise.
     */
    private View NO_DATA;

    private OrderAdapter mAdapter;
    /**
     * The adapter reads this same list object, so it is only cleared or filled in place, followed
     * by notifyDataSetChanged().
     */
    private List<Data_Order> mList_Data = new ArrayList<Data_Order>();

    // 分页
    private int PAGE = 0;
    /**
     * Page count from the last successful reply, at ten orders per page. It stays 0 until a reply
     * arrives, and PAGE counts from 0.
     */
    private int PAGE_ALL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);

        findViewById(R.id.back).setOnClickListener(this);

        initView();
    }

    private void initView() {
        // Created in onCreate, so it runs on the UI thread. Network callbacks reach the views only
        // through message 274. Message 546 reruns http_search() for the current PAGE and text, and
        // 547 calls get_TOKEN().
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 274:// 获取数据成功
                        if (mList_Data.size() == 0) {
                            NO_DATA.setVisibility(View.VISIBLE);
                        } else {
                            NO_DATA.setVisibility(View.GONE);
                        }
                        mAdapter.notifyDataSetChanged();
                        // Both finish calls are made whichever pull started the load, so a search
                        // click also ends any running animation.
                        mPullToRefreshView.onFooterLoadFinish();
                        mPullToRefreshView.onHeaderRefreshFinish();
                        break;


                    case 546:// 数据访问
                        http_search();
                        break;
                    case 547:// 获取token
                        get_TOKEN();
                        break;
                }
            }
        };

        NO_DATA = findViewById(R.id.no_data);

        mEdit_search = (EditText) findViewById(R.id.Search_edit);

        findViewById(R.id.search).setOnClickListener(this);// 搜索
        findViewById(R.id.img).setOnClickListener(this);// 搜索
        View mHead = getLayoutInflater().inflate(R.layout.item_margin, null);
        mPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        mListView = (ListView) findViewById(R.id.mListView);
        // The header is added before setAdapter(), so one item_margin row sits above the orders.
        mListView.addHeaderView(mHead);
        mListView.setDividerHeight(getResources().getDimensionPixelOffset(
                R.dimen.listView_div));
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.setPullRefreshEnable(true);

        mAdapter = new OrderAdapter(this, mList_Data);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:// 搜索
            case R.id.img:// 搜索
                // A new search starts at page 0 on an empty list, so old results do not mix with
                // the new ones.
                PAGE = 0;
                mList_Data.clear();
                mAdapter.notifyDataSetChanged();
                http_search();
                break;
            case R.id.back:// 返回
                finish();
                break;

        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        PAGE = 0;
        mList_Data.clear();
        mAdapter.notifyDataSetChanged();
        http_search();
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // PAGE is raised before the check. With PAGE_ALL at 3 and PAGE at 2, a pull makes PAGE 3,
        // and since 3 > 2 only the toast shows and no request is sent.
        PAGE++;

        if (PAGE > PAGE_ALL - 1) {
            ToastUtil.showText(this, "全部数据加载完成！");
            mPullToRefreshView.onFooterLoadFinish();
        } else {
            http_search();
        }

    }

    private void http_search() {
        String search = mEdit_search.getText().toString().trim();

        // With an empty field only the toast is shown and no request starts.
        if (StringUtil.isEmpty(search)) {
            ToastUtil.showText(this, "请输入订单号！");
        } else {
            // The second argument is an empty string, and PAGE is passed as text, for example "0"
            // for the first page.
            HttpRestClient.Order_List(this, "", search, "" + PAGE,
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
                                JSONObject object = new JSONObject(content);
                                if (object.getInt("result") == 1) {
                                    // Rounds up to whole pages of ten: a count of 25 gives (25 +
                                    // 9) / 10 = 3 pages, numbered 0 to 2, and a count of 0 gives 0
                                    // pages.
                                    PAGE_ALL = (object.getInt("count") + 9) / 10;
                                    JSONArray mJsonArray = object
                                            .getJSONArray("duo_list");

                                    for (int i = 0; i < mJsonArray.length(); i++) {
                                        JSONObject mJsonObj = mJsonArray
                                                .getJSONObject(i);
                                        Data_Order mData = null;
                                        // Linear search by order_sn, so an order already in the
                                        // list is updated in place rather than added twice, for
                                        // example when it appears again on a later page.
                                        for (Data_Order d : mList_Data) {
                                            if (d.order_sn.equals(mJsonObj
                                                    .getString("order_sn"))) {
                                                mData = d;
                                                break;
                                            }
                                        }

                                        if (mData == null) {
                                            mData = new Data_Order();
                                            mList_Data.add(mData);
                                        }

                                        mData.order_sn = mJsonObj
                                                .getString("order_sn");
                                        mData.order_amount = mJsonObj
                                                .getString("order_amount");
                                        mData.time = mJsonObj.getString("time");
                                        mData.order_status = mJsonObj
                                                .getString("order_status");
                                        // goods_commission is filled from the "fx_money" key.
                                        mData.goods_commission = mJsonObj
                                                .getString("fx_money");

                                        mData.name = mJsonObj.getString("name");

                                        // Goods are rebuilt from each reply, so an updated order
                                        // does not keep goods from an earlier reply.
                                        mData.goods_list.clear();
                                        JSONArray goods_list = mJsonObj
                                                .getJSONArray("goods_list");
                                        for (int j = 0; j < goods_list
                                                .length(); j++) {
                                            JSONObject goods_list_obj = goods_list
                                                    .getJSONObject(j);
                                            Data_Order.Order_Good good = new Data_Order.Order_Good();
                                            good.goods_number = goods_list_obj
                                                    .getString("goods_number");
                                            good.goods_thumb = goods_list_obj
                                                    .getString("goods_thumb");

                                            mData.goods_list.add(good);
                                        }

                                    }

                                       mHandler.sendEmptyMessage(274);

                                } else if (object.getString("info").contains(
                                        "token")) {
                                    get_TOKEN();
                                } else {
                                    // A non-token error goes through onFailure, which steps PAGE
                                    // back and posts 274 to end the pulls.
                                    onFailure(null, object.getString("info"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            // The page that failed is asked again on the next pull, and the pulls finish.
                            if (PAGE > 0) {
                                PAGE--;
                            }
                            mHandler.sendEmptyMessage(274);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            destroyDialog();
                        }
                    });
        }

    }

}
