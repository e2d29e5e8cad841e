/*
 * Shows one team member passed in from MyTeamAct: header fields are filled once from the Data_Team
 * extra, above a paged, pull-to-refresh list of that member's orders loaded with
 * HttpRestClient.My_Team_detail. The flow matches the member list: initView builds views and
 * mHandler, initData requests page PAGE, and onSuccess fills data_order_team_mems, which the
 * adapter shares, then sends message 274 so the handler updates the empty view and pull
 * indicators. A footer pull raises PAGE, a header refresh resets it to 0, and a failure lowers it.
 * The call button dials the member's number directly.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.brinovan.app.xiao.UI.BigCirleImageView;
import com.brinovan.app.xiao.adapter.TeamDetailOrdersListAda;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.data.Data_Team;
import com.brinovan.app.xiao.data.Data_order_team_mems;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.DateTimeTool;
import com.brinovan.app.xiao.utils.MyUtils;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的团队详情
 */
public class MyTeamDetailAct extends BaseActivity implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener,AbPullToRefreshView.OnFooterLoadListener {

    private View NO_DATA;
    private ImageView NO_DATA_img;
    private TextView NO_DATA_txt;
    private AbPullToRefreshView mPullToRefreshView;
    private ListView mListView;
    /**
     * PAGE is the zero-based page index sent with each request; PAGE_ALL holds the response's
     * count, used by onFooterLoad as the last index to ask for.
     */
    private int PAGE = 0;
    private int PAGE_ALL = 0;
    private TeamDetailOrdersListAda teamDetailOrdersListAda;
    /**
     * The adapter is given this same list instance, so rows are cleared and appended in place.
     */
    private List<Data_order_team_mems> data_order_team_mems = new ArrayList<>();
    /**
     * Set once in onCreate and then read by initView, initData and onClick, so the activity must
     * be started with a "dataTeam" extra, as MyTeamAct does.
     */
    private Data_Team mData_Team;
    private ImageView team_mem_iv;
    private ImageView team_mem_icon;
    private TextView team_mem_name_tv;
    private TextView band_time_tv;
    private ImageView call_me_iv;
    private TextView phone_num_tv;
    private TextView developer_mem_num;
    private TextView yongjin_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_team_member_detail);
        // The cast needs the extra to be a Data_Team; a missing extra yields null here.
        mData_Team = (Data_Team) getIntent().getSerializableExtra("dataTeam");
        ((TextView) findViewById(R.id.title)).setText("团队成员详情");
        // initView must run first, because the request callbacks use mHandler, mPullToRefreshView
        // and the adapter created there.
        initView();
        initData();
    }


    private void initView() {

        // onSuccess sends message 274 once the order list is updated, and a failed request sends
        // it too. The empty view and pull indicators change only here.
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
                        if (data_order_team_mems.size() == 0) {
                            NO_DATA.setVisibility(View.VISIBLE);

                        } else {
                            NO_DATA.setVisibility(View.GONE);
                        }
                        teamDetailOrdersListAda.setGroup(data_order_team_mems);
                        mPullToRefreshView.onFooterLoadFinish();
                        mPullToRefreshView.onHeaderRefreshFinish();
                        break;
                }
            }
        };


        team_mem_iv= (BigCirleImageView) findViewById(R.id.team_mem_iv);
        team_mem_icon= (ImageView) findViewById(R.id.team_mem_icon);
        team_mem_name_tv= (TextView) findViewById(R.id.team_mem_name_tv);
         band_time_tv= (TextView) findViewById(R.id.band_time_tv);
         phone_num_tv= (TextView) findViewById(R.id.phone_num_tv);
        developer_mem_num= (TextView) findViewById(R.id.developer_mem_num);
        yongjin_tv= (TextView) findViewById(R.id.yongjin_tv);
        call_me_iv = (ImageView) findViewById(R.id.call_me_iv);
        call_me_iv.setOnClickListener(this);


        // An empty picurl shows the bundled default icon; any other value is loaded through the
        // application's shared imageLoader and options.
        if (TextUtils.isEmpty(mData_Team.getPicurl())) {
            team_mem_iv.setImageResource(R.drawable.default_icon);
        } else {
            BrinoVanApplication.imageLoader.displayImage(mData_Team.getPicurl(), team_mem_iv, BrinoVanApplication.options);

        }


        team_mem_icon.setVisibility(View.GONE);
        // Only shop_status 1 shows the badge icon; every other value hides it.
        if (mData_Team.getShop_status() == 1) {
            team_mem_icon.setVisibility(View.VISIBLE);
            team_mem_icon.setImageResource(R.drawable.zhanggui_icon);

        } else {
            team_mem_icon.setVisibility(View.GONE);
        }
        team_mem_name_tv.setText(mData_Team.getName());

        // The literal text "null" is treated like an empty value, so the label is blanked instead
        // of being passed to DateTimeTool.getTimeStr2.
        if (!TextUtils.isEmpty(mData_Team.getReg_time())  && !mData_Team.getReg_time().equals("null")) {
            band_time_tv.setText(DateTimeTool.getTimeStr2(mData_Team.getReg_time()));
        } else {
            band_time_tv.setText("");
        }

        findViewById(R.id.back).setOnClickListener(this);


        // The call button appears only when isMobileNO accepts the number; the number text is
        // shown either way.
        if (! MyUtils.getInstance().isMobileNO(mData_Team.getMobile_phone())) {
            call_me_iv.setVisibility(View.GONE);

        } else {
            call_me_iv.setVisibility(View.VISIBLE);
        }
        phone_num_tv.setText(mData_Team.getMobile_phone());

        // The count and fx_money strings are shown exactly as received, without formatting.
        developer_mem_num.setText(mData_Team.getCount());

        // 佣金总额
        yongjin_tv.setText(mData_Team.getFx_money());

        NO_DATA = findViewById(R.id.no_data);
        NO_DATA_img = (ImageView) findViewById(R.id.no_data_img);
        NO_DATA_txt = (TextView) findViewById(R.id.no_data_txt);
        NO_DATA_img.setImageResource(R.drawable.icon_no_team);
       NO_DATA_txt.setText("暂无订单数据！");

        mPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        mListView = (ListView) findViewById(R.id.mListView);



        // 列表顶部的间距作为header加入
        View headerView = getLayoutInflater().inflate(R.layout.item_margin, null);
        // The header shifts list positions by one; this list has no item click handler.
        mListView.addHeaderView(headerView);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.setPullRefreshEnable(true);

        teamDetailOrdersListAda = new TeamDetailOrdersListAda(this, data_order_team_mems);
        mListView.setAdapter(teamDetailOrdersListAda);
    }


    //团队成员投资详情一级
    private void initData() {


        // Each request carries the page index and the member's id, so the orders belong to the
        // member passed in.
        HttpRestClient.My_Team_detail(this, PAGE+"", mData_Team.getMember_id(),new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // Unlike MyTeamAct, no loading dialog is shown and there is no onFinish; progress
                // appears only through the pull indicators.
                super.onStart();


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
                        // Page 0 replaces the list, and the old rows stay visible until this
                        // response arrives.
                        if (PAGE == 0) {
                            data_order_team_mems.clear();
                            mPullToRefreshView.onHeaderRefreshFinish();
                        }
                        PAGE_ALL = obj.getInt("count");
                        JSONArray one_order_arr = obj.getJSONArray("one_order_arr");
                        for (int i = 0; i < one_order_arr.length(); i++) {
                            // obj is reused for each order entry; the top-level object isn't read
                            // after the loop.
                            obj = one_order_arr.getJSONObject(i);
                            Data_order_team_mems data_order_team_mem = new Data_order_team_mems();
                            data_order_team_mem.setFx_money(obj.getString("fx_money"));
                            data_order_team_mem.setName(obj.getString("name"));
                            data_order_team_mem.setAdd_time(obj.getString("add_time"));
                            data_order_team_mem.setOrder_sn(obj.getString("order_sn"));
                            data_order_team_mem.setOrder_amount(obj.getString("order_amount"));
                            data_order_team_mem.setOrder_status(obj.getInt("order_status"));
                            data_order_team_mems.add(data_order_team_mem);

                        }
                        mHandler.sendEmptyMessage(274);

                    } else {
                        // Any info text containing "token" calls get_TOKEN, and this path sends no
                        // 274 message.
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
                // Example: a footer pull raised PAGE from 2 to 3 and the request fails; PAGE
                // returns to 2, so the next pull asks for page 3 again.
                if (PAGE > 0) {
                    PAGE--;
                }
                mHandler.sendEmptyMessage(274);
            }

        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_me_iv:

                // ACTION_CALL places the call without the dialer's confirmation and needs the
                // CALL_PHONE permission. The button is visible only when isMobileNO accepted the
                // number.
                Intent intent_Call = new Intent(
                        Intent.ACTION_CALL);
                Uri uri = Uri.parse("tel:"+mData_Team.getMobile_phone());
                intent_Call.setData(uri);
                startActivity(intent_Call);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // Example: with count 1, one pull asks for page 1; the next makes PAGE 2, which is greater
        // than 1, so it shows the done toast and only closes the footer.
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

        // PAGE is reset inside the task, so the page 0 request leaves one second after the
        // gesture.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PAGE = 0;
                initData();
            }
        }, 1000);
    }
}
