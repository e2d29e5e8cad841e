/*
 * Shows the comments for one goods item in a pull-to-refresh list that sits under a fixed header
 * row. onCreate lays out the screen and initView wires the handler, list and adapter. Then http()
 * requests the comments for the goods_id taken from the launching Intent. The response callback
 * parses each JSON comment into a Data_Comment and appends it to mList_Data, which the adapter
 * shares, then posts message 274 so the handler calls notifyDataSetChanged. A failed result whose
 * info mentions "token" calls get_TOKEN(); the handler also re-runs http() on 546 and calls
 * get_TOKEN() on 547.
 */
package com.brinovan.app.xiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.brinovan.app.xiao.adapter.CommentsAdapter;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.data.Data_Comment;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends BaseActivity implements View.OnClickListener,
        AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener
{
    private ListView mListView;
    private AbPullToRefreshView mPullToRefreshView;

    private CommentsAdapter mAdapter;
    /**
     * The adapter is built over this same list object, so rows appear only after items are added
     * here and notifyDataSetChanged runs. Each successful response appends to it, and nothing in
     * this class removes entries.
     */
    private List<Data_Comment> mList_Data = new ArrayList<Data_Comment>();

    /**
     * Read from the Intent extra "goods_id" in initView and sent with the request; getStringExtra
     * gives null when the extra is absent.
     */
    private String goods_id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_find);
        ((TextView) findViewById(R.id.title)).setText("商品评论");
        findViewById(R.id.back).setOnClickListener(this);
        initView();
        // Must run after initView, because the request uses goods_id and the response path uses
        // mHandler and mAdapter, which initView sets.
        http();
    }

    private void initView()
    {
        goods_id = getIntent().getStringExtra("goods_id");

        // Assigned before any request starts, because onSuccess posts to it. A Handler created
        // with no arguments here runs handleMessage on the main thread, so the adapter is only
        // notified there.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                switch (msg.what)
                {
                    case 274:// 刷新列表
                        mAdapter.notifyDataSetChanged();
                        break;
                    case 546:// 重新请求
                        http();
                        break;
                    case 547:// 重新获取token
                        get_TOKEN();
                        break;
                    default:
                        break;
                }
            }
        };

        mPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);

        mListView = (ListView) findViewById(R.id.mListView);
        // On older Android versions a header must be added before setAdapter, so keep this above
        // the setAdapter call.
        View head = getLayoutInflater().inflate(R.layout.item_head_comments, null);
        mListView.addHeaderView(head);

        // Both pull gestures only end their own animation at once; neither reloads nor pages the
        // data.
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.setPullRefreshEnable(true);

        mAdapter = new CommentsAdapter(CommentsActivity.this, mList_Data);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onFooterLoad(AbPullToRefreshView view)
    {
        mPullToRefreshView.onFooterLoadFinish();
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view)
    {
        mPullToRefreshView.onHeaderRefreshFinish();
    }

    private void http()
    {
        HttpRestClient.Comment(CommentsActivity.this, goods_id, new AsyncHttpResponseHandler()
        {
            @Override
            public void onStart()
            {
                super.onStart();
                loading();
            }

            @Override
            public void onSuccess(String content)
            {
                super.onSuccess(content);
                Log.e(TAG, content);
                try
                {
                    JSONObject obj = new JSONObject(content);
                    // Only result == 1 counts as success. getInt throws JSONException when the key
                    // is missing, and the catch below only prints it.
                    if (obj.getInt("result") == 1)
                    {
                        JSONArray comment = obj.getJSONArray("comment");
                        for (int i = 0; i < comment.length(); i++)
                        {
                            Data_Comment c = new Data_Comment();
                            // Each entry must carry user_name, time and content strings. One
                            // missing key throws, which leaves the entries added before it in
                            // mList_Data without the 274 refresh.
                            c.user_name = comment.getJSONObject(i).getString("user_name");
                            c.time = comment.getJSONObject(i).getString("time");
                            c.content = comment.getJSONObject(i).getString("content");
                            mList_Data.add(c);
                        }

                        mHandler.sendEmptyMessage(274);
                    }
                    else
                    {
                        // Error info that mentions "token" triggers get_TOKEN(); any other message
                        // is shown as a toast.
                        if (obj.getString("info").contains("token"))
                            get_TOKEN();
                        else
                            ToastUtil.showText(getBaseContext(), obj.getString("info"));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                super.onFailure(error, content);
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                // Pairs with the loading() call in onStart.
                destroyDialog();
            }
        });
    }
}
