/*
 * Sets the payment password for an account whose phone is already stored in AppData, gated by an
 * SMS code sent to that phone. The get-code button and submit button run getCheckCode and
 * Update_PayPassword; both first require a stored phone and otherwise show a dialog offering
 * ShopMobileActivity. A successful code request stores CODE and starts the Handler countdown.
 * Submission checks both entries, their format and the code before updateNewPsw sends the
 * password. On success the Handler marks the pay password as set, returns a result and finishes.
 * mHttp_INDEX lets message 546 replay whichever request ran last.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovan.app.xiao.UI.CommonDialog;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.MyUtils;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPswAct extends BaseActivity implements View.OnClickListener {
    // 倒计时
    private int TIME = 120;
    /**
     * The two password entries must match after trimming, and the first one is the value sent.
     */
    private EditText first_psdPay_edit_psd, second_psdPay_edit_psd, psdPay_edit_code;
    /**
     * Get-code button; the countdown disables it and shows the seconds left.
     */
    private TextView psdPay_getCode;
    private Button psdPay_btn;
    // 标记请求接口
    private int mHttp_INDEX = 0;
    // 所发验证码的编号(codeyzm)
    private String CODE, PHONE, PSD;
    /**
     * Handler message id for one countdown tick; each tick reposts it after a second while TIME is
     * at least 0.
     */
    private final int HTTP_CODE = 1;
    /**
     * One visibility flag per password field, so each eye icon toggles its own field.
     */
    private boolean IS_PSD_VISIBLE = false, IS_CONFIRM_VISIBLE = false;
    /**
     * Built once in initView and shown by checkPhone whenever no phone is stored.
     */
    private CommonDialog mDialog;
    private CommonDialog.Builder mBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_psw_layout);
        initView();
    }

    private void initView() {

        // Assigns the inherited mHandler before any request can post to it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Replays the request marked by mHttp_INDEX: 0 reruns getCheckCode, 1 reruns
                    // Update_PayPassword with all its checks.
                    case 546:
                        switch (mHttp_INDEX) {
                            case 0:
                                getCheckCode();
                                break;
                            case 1:
                                Update_PayPassword();
                                break;

                            default:
                                break;
                        }
                        break;
                    case 547:
                        get_TOKEN();
                        break;

                    // From TIME 120 this shows 120s down to 0s over about 121 seconds; at -1 it
                    // restores the button and stops reposting.
                    case HTTP_CODE:
                        if (TIME >= 0) {
                            psdPay_getCode.setClickable(false);
                            psdPay_getCode.setTextColor(getResources().getColor(R.color.txt_gray_color));
                            psdPay_getCode.setText(TIME + "s " + "后重新获取");
                            mHandler.sendEmptyMessageDelayed(HTTP_CODE, 1000);
                        } else {

                            psdPay_getCode.setClickable(true);
                            psdPay_getCode.setTextColor(getResources().getColor(R.color.txt_blue_color));
                            psdPay_getCode.setText("获取验证码");
                        }
                        TIME--;
                        break;
                    // Posted only by updateNewPsw's success path. The stored state becomes 1 and
                    // Activity_Result_5 goes back to the caller before finishing.
                    case 274:
                        ToastUtil.showText(getBaseContext(), "设置成功！");
                        AppData.setPAY_PSD_STATE(getBaseContext(), 1);
                        setResult(AppData.Activity_Result_5);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };


        // The negative button opens phone binding with Activity_Request_1; the positive button
        // only closes the dialog.
        mBuilder = new CommonDialog.Builder(this);
        mBuilder.setMessage("你的账号还没有绑定手机，请先绑定！");
        mBuilder.setNegativeButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到绑定手机
                startActivityForResult(new Intent(SetPayPswAct.this, ShopMobileActivity.class), AppData.Activity_Request_1);
                // mDialog is assigned after the builder runs, which is fine because these
                // listeners only fire once it is shown.
                mDialog.dismiss();
            }
        });

        mBuilder.setPositiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        // Must be created before any click can reach checkPhone, which calls mDialog.show().
        mDialog = mBuilder.create();

        // Back, get-code, submit and both eye icons all route to onClick by view id.
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("交易密码");

        first_psdPay_edit_psd = (EditText) findViewById(R.id.first_psdPay_edit_psd);
        second_psdPay_edit_psd = (EditText) findViewById(R.id.second_psdPay_edit_psd);
        psdPay_edit_code = (EditText) findViewById(R.id.psdPay_edit_code);
        psdPay_getCode = (TextView) findViewById(R.id.psdPay_getCode);
        psdPay_btn = (Button) findViewById(R.id.psdPay_btn);

        psdPay_getCode.setOnClickListener(this);// 获取验证码
        psdPay_btn.setOnClickListener(this);// 提交
        findViewById(R.id.first_psdPay_psdLock).setOnClickListener(this);
        findViewById(R.id.second_psdPay_psdLock).setOnClickListener(this);
    }

    /**
     * 验证码基本验证
     *
     * @return
     */
    private boolean checkCode() {
        boolean valid = false;

        String code = psdPay_edit_code.getText().toString().trim();

        if (StringUtil.isEmpty(code)) {
            ToastUtil.showText(this, "验证码不能为空！");
            displayKeyboard(psdPay_edit_code);
        } else if (CODE == null) {
            // CODE is null until a code request has succeeded; the typed code itself is judged by
            // the server.
            ToastUtil.showText(this, "验证码不正确！");
            displayKeyboard(psdPay_edit_code);
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * 两次输入的密码是否一致
     *
     * @return
     */
    private boolean checkConfirm() {

        // Checks first entry empty, second entry empty, then equality, toasting the first failure;
        // a mismatch refocuses the first field.
        boolean valid = false;

        String firstPsd = first_psdPay_edit_psd.getText().toString().trim();
        String secondPsd = second_psdPay_edit_psd.getText().toString().trim();

        if (StringUtil.isEmpty(firstPsd)) {
            ToastUtil.showText(this, "请输入交易密码！");
            displayKeyboard(first_psdPay_edit_psd);
        } else if (StringUtil.isEmpty(secondPsd)) {
            ToastUtil.showText(this, "请再次输入交易密码！");
            displayKeyboard(second_psdPay_edit_psd);
        } else if (!firstPsd.equals(secondPsd)) {
            ToastUtil.showText(this, " 两次输入交易密码不一样");
            displayKeyboard(first_psdPay_edit_psd);
        } else {
            valid = true;
        }

        return valid;
    }

    private boolean checkPassword() {

        boolean valid = false;

        // Also writes the trimmed first entry into PSD as a side effect.
        PSD = first_psdPay_edit_psd.getText().toString().trim();

        if (StringUtil.isEmpty(PSD)) {
            ToastUtil.showText(this, "密码不能为空！");
            displayKeyboard(first_psdPay_edit_psd);
        } else {
            // The format rule belongs to MyUtils.checkNumber; failure shows warn_pay_rl.
            if (!MyUtils.getInstance().checkNumber(PSD)) {
                ToastUtil.showText(this, getString(R.string.warn_pay_rl));
                displayKeyboard(first_psdPay_edit_psd);
            } else {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * 提交密码
     */
    private void Update_PayPassword() {

        // Order is bound phone, matching entries, password format, then code; each failure returns
        // with its own prompt.
        if (!checkPhone()) {
            return;
        }

        if (!checkConfirm()) {
            return;
        }

        if (!checkPassword()) {
            return;
        }

        if (!checkCode()) {
            return;
        }

        // Set only after all checks pass, so a 546 replay repeats this submission.
        mHttp_INDEX = 1;

        PSD = first_psdPay_edit_psd.getText().toString().trim();

        // The phone is not sent with this request; only password, typed code and CODE go out.
        updateNewPsw();
    }

    private void updateNewPsw() {

        HttpRestClient.Update_PayPassword(this, PSD, psdPay_edit_code.getText().toString().trim(),
                CODE, new AsyncHttpResponseHandler() {

            public void onStart() {
                super.onStart();
                loading();
            }

            public void onSuccess(String content) {
                super.onSuccess(content);

                try {

                    JSONObject obj = new JSONObject(content);

                    int result = obj.getInt("result");

                    if (result == 1) {

                        // Success handling happens in the Handler, which also finishes the
                        // activity.
                        mHandler.sendEmptyMessage(274);

                    } else {

                        // A failed result whose info mentions token triggers get_TOKEN; any other
                        // info is shown as a toast.
                        if (obj.getString("info").contains("token")) {
                            get_TOKEN();
                        } else {
                            ToastUtil.showText(getBaseContext(), obj.getString("info"));
                        }

                    }

                } catch (JSONException e) {
                    // Bad JSON is only logged; onFinish still removes the loading dialog.
                    e.printStackTrace();
                }

            };

            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }

            ;

            public void onFinish() {
                super.onFinish();
                destroyDialog();
            }

            ;

        });
    }

    /**
     * 验证是否已绑定手机
     *
     * @return
     */
    private boolean checkPhone() {
        boolean isPhone = true;
        // Reads the bound phone from AppData, not from an input field; an empty value opens the
        // binding dialog.
        String phone = AppData.getPHONE(this);

        if (StringUtil.isEmpty(phone)) {
            // 手机未绑定
            mDialog.show();
            isPhone = false;
        }

        return isPhone;
    }

    /**
     * 获取短信验证码
     */
    private void getCheckCode() {

        if (!checkPhone()) {
            return;
        }

        mHttp_INDEX = 0;

        // The code goes to the stored bound phone.
        PHONE = AppData.getPHONE(this);

        HttpRestClient.Send_CheckCode(this, PHONE, new AsyncHttpResponseHandler() {

            public void onStart() {
                super.onStart();
                loading();
            }

            public void onSuccess(String content) {
                super.onSuccess(content);

                try {
                    JSONObject obj = new JSONObject(content);
                    int result = obj.getInt("result");

                    // On success CODE keeps the server's codeyzm, which updateNewPsw returns with
                    // the typed code.
                    if (result == 1) {

                        CODE = obj.getString("codeyzm");
                        mHandler.sendEmptyMessage(HTTP_CODE);

                    } else {
                        // Unlike RegisterActivity, any non-success result calls get_TOKEN without
                        // checking info.
                        get_TOKEN();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ;

            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                // Network failures are only logged; the user sees no toast.
                Log.e(TAG, content);
            }

            ;

            public void onFinish() {
                super.onFinish();
                // Closes the loading dialog after success or failure.
                destroyDialog();
            }

            ;

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:// 返回
                finish();
                break;
            case R.id.psdPay_getCode:// 获取验证码
                // TIME is reset after the call but still before the first tick, which only comes
                // from the asynchronous success callback.
                getCheckCode();
                TIME = 120;
                break;
            case R.id.psdPay_btn:// 提交
                Update_PayPassword();
                break;
            case R.id.first_psdPay_psdLock:
                // Toggling input type reveals or masks the first entry while keeping it a text
                // field.
                IS_PSD_VISIBLE = !IS_PSD_VISIBLE;
                if (IS_PSD_VISIBLE) {
                    first_psdPay_edit_psd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    first_psdPay_edit_psd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
                break;
            case R.id.second_psdPay_psdLock:
                // Same toggle for the confirmation field, using its own flag.
                IS_CONFIRM_VISIBLE = !IS_CONFIRM_VISIBLE;
                if (IS_CONFIRM_VISIBLE) {
                    second_psdPay_edit_psd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    second_psdPay_edit_psd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
                break;
            default:
                break;
        }
    }
}
