/*
 * Changes the login password. The user types the old password, a new one and the new one again,
 * and the screen checks them before sending the change. checkOld() compares the old password with
 * the one stored by AppData, checkPassword() checks the new one's length, and checkConfirm()
 * checks that the two copies match and keeps the value in psd. http() sends the phone number from
 * AppData and psd through HttpRestClient.Forget_psd. On result 1 the handler stores psd, sets
 * AppData.Activity_Result_4 as the result and finishes.
 */
package com.brinovan.app.xiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PsdLoginChangeActivity extends BaseActivity implements
        OnClickListener, OnFocusChangeListener {

    private EditText mEdit_old;
    private EditText mEdit_psd;
    private EditText mEdit_psdConfirm;

    /**
     * Flags flipped by the eye buttons; true shows the field's text.
     */
    private boolean IS_PSD_VISIBLE = false;// 密码是否显示
    private boolean IS_CONFIRM_VISIBLE = false;// 确认密码是否显示

    /**
     * Filled by the check methods. psd is only set in checkConfirm(), so http() and the 274
     * handler use whatever that method last read.
     */
    private String old;
    private String psd;
    private String psdConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psd_login);

        initView();
    }

    private void initView() {
        // 返回
        findViewById(R.id.back).setOnClickListener(this);
        // 标题
        TextView mText = (TextView) findViewById(R.id.title);
        mText.setText("修改登录密码");

        mEdit_old = (EditText) findViewById(R.id.psdLogin_edit_psdOld);
        mEdit_psd = (EditText) findViewById(R.id.psdLogin_edit_psd);
        mEdit_psdConfirm = (EditText) findViewById(R.id.psdLogin_edit_psd_confirm);

        mEdit_psd.setOnFocusChangeListener(this);
        mEdit_psdConfirm.setOnFocusChangeListener(this);

        // 下一步
        findViewById(R.id.psdLogin_btn).setOnClickListener(this);
        // 原密码删除
        findViewById(R.id.psdLogin_psdOld_del).setOnClickListener(this);
        // 密码可视
        findViewById(R.id.psdLogin_psdLock).setOnClickListener(this);
        // 确认密码可视
        findViewById(R.id.psdLogin_psdLock_confirm).setOnClickListener(this);

        // Created on the UI thread. Message 274 saves the new password locally before finishing,
        // so a later checkOld() compares against it. Message 546 reruns http() with the current
        // psd, and 547 calls get_TOKEN().
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 274:// 密码设置成功
                        ToastUtil.showText(getBaseContext(), "登录密码设置成功！");
                        AppData.setPSD(getBaseContext(), psd);
                        // The caller can tell the password changed from Activity_Result_4; the
                        // back button finishes without setting this result.
                        setResult(AppData.Activity_Result_4);
                        finish();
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回
                finish();
                break;
            case R.id.psdLogin_btn:// 下一步
                // && stops at the first failing check, so only one toast shows and the request is
                // sent only after all three checks pass.
                if (checkOld() && checkPassword() && checkConfirm()) {
                    http();
                }
                break;
            case R.id.psdLogin_psdOld_del:// 删除原密码
                mEdit_old.setText("");
                break;
            case R.id.psdLogin_psdLock:// 密码是否可视
                IS_PSD_VISIBLE = !IS_PSD_VISIBLE;
                if (IS_PSD_VISIBLE) {
                    // The visible state sets the visible-password variation alone, while the
                    // masked state combines class text with the password variation.
                    mEdit_psd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEdit_psd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.psdLogin_psdLock_confirm:// 确认密码是否可视
                IS_CONFIRM_VISIBLE = !IS_CONFIRM_VISIBLE;
                if (IS_CONFIRM_VISIBLE) {
                    mEdit_psdConfirm.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEdit_psdConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.psdLogin_edit_psd:// 密码

                checkOld();
                break;
            case R.id.psdLogin_edit_psd_confirm:// 确认密码
                // The confirm field checks the new password only after the old one passes,
                // following the form's order.
                if (checkOld()) {
                    checkPassword();
                }
                break;
        }
    }

    // 登录密码验证
    private boolean checkPassword() {
        boolean ischeck = false;
        String password = mEdit_psd.getText().toString().trim();
        if (StringUtil.isEmpty(password)) {
            ToastUtil.showText(this, "密码不能为空！");
            displayKeyboard(mEdit_psd);
        } else if (password.length() < 6 || password.length() > 20) {
            ToastUtil.showText(this, getString(R.string.warn_pass_rl));
            displayKeyboard(mEdit_psd);
        } else {
            ischeck = true;
        }
        return ischeck;
    }

    // 确认密码验证
    private boolean checkConfirm() {
        boolean ischeck = false;

        // psd is assigned before the checks, so it holds the new text even when a check fails.
        psd = mEdit_psd.getText().toString().trim();
        psdConfirm = mEdit_psdConfirm.getText().toString().trim();

        if (StringUtil.isEmpty(psd)) {
            ToastUtil.showText(this, "请输入新密码！");
            displayKeyboard(mEdit_psd);
        } else if (StringUtil.isEmpty(psdConfirm)) {
            ToastUtil.showText(this, "请再次输入新密码！");
            displayKeyboard(mEdit_psdConfirm);
        } else if (!psd.equals(psdConfirm)) {
            ToastUtil.showText(this, "两次密码不一样！");
            displayKeyboard(mEdit_psd);
        } else {
            ischeck = true;
        }

        return ischeck;
    }

    // 原密码验证
    private boolean checkOld() {
        boolean ischeck = false;

        old = mEdit_old.getText().toString().trim();
        if (StringUtil.isEmpty(old)) {
            ToastUtil.showText(this, "请输入原密码！");
            displayKeyboard(mEdit_old);
        } else if (!old.equals(AppData.getPSD(this))) {
            ToastUtil.showText(this, "原密码错误！");
            displayKeyboard(mEdit_old);
        } else {
            ischeck = true;
        }
        return ischeck;
    }

    // 忘记登陆密码
    private void http() {
        String phone = AppData.getPHONE(this);

        // The two null arguments are passed as they stand; only the phone and the new password
        // carry values.
        HttpRestClient.Forget_psd(this, phone, psd, null, null,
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
                            // Result 1 posts 274, an info text containing "token" goes to
                            // get_TOKEN(), and anything else is shown as a toast.
                            if (object.getInt("result") == 1) {
                                mHandler.sendEmptyMessage(274);
                            } else if (object.getString("info").contains(
                                    "token")) {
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
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        destroyDialog();
                    }
                });
    }

}
