/*
 * Fetches the tracking history for one order and shows it under a header with the order number and
 * carrier; the order number arrives in the launching Intent as order_sn. The response callback
 * parses entries into mDataLogistics, the same list the adapter holds, and posts message 274 to
 * the inherited mHandler. The handler then picks the list or the empty view from the size of that
 * list. Messages 546 and 547 repeat the request or ask for a token. initView must run before
 * initWebData, because the handler and views used by the callbacks are created there.
 */
package com.brinovan.app.xiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovan.app.xiao.adapter.CheckLogisticsAda;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.data.Data_Logistics;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看物流（物流信息）
 */
public class CheckLogisticsAct extends BaseActivity implements View.OnClickListener {
    private List<Data_Logistics> mDataLogistics = new ArrayList<Data_Logistics>();//物流信息
    private String order_sn, tracking_name;//订单序号, data里拿到的
    private TextView order_sn_tv, order_sn_name_tv;//订单号，物流公司
    private View headView;//头部View
    private ListView mListView;//主体物流信息
    private CheckLogisticsAda mCheckLogisticsAda;//物流信息适配器

    private View  view_no_data;//无数据页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_logistics_layout);
        // A missing extra leaves order_sn null, and that value is passed on unchanged to the
        // header text and to the request.
        order_sn = getIntent().getStringExtra("order_sn");//订单序号

        initView();
        initWebData();
    }

    /**
     * 初始化控件
     */
    private void initView() {

        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 274:
                        // 274 is the only path that switches between the list and the empty view
                        // after a parsed response.
                        if(mDataLogistics.size()==0){
                            //数据为空，说明查询不到物流信息
                            mListView.setVisibility(View.GONE);
                            view_no_data.setVisibility(View.VISIBLE);
                        }else {
                            mListView.setVisibility(View.VISIBLE);
                            view_no_data.setVisibility(View.GONE);
                            order_sn_name_tv.setText(tracking_name);//物流公司
                            headView.setVisibility(View.VISIBLE);//头部可见
                            // mDataLogistics is the same list the adapter received at creation;
                            // passing it again here is how the rows are refreshed.
                            mCheckLogisticsAda.setGroup(mDataLogistics);//数据刷新
                        }

                        break;
                    case 546:
                        // 546 re-runs the whole request, with its loading dialog and parsing.
                        initWebData();
                        break;
                    case 547:
                        get_TOKEN();
                        break;
                    default:
                        break;
                }
            }
        };

        ((TextView) findViewById(R.id.title)).setText("物流信息");//标题
        findViewById(R.id.back).setOnClickListener(this);
        headView = LayoutInflater.from(this).inflate(R.layout.check_logistics_head_layout, null);
        view_no_data = findViewById(R.id.no_data);

        // INVISIBLE rather than GONE keeps the header's space in the list; only the 274 case with
        // entries makes it visible, after the carrier name is set.
        headView.setVisibility(View.INVISIBLE);//头部初始不可见
        order_sn_name_tv = (TextView) headView.findViewById(R.id.order_sn_name_tv);
        order_sn_tv = (TextView) headView.findViewById(R.id.order_sn_tv);
        order_sn_tv.setText(order_sn);

        mListView = (ListView) findViewById(R.id.check_logistics_list);
        // The header is added before setAdapter, as older ListView versions require.
        mListView.addHeaderView(headView);
        mCheckLogisticsAda = new CheckLogisticsAda(CheckLogisticsAct.this, mDataLogistics);
        mListView.setAdapter(mCheckLogisticsAda);
    }

    /**
     * 获取物流信息
     */
    private void initWebData() {

        HttpRestClient.Logistics_Msg(this, order_sn, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loading();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);

                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // When result is not 1, no 274 is posted, so the screen keeps its current
                    // views while a token is requested or the info text is toasted.
                    int result = jsonObject.getInt("result");
                    if (result == 1) {
                        // A missing tracking_list or tracking_name throws JSONException. This is
                        // caught below, where the entries read so far are dropped and 274 shows the
                        // empty state.
                        JSONArray jsonArray = jsonObject.getJSONArray("tracking_list");
                        tracking_name = jsonObject.getString("tracking_name");//物流公司
                        if (jsonArray != null) {
                            if (jsonArray.length() > 0) {
                                // An entry lacking time or track_info throws the same way: with
                                // three entries and the second incomplete, one entry is added and
                                // then cleared by the catch.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject trackJson = jsonArray.getJSONObject(i);
                                    Data_Logistics tempDataLogistics = new Data_Logistics();
                                    tempDataLogistics.time = trackJson.getString("time");
                                    tempDataLogistics.track_info = trackJson.getString("track_info");
                                    mDataLogistics.add(tempDataLogistics);
                                }

                            }
                        }
                        mHandler.sendEmptyMessage(274);
                    } else if (jsonObject.getString("info").contains("token")) {
                        get_TOKEN();
                    } else {
                        ToastUtil.showText(getBaseContext(), jsonObject.getString("info"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mDataLogistics.clear();
                    mHandler.sendEmptyMessage(274);
                }

            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                // Views must be changed on the main thread, so the switch to the empty view is
                // posted there whichever thread runs this callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setVisibility(View.GONE);
                        view_no_data.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Pairs with the loading() call in onStart.
                destroyDialog();
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                finish();
                break;
        }
    }


}
