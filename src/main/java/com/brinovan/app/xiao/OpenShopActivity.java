/*
 * Registers a shop name for the account and, once the server accepts it, saves the name locally
 * and restarts the app at BrinovanActivity. The register button runs http(), which trims and
 * checks the name and then calls HttpRestClient.Add_ShopName. When the reply reports success,
 * message 274 goes to mHandler, whose handler saves the name and swaps activities. The back button
 * does not close the screen. It opens a dialog: one button closes every activity and goes to
 * LoginActivity, and the other only dismisses the dialog.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovan.app.xiao.UI.CommonDialog;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.base.BrinoVanApplication;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenShopActivity extends BaseActivity implements OnClickListener {

    private EditText mEdit_shopName;

    /**
     * Last name read by http(). The 274 handler saves this value, so it must not change between
     * the request and the reply.
     */
    private String shopName;

    private CommonDialog.Builder mBuilder;
    private CommonDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_shop);

        initView();
    }

    private void initView() {

        // Created on the UI thread in onCreate, so handleMessage runs there and may touch views
        // and start activities. Message 546 reruns http() with whatever the field holds at that
        // moment, and 547 calls get_TOKEN().
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 274:// 店铺注册成功
                        ToastUtil.showText(getBaseContext(), "店铺注册成功！");
                        // Saved before finishAll() and the new start, so the next screen can read
                        // the stored name.
                        AppData.setSHOP_NAME(getBaseContext(), shopName);
                        BrinoVanApplication.getsInstance().finishAll();
                        Intent intent = new Intent(OpenShopActivity.this,
                                BrinovanActivity.class);
                        startActivity(intent);
                        break;


                    case 546:// 数据访问
                        http();
                        break;
                    case 547:// 获取token
                        get_TOKEN();
                        break;
                }
            }
        };

        // 返回
        findViewById(R.id.back).setOnClickListener(this);
        // 标题
        TextView mText = (TextView) findViewById(R.id.title);
        mText.setText("注册开店");

        mEdit_shopName = (EditText) findViewById(R.id.openShop_edit_shopName);
        // 注册
        findViewById(R.id.openShop_btn).setOnClickListener(this);

        mBuilder = new CommonDialog.Builder(this);
        mBuilder.setMessage("没有注册开店无法使用APP，确定退出注册开店？");
        // The listeners use mDialog, which is only assigned at the end of initView(). This works
        // because they run on a click, after create() has returned.
        mBuilder.setNegativeButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes everything through finishAll() and then opens LoginActivity, so backing
                // out of registration ends at login.
                BrinoVanApplication.getsInstance().finishAll();
                Intent intent = new Intent(OpenShopActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                mDialog.dismiss();
            }
        });
        mBuilder.setPositiveButton(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog = mBuilder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回
                mDialog.show();
                break;
            case R.id.openShop_btn:// 注册
                http();
                break;

        }
    }

    // 店铺注册
    private void http() {
        // The text is trimmed first, so "  abc  " is sent and saved as "abc", and a field holding
        // only spaces fails the empty check.
        shopName = mEdit_shopName.getText().toString().trim();

        if (StringUtil.isEmpty(shopName)) {
            ToastUtil.showText(this, "请输入店铺名称！");
        } else if (shopName.length() > 8) {
            ToastUtil.showText(this, "请缩短店铺名称！");
        } else {
            HttpRestClient.Add_ShopName(this, shopName,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            // loading() here pairs with destroyDialog() in onFinish, which closes
                            // the progress dialog after both success and failure.
                            loading();
                        }

                        @Override
                        public void onSuccess(String content) {
                            super.onSuccess(content);
                            Log.e(TAG, content);

                            try {
                                JSONObject object = new JSONObject(content);
                                // Only a result of 1 counts as success. A missing or non-numeric
                                // result throws JSONException, which is only printed.
                                if (object.getInt("result") == 1) {
                                    mHandler.sendEmptyMessage(274);
                                } else if (object.getString("info").contains(
                                        "token")) {
                                    // An info text that mentions "token" goes to get_TOKEN()
                                    // instead of being shown.
                                    get_TOKEN();
                                } else {
                                    ToastUtil.showText(getBaseContext(),
                                            object.getString("info"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            Log.e(TAG, content);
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
