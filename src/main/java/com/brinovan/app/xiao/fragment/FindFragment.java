/*
 * Shows a paged, pull-to-refresh list of articles. initView builds the views, the adapter and the
 * handler, and registers this fragment for refresh callbacks, so it must run before any load.
 * initData asks the server for the page in page, parses article_list into mList_Data, then sends
 * message 274 so the handler redraws. Pulling down resets page to 0 and reloads, pulling up moves
 * to the next page until pageAll is reached, and tapping a row opens the article detail screen.
 */
package com.brinovan.app.xiao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.brinovan.app.xiao.FindDetailActivity;
import com.brinovan.app.xiao.R;
import com.brinovan.app.xiao.BrinovanActivity;
import com.brinovan.app.xiao.adapter.FindAdapter;
import com.brinovan.app.xiao.base.BaseFragment;
import com.brinovan.app.xiao.data.Data_Find;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends BaseFragment implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    private View view;

    private View View_NO_DATA;
    private TextView NO_DATA_txt;
    private ImageView NO_DATA_img;

    /**
     * The adapter, the handler and the click listener all read this one list instance, so it is
     * changed in place, never replaced.
     */
    private List<Data_Find> mList_Data = new ArrayList<Data_Find>();
    /**
     * page is zero-based and sent to the server as text; pageAll comes from the reply's count and
     * is treated as a page count, e.g. count 3 allows pages 0, 1 and 2.
     */
    private int page = 0;
    private int pageAll = 0;
    private AbPullToRefreshView mPullToRefreshView;
    private ListView mListView;
    private FindAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_find, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {

        // Message 274 is sent after each reply but one asking for a new token; it updates the
        // adapter and shows or hides the empty view.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 274:
                        if (mList_Data.size() == 0) {
                            View_NO_DATA.setVisibility(View.VISIBLE);
                        } else {
                            View_NO_DATA.setVisibility(View.GONE);
                        }
                        mAdapter.setGroup(mList_Data);
                        // This ends the footer spinner after every load. The header spinner is
                        // ended in onSuccess when page is 0, or where the load failed.
                        mPullToRefreshView.onFooterLoadFinish();
                        break;
                }
            }
        };

        // The back button keeps its listener but is hidden, so onClick's back branch does not fire
        // while it stays hidden.
        view.findViewById(R.id.back).setOnClickListener(this);
        view.findViewById(R.id.back).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.title)).setText("发现");

        View_NO_DATA = view.findViewById(R.id.no_data);
        NO_DATA_txt = (TextView) view.findViewById(R.id.no_data_txt);
        NO_DATA_img = (ImageView) view.findViewById(R.id.no_data_img);
        NO_DATA_txt.setText("还没有相关文章哦~");

        mPullToRefreshView = (AbPullToRefreshView) view.findViewById(R.id.mPullRefreshView);
        mListView = (ListView) view.findViewById(R.id.mListView);

        View head = getActivity().getLayoutInflater().inflate(R.layout.item_margin_0, null);
        // The header row takes list position 0, so item positions are one ahead of mList_Data
        // indexes.
        mListView.addHeaderView(head);
        mListView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.listView_div));
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.setPullRefreshEnable(true);
        mAdapter = new FindAdapter(getActivity(), mList_Data);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header; e.g. position 3 opens mList_Data.get(2).
                if (position != 0) {
                    Intent intent = new Intent(getActivity(), FindDetailActivity.class);
                    intent.putExtra("article_id", mList_Data.get(position - 1).article_id);
                    intent.putExtra("title", mList_Data.get(position - 1).title);
                    intent.putExtra("text", mList_Data.get(position - 1).description);
                    intent.putExtra("img", mList_Data.get(position - 1).file_url);

                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ((BrinovanActivity) getActivity()).tend_2_First();
                break;
        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView view) {
        // page is raised before the check, e.g. pageAll 3 and page 2 gives 3, so the toast shows
        // instead of a load; page keeps rising on later pulls until a refresh sets it back to 0.
        page++;
        if (page >= pageAll) {
            ToastUtil.showText(getActivity(), "全部数据加载完成！");
            mPullToRefreshView.onFooterLoadFinish();
        } else {
            initData();
        }
    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView view) {
        // The reset and reload run 1500 ms after the pull.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 下拉刷新操作
                page = 0;
                initData();
            }
        }, 1500);
    }

    public void initData() {
        HttpRestClient.Find_List(getActivity(), page + "", new AsyncHttpResponseHandler() {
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
                    if (obj.getInt("result") == 1) {
                        pageAll = obj.getInt("count");
                        // A page-0 reply replaces the list instead of appending, and it ends the
                        // refresh spinner.
                        if (page == 0) {
                            mList_Data.clear();
                            mPullToRefreshView.onHeaderRefreshFinish();
                        }
                        JSONArray array = obj.getJSONArray("article_list");
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            Data_Find data = new Data_Find();

                            // getString throws if a key is missing. The rest of the batch is then
                            // skipped and items already added stay in the list; the catch below
                            // shows them.
                            data.article_id = obj.getString("article_id");
                            data.description = obj.getString("description");
                            data.title = obj.getString("title");
                            data.is_open = obj.getString("is_open");
                            data.file_url = obj.getString("file_url");
                            data.time = obj.getString("time");

                            mList_Data.add(data);
                        }
                        mHandler.sendEmptyMessage(274);
                    } else {
                        // A reply whose info mentions token only calls get_TOKEN; any other error
                        // shows info as a toast.
                        if (obj.getString("info").contains("token")) get_TOKEN();
                        else {
                            ToastUtil.showText(getActivity(), obj.getString("info"));
                            // A failed footer load gives its page back, to be asked again.
                            if (page > 0) page--;
                            mPullToRefreshView.onHeaderRefreshFinish();
                            mHandler.sendEmptyMessage(274);
                        }
                    }
                } catch (JSONException e) {
                    // This also catches a reply missing the result or info key.
                    e.printStackTrace();
                    mPullToRefreshView.onHeaderRefreshFinish();
                    mHandler.sendEmptyMessage(274);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // e.g. loading page 2 fails: page drops to 1, so the next pull-up asks for page 2
                // again.
                if (page > 0) page--;
                mPullToRefreshView.onHeaderRefreshFinish();
                mHandler.sendEmptyMessage(274);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Pairs with the loading call made in onStart.
                destroyDialog();
            }
        });
    }

}
