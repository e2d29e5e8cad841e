/*
 * Shows a paged, pull-to-refresh list of team members loaded with HttpRestClient.My_Team, and
 * opens MyTeamDetailAct for a tapped row. onCreate builds the views and mHandler in initView, then
 * asks for page 0. Each successful response appends its members to mDataTeams, which the adapter
 * shares, and sends message 274, whose handler updates the empty view, the title count and the
 * pull indicators. PAGE is the shared paging state: a footer pull raises it before asking, a
 * header refresh resets it to 0, and a failure lowers it again. The invite button shares the link
 * taken from the latest successful response.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.brinovan.app.xiao.adapter.MyTeamAda;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.data.Data_Share;
import com.brinovan.app.xiao.data.Data_Team;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.SharedPreferencesUtil;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的团队
 */
public class MyTeamAct extends BaseActivity implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener {

    /**
     * Filled from the response's h5 object on each successful page; onClick reads share_url when
     * it builds the invite share.
     */
    private String share_url;
    private String share_title;
    private MyTeamAda myTeamAda;
    private View NO_DATA;
    private ImageView NO_DATA_img;
    private TextView NO_DATA_txt;
    private AbPullToRefreshView mPullToRefreshView;
    private ListView mListView;
    /**
     * PAGE is the zero-based page index sent with each request; PAGE_ALL holds the response's
     * count, which onFooterLoad treats as the last index it may ask for.
     */
    private int PAGE = 0;
    private int PAGE_ALL = 0;
    /**
     * The adapter is given this same list instance in initView, so rows are cleared and appended
     * in place rather than by assigning a new list.
     */
    private List<Data_Team> mDataTeams = new ArrayList<>();
    /**
     * Taken from member_one_count rather than counted from loaded rows, so the title shows the
     * full total even when only some pages are loaded.
     */
    private int peopleCount;
    /**
     * Keeps the loading dialog to the first request only; later refreshes and page loads show
     * progress through the pull indicators.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_team_mem_list);
        ((TextView) findViewById(R.id.title)).setText("我的团队");
        findViewById(R.id.back).setOnClickListener(this);
        // initView must run first, because the request callbacks use mHandler, mPullToRefreshView
        // and the adapter that it creates.
        initView();
        initData();
    }


    private void initData() {


        HttpRestClient.My_Team(this, PAGE+"", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                if(isFirst){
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
                    int result = obj.getInt("result");
                    if (result == 1) {
                        // Page 0 means a fresh load (first open or header refresh). Old rows are
                        // dropped only when the new page arrives, so the list stays filled while
                        // the request runs.
                        if (PAGE == 0) {
                            mDataTeams.clear();
                            mPullToRefreshView.onHeaderRefreshFinish();
                        }
                        PAGE_ALL = obj.getInt("count");
                        peopleCount = obj.getInt("member_one_count");
                        JSONObject h5 = obj.getJSONObject("h5");
                        share_title = h5.getString("word");
                        share_url = h5.getString("url");
                        JSONArray member_one = obj.getJSONArray("member_one");
                        for (int i = 0; i < member_one.length(); i++) {
                            // obj is reused for each member entry; the top-level object isn't read
                            // again after this loop.
                            obj = member_one.getJSONObject(i);
                            Data_Team mData_Team = new Data_Team();
                            mData_Team.setMember_id(obj.getString("member_id"));
                            mData_Team.setName(obj.getString("name"));
                            mData_Team.setMobile_phone(obj.getString("mobile_phone"));
                            mData_Team.setCount(obj.getString("count"));
                            mData_Team.setFx_money(obj.getString("fx_money"));
                            mData_Team.setShop_status(obj.getInt("shop_status"));
                            mData_Team.setPicurl(obj.getString("picurl"));
                            mData_Team.setReg_time(obj.getString("reg_time"));
                            mDataTeams.add(mData_Team);

                        }
                        mHandler.sendEmptyMessage(274);
                    } else {
                        // Only the info text decides this: any text containing "token" calls
                        // get_TOKEN, and this path sends no 274 message.
                        if (obj.getString("info").contains("token")) {
                            // 重新请求TOKEN
                            get_TOKEN();
                        } else {
                            ToastUtil.showText(getBaseContext(), obj.getString("info"));
                            // A failed footer load gives its page back, to be asked again.
                            if (PAGE > 0) {
                                PAGE--;
                            }
                            mHandler.sendEmptyMessage(274);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Example: a footer pull raised PAGE from 1 to 2 and the request fails; PAGE drops
                // back to 1, so the next pull asks for page 2 again. Page 0 is never lowered.
                if (PAGE > 0) {
                    PAGE--;
                }
                mHandler.sendEmptyMessage(274);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success and after failure, closing the dialog that onStart may have
                // opened.
                destroyDialog();
            }

        });
    }

    private void initView() {
        // onSuccess sends message 274 once the list is updated, and a failed request sends it too.
        // Page results reach the views only through this case.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 546:
                        initData();
                        break;
                    case 547:
                        get_TOKEN();
                        break;
                    case 274:

                        if (mDataTeams.size() == 0) {
                            NO_DATA.setVisibility(View.VISIBLE);

                        } else {
                            NO_DATA.setVisibility(View.GONE);
                        }
                        ((TextView) findViewById(R.id.title)).setText("我的团队" + "(" + peopleCount + ")");
                        // The adapter already holds this list, and setGroup hands it over again
                        // after a change.
                        myTeamAda.setGroup(mDataTeams);
                        // Both indicators are finished whichever gesture started the request.
                        mPullToRefreshView.onFooterLoadFinish();
                        mPullToRefreshView.onHeaderRefreshFinish();
                        break;
                }
            }
        };

        NO_DATA = findViewById(R.id.no_data);
        NO_DATA_img = (ImageView) findViewById(R.id.no_data_img);
        NO_DATA_txt = (TextView) findViewById(R.id.no_data_txt);
        NO_DATA_img.setImageResource(R.drawable.icon_no_team);
        findViewById(R.id.invite_mems_bt).setOnClickListener(this);
        NO_DATA_txt.setText("快去召唤小伙伴吧！");

        mPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        mListView = (ListView) findViewById(R.id.mListView);

        // 列表顶部的间距作为header加入
        View headerView = getLayoutInflater().inflate(R.layout.item_margin, null);
        // Adding the header shifts every list position by one, and onItemClick removes that
        // offset.
        mListView.addHeaderView(headerView);



        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.setPullRefreshEnable(true);

        myTeamAda = new MyTeamAda(this, mDataTeams);
        mListView.setAdapter(myTeamAda);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 ListView lv = (ListView)parent;
                int headerViewCount = lv.getHeaderViewsCount();
                // Example: with one header, tapping the first member gives position 1 and index 0;
                // tapping the header gives -1, which the range check ignores.
                int newposition = position-headerViewCount;
                if (newposition >= 0 && newposition < myTeamAda.getCount()){
                    Data_Team item = myTeamAda.getItem(newposition);
                    Intent it = new Intent(MyTeamAct.this,MyTeamDetailAct.class);
                    // MyTeamDetailAct reads this back with getSerializableExtra under the same
                    // key.
                    it.putExtra("dataTeam",item);
                    startActivity(it);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.invite_mems_bt:
                Data_Share data_share = new Data_Share();
                // share_url is set only by a successful response, so it is null until one arrives.
                data_share.url = share_url;
                data_share.text = "政府扶持、零成本、零门槛、货源海关监管，一对一指导助你成为创业大咖";
                data_share.title = AppData.getSHOP_NAME(this)+ "为你定制了一份创业计划";
                // If no shop_url is stored in preferences, a fixed image address is used.
                if (StringUtil.isEmpty(SharedPreferencesUtil.getInstance(this).getSharedString("shop_url"))) {
                    data_share.img = "http://pic.orsoon.com/uploads/allimg/1602/10-1602041405460-L.png";
                } else {

                    data_share.img = SharedPreferencesUtil.getInstance(this).getSharedString("shop_url");
                }

                share(data_share);
                break;
        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Example: with count 2, pulls ask for pages 1 and 2. A third pull makes PAGE 3, which is
        // greater than 2, so it shows the done toast and only closes the footer.
        PAGE++;
        if (PAGE > PAGE_ALL) {
            ToastUtil.showText(this, "全部数据加载完成！");
            mPullToRefreshView.onFooterLoadFinish();
        } else {
            initData();
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {

        // PAGE is reset inside the delayed task, so the page 0 request leaves one second after the
        // gesture; onSuccess then replaces the rows.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PAGE = 0;
                initData();
            }
        }, 1000);
    }
}
