/*
 * Shows one product's detail page and lets the user list or delist it. onCreate reads goods_id and
 * the listing state "type" from the intent, builds the views, and calls http() to load the detail.
 * The success callback fills the text views and loads the description HTML into the WebView. It
 * also appends gallery URLs, up to two comments and all articles into lists that the adapters
 * read, then sends message 274 so the handler refreshes those adapters and rebuilds the image
 * pager. The operation button calls good_Up or Take_Down according to type, and each success flips
 * type and sets the activity result through checkStatus.
 */
package com.brinovan.app.xiao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinovan.app.xiao.UI.MyListView;
import com.brinovan.app.xiao.UI.MyViewpager;
import com.brinovan.app.xiao.adapter.CommentsAdapter;
import com.brinovan.app.xiao.adapter.GoodExtensionAdapter;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.data.Data_Article;
import com.brinovan.app.xiao.data.Data_Comment;
import com.brinovan.app.xiao.data.Data_Good;
import com.brinovan.app.xiao.data.Data_Share;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品主页
 *
 */

public class GoodDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled from the goods_detail object on a successful load; mTxt_op holds the operation
     * button's label, which changes with each listing state change.
     */
    private TextView mTxt_GoodName, mTxt_price, mTxt_comm, mTxt_freight, mTxt_sale, mTxt_people, mTxt_Point, mTxt_commentNum,
            mTxt_op;
    private View View_Point, View_Extension, View_Comment;
    private MyViewpager mViewPager;
    private PagerAdapter mAdapter_Pager;
    private RadioGroup mRadio;
    private WebView mWebView;
    private MyListView mListView_Extension, mListView_Comments;
    private GoodExtensionAdapter mAdapter_Extension;
    private CommentsAdapter mAdapter_Comments;
    /**
     * Pager pages, rebuilt by initViewPager with one inflated item_img view per gallery URL;
     * getCount reads its size directly.
     */
    private List<View> mList_View = new ArrayList<View>();
    /**
     * Gallery image URLs appended by http(); the first one is also used as the share image.
     */
    private List<String> mList_Data_Img = new ArrayList<String>();
    private List<Data_Article> mList_Data_Article = new ArrayList<Data_Article>();
    /**
     * Shared by reference with CommentsAdapter, so items added here appear after
     * notifyDataSetChanged without handing the adapter a new list.
     */
    private List<Data_Comment> mList_Data_Comment = new ArrayList<Data_Comment>();
    private String goods_id;
    /**
     * Current listing state, compared with Data_Good.STATUS_Y_U to choose between delisting and
     * listing; type_old keeps the value given at launch for checkStatus.
     */
    private int type = Data_Good.STATUS_Y_D;
    private int type_old;
    private ImageView mImg_country;
    /**
     * share_url is assigned as the last step of a successful parse, so it stays empty unless the
     * whole detail reply was read; message 546 relies on that.
     */
    private String share_url, share_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setConfigCallback((WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE));
        setContentView(R.layout.activity_good_detail);
        ((TextView) findViewById(R.id.title)).setText("商品详情");
        findViewById(R.id.back).setOnClickListener(this);
        goods_id = getIntent().getStringExtra("goods_id");


        // Without a "type" extra both fields start as STATUS_Y_D, so the button keeps its layout
        // label and a press lists the product.
        type_old = type = getIntent().getIntExtra("type", Data_Good.STATUS_Y_D);
        initView();
        http();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The application-context window manager given in onCreate is replaced by null here, and
        // the lists are dropped before the WebView is destroyed.
        mWebView.removeAllViews();
        setConfigCallback(null);
        mList_Data_Img = null;
        mList_View = null;
        mList_Data_Comment = null;
        mList_Data_Article = null;
        mWebView.destroy();
    }
    /**
     * Walks WebView's declared field mWebViewCore, then its type's mBrowserFrame, then that type's
     * static sConfigCallback, and stores windowManager in that object's mWindowManager. Any
     * exception, such as a missing field on a given platform build, is swallowed, so the call then
     * does nothing.
     */
    public void setConfigCallback(WindowManager windowManager) {
        try {
            Field field = WebView.class.getDeclaredField("mWebViewCore");
            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);
            // sConfigCallback is static, so it is read with a null receiver; when it has not been
            // created yet there is nothing to update.
            Object configCallback = field.get(null);
            if (null == configCallback) {
                return;
            }
            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        } catch (Exception e) {
        }
    }

    private void initView() {
        // Created on the thread that builds the views. Message 274 refreshes the sections after a
        // detail load, 546 repeats the refused request and 547 calls get_TOKEN.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 274:
                        mListView_Comments.setFocusable(false);
                        mListView_Extension.setFocusable(false);
                        mAdapter_Extension.notifyDataSetChanged();
                        mAdapter_Comments.notifyDataSetChanged();
                        if (mList_Data_Comment.size() == 0) {
                            View_Comment.setVisibility(View.GONE);
                        }
                        if (mList_Data_Article.size() == 0) {
                            View_Extension.setVisibility(View.GONE);
                        }
                        // The selling-point section hides when goods_brief is blank after
                        // trimming, just as the comment and article sections hide when their lists
                        // are empty.
                        if (StringUtil.isEmpty(mTxt_Point.getText().toString().trim())) {
                            View_Point.setVisibility(View.GONE);
                        }
                        initViewPager();
                        break;
                    case 546:
                        // Once the detail has come (share_url set), the refused request was the
                        // 上架/下架.
                        if (StringUtil.isEmpty(share_url)) {
                            http();
                        } else if (type == Data_Good.STATUS_Y_U) {
                            Take_Down();
                        } else {
                            good_Up();
                        }
                        break;
                    case 547:
                        get_TOKEN();
                        break;
                }
            }
        };


        mImg_country = (ImageView) findViewById(R.id.goodDetail_img_country);
        findViewById(R.id.goodDetail_comments_more).setOnClickListener(this);
        findViewById(R.id.goodDetail_share).setOnClickListener(this);
        findViewById(R.id.goodDetail_op).setOnClickListener(this);
        mTxt_op = (TextView) findViewById(R.id.goodDetail_txt_op);
        // Only the listed state changes the label here; any other type keeps the label from the
        // layout.
        if (type == Data_Good.STATUS_Y_U) {
            mTxt_op.setText("下架");
        }


        mWebView = (WebView) findViewById(R.id.goodsDetail_webView_detail);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Scale and text size follow the screen width in pixels: 600 gives 100 and NORMAL, 900
        // gives 110 and LARGER, and 1080 or more gives 140 and LARGEST.
        if (width < 720) {
            mWebView.setInitialScale(100);
            mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        } else if (width < 1080) {
            mWebView.setInitialScale(110);
            mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
        } else {
            mWebView.setInitialScale(140);
            mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
        }


        mRadio = (RadioGroup) findViewById(R.id.radio);


        mViewPager = (MyViewpager) findViewById(R.id.goodDetail_viewPager);
        // Setting the height to the screen width makes the image pager square.
        mViewPager.getLayoutParams().height = width;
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
                // The page view itself serves as the key object, which is why isViewFromObject
                // compares by identity.
                container.addView(mList_View.get(position), 0);
                return mList_View.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(mList_View.get(position));
            }
        };
        mViewPager.setAdapter(mAdapter_Pager);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Page index i checks radio child i, so the group needs a button for every page.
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


        mTxt_GoodName = (TextView) findViewById(R.id.goodDetail_txt_goodName);
        mTxt_price = (TextView) findViewById(R.id.goodDetail_txt_price);
        mTxt_comm = (TextView) findViewById(R.id.goodDetail_txt_comm);
        mTxt_freight = (TextView) findViewById(R.id.goodDetail_txt_freight);
        mTxt_sale = (TextView) findViewById(R.id.goodDetail_txt_sale);
        mTxt_people = (TextView) findViewById(R.id.goodDetail_txt_people);
        mTxt_Point = (TextView) findViewById(R.id.goodDetail_sellingPoint_txt);
        mTxt_commentNum = (TextView) findViewById(R.id.goodDetail_comments_txt);
        View_Point = findViewById(R.id.goodDetail_Point);
        View_Extension = findViewById(R.id.goodDetail_Extension);
        View_Comment = findViewById(R.id.goodDetail_Comment);

        mListView_Extension = (MyListView) findViewById(R.id.goodDetail_extension_listView);
        mAdapter_Extension = new GoodExtensionAdapter(this, mList_Data_Article);
        mListView_Extension.setAdapter(mAdapter_Extension);
        mListView_Extension.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header count is subtracted and the result bounds-checked, so a tap on a
                // header or on a position past the data does nothing.
                int index = position - ((ListView) parent).getHeaderViewsCount();
                if (index < 0 || index >= mAdapter_Extension.getCount())
                    return;
                Intent intent = new Intent(GoodDetailActivity.this, FindDetailActivity.class);
                intent.putExtra("article_id", mList_Data_Article.get(index).article_id);
                intent.putExtra("title", "洋货小栈");
                intent.putExtra("text", "洋货小栈");
                startActivity(intent);
            }
        });

        mListView_Comments = (MyListView) findViewById(R.id.goodDetail_comments_listView);
        mAdapter_Comments = new CommentsAdapter(this, mList_Data_Comment);
        mListView_Comments.setAdapter(mAdapter_Comments);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // For example, with type STATUS_Y_U the press calls Take_Down, and its success sets
            // type to STATUS_Y_D, so the next press calls good_Up.
            case R.id.goodDetail_op:
                if (type == Data_Good.STATUS_Y_U) {
                    Take_Down();
                } else {
                    good_Up();
                }
                break;
            case R.id.goodDetail_share:
                Data_Share data_Share = new Data_Share();
                data_Share.url = share_url;
                data_Share.title = share_title;
                // Before the detail has loaded, url and title are still null and no image is set;
                // share receives them as they are.
                if (mList_Data_Img != null && mList_Data_Img.size() > 0) data_Share.img = mList_Data_Img.get(0);
                data_Share.text = "100%正品保证，海关监管、保税区直邮";
                share(data_Share);
                break;
            case R.id.goodDetail_comments_more:
                Intent intent = new Intent(this, CommentsActivity.class);
                intent.putExtra("goods_id", goods_id);
                startActivity(intent);
                break;
        }
    }


    private void initViewPager() {
        mList_View.clear();
        // Every indicator is hidden first, and indicators are shown again only when there are at
        // least two images, so a single image shows no dots.
        for (int j = 0; j < mRadio.getChildCount(); j++) mRadio.getChildAt(j).setVisibility(View.GONE);
        for (int i = 0; i < mList_Data_Img.size(); i++) {
            if (mList_Data_Img.size() > 1) mRadio.getChildAt(i).setVisibility(View.VISIBLE);
            View view = getLayoutInflater().inflate(R.layout.item_img, null);
            ImageView img = (ImageView) view.findViewById(R.id.item_img);
            // Images load through the application's shared imageLoader and options; with no URLs
            // the pager has no pages, but radio child 0 is still checked.
            BrinoVanApplication.imageLoader.displayImage(mList_Data_Img.get(i), img, BrinoVanApplication.options);
            mList_View.add(view);
        }
        ((RadioButton) mRadio.getChildAt(0)).setChecked(true);
        mAdapter_Pager.notifyDataSetChanged();
    }


    /**
     * Each call appends to the image, comment and article lists without clearing them; loading()
     * and destroyDialog() bracket the request through onStart and onFinish.
     */
    private void http() {
        HttpRestClient.Goods_Detail(this, goods_id, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                loading();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // A reply that comes after the user left finds the lists gone (onDestroy).
                if (isFinishing()) return;
                Log.e(TAG, content);
                try {
                    JSONObject obj = new JSONObject(content);
                    if (obj.getInt("result") == 1) {

                        JSONObject detail = obj.getJSONObject("goods_detail");
                        String goods_desc_html = detail.getString("goods_desc");
                        // The style block prepended to the description makes divs full width and
                        // limits images to the WebView's width.
                        String head = "<head><style>div{margin: 0px; padding: 0px; width: 100% !important;}img{max-width: 100% !important;; width: auto; height: auto;}</style></head>";
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(head).append(goods_desc_html);
                        mWebView.loadData(stringBuilder.toString(), "text/html; charset=UTF-8", "UTF-8");
                        // sendEmptyMessage queues the refresh instead of running it here; if the
                        // handler's looper is the thread running this callback, the refresh sees
                        // the fields and lists filled below.
                        mHandler.sendEmptyMessage(274);
                        mImg_country.setImageBitmap(AppData.getImageFromAssetsFile(getBaseContext(), "country_img/" + detail.getString("country") + ".png"));
                        mTxt_commentNum.setText("评论（" + obj.getString("count_number") + "）");
                        mTxt_GoodName.setText(detail.getString("goods_name"));
                        mTxt_price.setText("价格：￥" + detail.getString("shop_price"));
                        mTxt_comm.setText("￥" + detail.getString("goods_commission"));
                        mTxt_freight.setText("运费：￥" + detail.getString("fee"));
                        mTxt_sale.setText("销量：" + detail.getString("goods_sale") + "件");
                        mTxt_people.setText("有" + detail.getString("sale_person") + "人在卖");
                        mTxt_Point.setText(detail.getString("goods_brief"));

                        // Any getString or getJSONObject on a missing key throws JSONException,
                        // which ends the parse, leaves later fields unset and is only printed.
                        JSONArray gallery = obj.getJSONArray("goods_gallery");
                        for (int i = 0; i < gallery.length(); i++) {
                            if (mList_Data_Img != null) {
                                mList_Data_Img.add(gallery.getJSONObject(i).getString("img_url"));
                            }
                        }

                        JSONArray comment = obj.getJSONArray("comment");
                        int num = 0;
                        // At most the first two comments are kept: 5 in the reply gives 2, 1 gives
                        // 1, and 0 gives none, which later hides the section.
                        if (comment.length() > 2) num = 2;
                        else num = comment.length();
                        for (int i = 0; i < num; i++) {
                            Data_Comment c = new Data_Comment();
                            c.user_name = comment.getJSONObject(i).getString("user_name");
                            c.content = comment.getJSONObject(i).getString("content");
                            c.time = comment.getJSONObject(i).getString("time");
                            mList_Data_Comment.add(c);
                        }
                        JSONArray article = obj.getJSONArray("article");
                        for (int i = 0; i < article.length(); i++) {
                            Data_Article a = new Data_Article();
                            a.goods_id = article.getJSONObject(i).getString("goods_id");
                            a.article_id = article.getJSONObject(i).getString("article_id");
                            a.title = article.getJSONObject(i).getString("title");
                            mList_Data_Article.add(a);
                        }
                        JSONObject h5 = obj.getJSONObject("h5");
                        share_title = detail.getString("goods_name");
                        share_url = h5.getString("url");
                    } else {
                        // Failure replies whose info mentions "token" call get_TOKEN instead of
                        // showing the text; the same rule holds in good_Up and Take_Down.
                        if (obj.getString("info").contains("token")) {
                            get_TOKEN();
                        } else {
                            ToastUtil.showText(getBaseContext(), obj.getString("info"));
                        }
                    }
                } catch (JSONException e) {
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
                destroyDialog();
            }
        });
    }

    /**
     * On success, marks the product as listed, relabels the button to delist and records the
     * change through checkStatus.
     */
    private void good_Up() {
        HttpRestClient.Goods_Up(mContext, goods_id, new AsyncHttpResponseHandler() {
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
                        // The label and type change only after the server accepts; a refusal or a
                        // parse error leaves both as they were.
                        type = Data_Good.STATUS_Y_U;
                        mTxt_op.setText("下架");
                        ToastUtil.showText(getBaseContext(), "已成功上架！");
                        checkStatus();
                    } else {
                        if (obj.getString("info").contains("token")) {
                            get_TOKEN();
                        } else {
                            ToastUtil.showText(mContext, obj.getString("info"));
                        }
                    }
                } catch (JSONException e) {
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
                destroyDialog();
            }
        });
    }


    /**
     * Mirror of good_Up: on success, type returns to STATUS_Y_D and the button offers listing
     * again.
     */
    private void Take_Down() {
        HttpRestClient.Goods_Down_P(this, goods_id, new AsyncHttpResponseHandler() {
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
                    // result is compared as text here, while good_Up reads it with getInt;
                    // getString gives "1" for a numeric 1 too.
                    if (obj.getString("result").equals("1")) {
                        type = Data_Good.STATUS_Y_D;
                        mTxt_op.setText("上架");
                        ToastUtil.showText(getBaseContext(), "已成功下架！");
                        checkStatus();
                    } else {
                        if (obj.getString("info").contains("token")) {
                            get_TOKEN();
                        } else {
                            ToastUtil.showText(mContext, obj.getString("info"));
                        }
                    }
                } catch (JSONException e) {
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
                destroyDialog();
            }
        });
    }

    /**
     * For example, launched as STATUS_Y_D and then listed, type differs from type_old and the
     * result is Activity_Result_7; after delisting again they match and the result falls back to
     * RESULT_OK.
     */
    private void checkStatus(){
        if (type_old != type) {
            setResult(AppData.Activity_Result_7);
        } else {
            setResult(RESULT_OK);
        }
    }

}
