/*
 * Lists the user's bound bank card, read from stored app data, and puts both unbinding and binding
 * behind a payment-password dialog. Tapping the card or the bind button opens the pay dialog,
 * whose confirmation reaches mHandler as MSG_CHECK_PAY. FLAG_IS_BIND, set just before that,
 * decides whether the confirmation sends the unbind request or opens the bind screen. The card row
 * is built from the stored card fields on create and on a bind result, and a successful unbind
 * empties both the stored number and name and the list. Result codes set here tell the calling
 * screen that something changed.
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
import com.brinovan.app.xiao.UI.CommonDialog;
import com.brinovan.app.xiao.UI.PayDialog;
import com.brinovan.app.xiao.adapter.BankAdapter;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.data.Data_Bank;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改、设置银行卡
 */
public class BankManagerActivity extends BaseActivity implements View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

    /**
     * 新界面用的控件
     */
    private ListView mListView;
    private BankAdapter mAdapter;
    private AbPullToRefreshView mPullToRefreshView;

    private CommonDialog mDialog_2_payPsd;//提示支付密码（确认，取消）
    private CommonDialog.Builder mBuilder;//提示项builder
    private PayDialog mDialog_Pay;//支付提示
    private PayDialog.Builder mBuilder_Pay;//支付builder

    private List<Data_Bank> mList_Data = new ArrayList<Data_Bank>();
    private View OP, NO_DATA;//操作，无数据
    private ImageView NO_DATA_img;//无数据图片
    private TextView NO_DATA_txt;//无数据文字

    /**
     * Read only when the pay dialog is confirmed: true after the bind button, false after a tap on
     * a card item.
     */
    private boolean FLAG_IS_BIND = false;//正在绑定银行卡标识


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before the PayDialog builder below, which takes this handler as an argument.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case AppData.MSG_CHECK_PAY://支付密码确认
                        // The unbind request is sent only when the dialog was opened from a card
                        // item, which sets FLAG_IS_BIND to false. When it was opened from the bind
                        // button, the bind-card screen opens; it returns 1025 once the card is stored.
                        if (!FLAG_IS_BIND) {
                            http();
                        } else {
                            startActivityForResult(new Intent(BankManagerActivity.this, BankBindingActivity.class), AppData.Activity_Request_1);//绑定银行卡
                        }
                        mDialog_Pay.dismiss();
                        break;
                    // 547 asks for a token again; 546 always leads to the unbind request,
                    // whichever action started the token request.
                    case 547://获取TOKEN（重试）
                        get_TOKEN();
                        break;
                    case 546://获取TOKEN 成功
                        http();
                        break;

                    default:
                        break;
                }
            }
        };

        setContentView(R.layout.activity_bank_manager);
        ((TextView) findViewById(R.id.title)).setText("我的银行卡");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.bankManager_btn).setOnClickListener(this);
        OP = findViewById(R.id.bankManager_OP);
        NO_DATA = findViewById(R.id.no_data);
        NO_DATA_img = (ImageView)findViewById(R.id.no_data_img);
        NO_DATA_txt = ((TextView)findViewById(R.id.no_data_txt));
        NO_DATA_img.setImageResource(R.drawable.icon_no_bank);
        NO_DATA_txt.setText("你还未绑定银行卡哦~");
        View head = getLayoutInflater().inflate(R.layout.item_margin,null);

        mPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.mPullRefreshView);
        mListView = (ListView) findViewById(R.id.mListView);

        // The blank header occupies position 0, so the first card is at position 1; the item
        // listener below does not use the position.
        mListView.addHeaderView(head);//加上头部空白

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterLoadListener(this);
        mPullToRefreshView.setPullRefreshEnable(true);

        // The adapter shares mList_Data, so rows are updated by changing that list and calling
        // notifyDataSetChanged.
        mAdapter = new BankAdapter(this, mList_Data);
        mListView.setAdapter(mAdapter);

        mBuilder = new CommonDialog.Builder(this);
        mBuilder.setMessage("未设置交易密码，请先设置交易密码！");
        // mDialog_2_payPsd is assigned below, before either button can be pressed, so these
        // listeners can dismiss it. The set-password screen is opened with Activity_Request_1, and
        // its result comes back through onActivityResult the same way as the bind screen's.
        mBuilder.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(BankManagerActivity.this, SetPayPswAct.class), AppData.Activity_Request_1);//设置
                mDialog_2_payPsd.dismiss();
            }
        });
        mBuilder.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog_2_payPsd.dismiss();
            }
        });
        mDialog_2_payPsd = mBuilder.create();

        mBuilder_Pay = new PayDialog.Builder(this, mHandler);
        mDialog_Pay = mBuilder_Pay.create();

        // On entry, the set-password prompt appears at once when the stored state is 0, without
        // waiting for a bind attempt.
        if (AppData.getPAY_PSD_STATE(getBaseContext()) == 0) {
            mDialog_2_payPsd.show();
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Card taps go straight to the pay dialog, without the password-state check that
                // the bind button makes through Check_Pay.
                FLAG_IS_BIND = false;
                mDialog_Pay.show();
            }
        });
        /**
         * 控制绑定按钮 和 银行卡item的显示
         */
        if (StringUtil.isEmpty(AppData.getBANK_CARD(this))) {
            // With no stored card number, the bind button and the empty view are shown and the
            // list stays empty.
            OP.setVisibility(View.VISIBLE);
            NO_DATA.setVisibility(View.VISIBLE);
        } else {
            OP.setVisibility(View.GONE);
            NO_DATA.setVisibility(View.GONE);
            // Otherwise one row is built from the stored number, name and id.
            Data_Bank mData = new Data_Bank();
            mData.bankCard = AppData.getBANK_CARD(this);
            mData.bankName = AppData.getBANK_NAME(this);
            mData.bank_id = AppData.getBANK_ID(this);
            mList_Data.add(mData);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.bankManager_btn://绑定银行卡
                FLAG_IS_BIND = true;
                Check_Pay();
                break;
        }
    }

    /**
     * 查看是否设置支付密码
     */
    private void Check_Pay() {
        // With state 0, the set-password prompt is shown instead of the pay dialog, and
        // FLAG_IS_BIND stays true until a later confirmation.
        if (AppData.getPAY_PSD_STATE(getBaseContext()) == 0) {
            mDialog_2_payPsd.show();
        } else {
            mDialog_Pay.show();
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent intent) {
        super.onActivityResult(request, result, intent);

        // Every return from a child screen sets this screen's result to Activity_Result_1,
        // whatever the child returned, and a later unbind replaces it with Activity_Result_6.
        setResult(AppData.Activity_Result_1);
        switch (result) {
            // Only the Activity_Result_1 return code re-reads the stored card; other codes leave
            // the list as it was.
            case AppData.Activity_Result_1://绑定银行卡，返回
                /**
                 * 控制绑定按钮 和 银行卡item的显示
                 */
                if (StringUtil.isEmpty(AppData.getBANK_CARD(this))) {
                    OP.setVisibility(View.VISIBLE);
                    NO_DATA.setVisibility(View.VISIBLE);
                } else {
                    OP.setVisibility(View.GONE);
                    NO_DATA.setVisibility(View.GONE);
                    Data_Bank mData = new Data_Bank();
                    mData.bankCard = AppData.getBANK_CARD(this);
                    mData.bankName = AppData.getBANK_NAME(this);
                    mData.bank_id = AppData.getBANK_ID(this);
                    mList_Data.add(mData);
                    mAdapter.notifyDataSetChanged();
                }
                break;

        }
    }

    @Override
    public void onFooterLoad(AbPullToRefreshView abPullToRefreshView) {
        // Nothing is loaded on a pull; both refresh callbacks end the gesture at once, because the
        // list is filled from stored data and not from a page request.
        mPullToRefreshView.onFooterLoadFinish();

    }

    @Override
    public void onHeaderRefresh(AbPullToRefreshView abPullToRefreshView) {
        mPullToRefreshView.onHeaderRefreshFinish();
    }

    /**
     * 解除绑定银行卡
     */
    private void http() {
        // Sends the stored bank id. Result 1 is success; otherwise an info text containing "token"
        // starts a token request, and any other info is shown as a toast.
        HttpRestClient.Del_BankCard(this, AppData.getBANK_ID(this), new AsyncHttpResponseHandler() {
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
                    if (1 == obj.getInt("result")) {
                        ToastUtil.showText(getBaseContext(), "解绑！");
                        // The stored number and name are emptied, so the empty check on the card
                        // number shows the bind button the next time this screen opens.
                        AppData.setBANK_CARD(getBaseContext(), "");
                        AppData.setBANK_NAME(getBaseContext(), "");
                        mList_Data.clear();
                        mAdapter.notifyDataSetChanged();
                        /**
                         * 控制绑定按钮 和 银行卡item的显示
                         */
                        OP.setVisibility(View.VISIBLE);
                        NO_DATA.setVisibility(View.VISIBLE);
                        setResult(AppData.Activity_Result_6);//解绑

                    } else if (obj.getString("info").contains("token")) {
                        get_TOKEN();
                    } else
                        ToastUtil.showText(getBaseContext(), obj.getString("info"));
                } catch (JSONException e) {
                    // A body that is not JSON, lacks result, or (when result is not 1) lacks info
                    // only logs the stack trace; the list and views stay unchanged.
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

}
