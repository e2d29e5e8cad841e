/*
 * Registers a new account by phone number, SMS code and password, then opens the shop application
 * screen. Clicks drive two requests through HttpRestClient: getCheckCode stores the server's code
 * id in CODE and starts a countdown, and Register sends phone, password, typed code and CODE. Both
 * callbacks and the countdown talk back through one Handler. mHttp_INDEX records which request ran
 * last, so message 546 can replay it. Register needs a successful getCheckCode first, because
 * checkCode refuses while CODE is still null.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.MyUtils;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.TextChinaOrEnglishLister;
import com.brinovan.app.xiao.utils.ToastUtil;
import com.brinovan.app.xiao.utils.VerifyTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    // 倒计时
    private int TIME = 120;

    /**
     * Phone, SMS code and password inputs, read and trimmed each time a check or request runs.
     */
    private EditText mEdit_mobile, mEdit_code, mEdit_psd;

    /**
     * Same view as the get-code button; the countdown disables it and rewrites its text until TIME
     * goes negative.
     */
    private TextView mTxt_Code;

    // 标记请求接口
    private int mHttp_INDEX = 0;
    // 所发验证码的编号(codeyzm)
    private String CODE, PHONE, PSD;
    /**
     * Handler message id for one countdown tick, sent first by a successful code request and then
     * by each tick to itself.
     */
    private final int HTTP_CODE = 1;

    /**
     * Tracks the eye toggle; starts false to match the masked password field.
     */
    private boolean IS_PSD_VISIBLE = false;
    /**
     * Used both as the input filter cap and as the upper bound in checkPassword, so changing it
     * moves both.
     */
    private final int PASSWORD_MAX_LEN = 20;// 密码最大位数
    private final int PASSWORD_MIN_LEN = 6;// 密码最小位数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget);

        // Must follow setContentView, since initView looks up views in the inflated layout.
        initView();

    }

    private void initView() {

        // The mHandler field is inherited from BaseActivity and is assigned here before any
        // request can post to it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    // Replays the request marked by mHttp_INDEX: 0 reruns getCheckCode, 1 reruns
                    // Register, both with their input checks.
                    case 546:
                        switch (mHttp_INDEX) {
                            case 0:
                                getCheckCode();
                                break;
                            case 1:
                                Register();
                                break;

                            default:
                                break;
                        }
                        break;
                    case 547:
                        get_TOKEN();
                        break;

                    // Each tick shows TIME and reschedules itself one second later, decrementing
                    // after every branch. From 120 it shows 120s…0s over about 121 seconds, then
                    // at -1 restores the button; TIME becomes -2 and no further tick is posted.
                    case HTTP_CODE:

                        if (TIME >= 0) {

                            mTxt_Code.setClickable(false);
                            mTxt_Code.setTextColor(getResources().getColor(R.color.txt_gray_color));
                            mTxt_Code.setText(TIME + "s " + "后重新获取");
                            mHandler.sendEmptyMessageDelayed(HTTP_CODE, 1000);
                        } else {

                            mTxt_Code.setClickable(true);
                            mTxt_Code.setTextColor(getResources().getColor(R.color.txt_blue_color));
                            mTxt_Code.setText("重新获取验证码");
                        }

                        TIME--;

                        break;
                    // Posted only by Register's success path, after the account data has been
                    // stored.
                    case 274: // 注册成功,跳转到申请开店界面

                        ToastUtil.showText(getBaseContext(), "注册成功 --> 申请开店！");

                        // The activity is not finished, so going back from OpenShopActivity
                        // returns here.
                        startActivity(new Intent(getBaseContext(), OpenShopActivity.class));
                        break;

                    default:
                        break;
                }
            }
        };

        // Every clickable view uses this activity as its listener; onClick tells them apart by id.
        findViewById(R.id.back).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("注册");

        findViewById(R.id.registerActivity_del).setOnClickListener(this);// 删除
        findViewById(R.id.registerActivity_psdLock).setOnClickListener(this);// 密码是否可见开关
        findViewById(R.id.registerActivity_btn).setOnClickListener(this);// 注册
        findViewById(R.id.registerActivity_getCode).setOnClickListener(this);// 获取验证码

        mEdit_mobile = (EditText) findViewById(R.id.registerActivity_edit_mobile);
        mEdit_code = (EditText) findViewById(R.id.registerActivity_edit_code);
        mEdit_psd = (EditText) findViewById(R.id.registerActivity_edit_psd);

        mTxt_Code = (TextView) findViewById(R.id.registerActivity_getCode);

        // Attaches the length filter and text listener before the user can type.
        setPwdInputListener(PASSWORD_MAX_LEN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:// 返回
                finish();
                break;
            // Resetting TIME after the call still comes before the first tick, because the tick is
            // only posted from the asynchronous success callback.
            case R.id.registerActivity_getCode:// 获取验证码
                getCheckCode();
                TIME = 120;
                break;
            case R.id.registerActivity_del:// 删除
                // Clears only the phone field; code and password stay.
                mEdit_mobile.setText("");
                break;
            case R.id.registerActivity_psdLock:
                // Swapping the input type shows or masks the password; TYPE_CLASS_TEXT is kept in
                // both cases so the field stays a text field.
                IS_PSD_VISIBLE = !IS_PSD_VISIBLE;
                if (IS_PSD_VISIBLE) {
                    mEdit_psd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEdit_psd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
                break;
            case R.id.registerActivity_btn:// 注册
                Register();
                break;
            default:
                break;
        }

    }

    /**
     * 获取短信验证码
     */
    private void getCheckCode() {

        // An invalid phone shows a toast and returns before any state changes.
        if (!checkPhone()) {
            return;
        }

        // Marks the code request so a 546 message repeats it rather than Register.
        mHttp_INDEX = 0;

        PHONE = mEdit_mobile.getText().toString().trim();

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

                    if (result == 1) {

                        // codeyzm identifies the code the server sent; Register passes it back
                        // alongside the typed code.
                        CODE = obj.getString("codeyzm");
                        mHandler.sendEmptyMessage(HTTP_CODE);

                    } else if (obj.getString("info").contains("token")) {
                        // A non-success result whose info mentions token triggers get_TOKEN; any
                        // other message is shown to the user.
                        get_TOKEN();
                    } else {
                        ToastUtil.showText(getBaseContext(), obj.getString("info"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key is only logged; onFinish still closes the
                    // loading dialog.
                    e.printStackTrace();
                }
            };

            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                Log.e(TAG, content);
            };

            public void onFinish() {
                super.onFinish();
                // Runs after both success and failure, so the dialog opened in onStart is always
                // closed.
                destroyDialog();
            };

        });

    }

    /**
     * 注册
     */
    private void Register() {

        // Checks run in order phone, code, password, and the first failure stops with its toast.
        if (!checkPhone())
            return;

        if (!checkCode())
            return;

        if (!checkPassword())
            return;

        // Set only after all checks pass, so a replay via 546 repeats Register.
        mHttp_INDEX = 1;

        PHONE = mEdit_mobile.getText().toString().trim();

        PSD = mEdit_psd.getText().toString().trim();

        // The typed code and the stored CODE id are sent together, and the server's result decides
        // the outcome.
        HttpRestClient.Register(this, PHONE, PSD, mEdit_code.getText().toString().trim(), CODE,
                new AsyncHttpResponseHandler() {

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
                        // The phone number becomes the account name; password, phone and the
                        // returned ticket are saved before the success message is posted.
                        AppData.setUSR(getBaseContext(), PHONE);// 把手机号当账号
                        AppData.setPSD(getBaseContext(), PSD);
                        AppData.setPHONE(getBaseContext(), PHONE);
                        AppData.setTICKET(getBaseContext(), obj.getString("ticket"));

                        // The toast and navigation happen in the Handler, on the thread that
                        // created it.
                        mHandler.sendEmptyMessage(274);

                    } else {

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

            public void onFailure(Throwable error, String content) {
                // Unlike the code request, a failed registration is not logged.
                super.onFailure(error, content);
            };

            public void onFinish() {
                super.onFinish();
                destroyDialog();
            };

        });

    }

    /**
     * 手机号码基本验证
     *
     * @return
     */
    private boolean checkPhone() {

        boolean valid = false;

        // Trimmed, so spaces around the number are ignored.
        String phone = mEdit_mobile.getText().toString().trim();
        // Empty input is caught before the format test; either failure focuses the phone field.
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.showText(this, "手机号不能为空！");
            displayKeyboard(mEdit_mobile);
        } else if (!MyUtils.getInstance().isMobileNO(phone)) {
            ToastUtil.showText(this, "手机号格式不正确！");
            displayKeyboard(mEdit_mobile);
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * 验证码基本验证
     *
     * @return
     */
    private boolean checkCode() {
        boolean valid = false;

        String code = mEdit_code.getText().toString().trim();

        // Only checks that something was typed and that a code response has arrived; whether the
        // code matches is left to the server.
        if (StringUtil.isEmpty(code)) {
            ToastUtil.showText(this, "验证码不能为空！");
            displayKeyboard(mEdit_code);
        } else if (CODE == null) {
            // CODE is null until a code request has succeeded.
            ToastUtil.showText(this, "验证码不正确！");
            displayKeyboard(mEdit_code);
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * LengthFilter stops input past pwdMaxLen characters, so 20 here; the listener gets the same
     * limit.
     */
    private void setPwdInputListener(int pwdMaxLen) {
        TextChinaOrEnglishLister pwdListener = new TextChinaOrEnglishLister(mEdit_psd,
                pwdMaxLen);
        mEdit_psd.addTextChangedListener(pwdListener);
        InputFilter[] filters = {
                new InputFilter.LengthFilter(pwdMaxLen)
        };
        mEdit_psd.setFilters(filters);
    }

    /**
     * 密码基本验证
     *
     * @return
     */
    private boolean checkPassword() {

        // Order is empty, then Chinese characters, then length; a Chinese-character failure does
        // not move focus.
        boolean valid = false;

        String pass = mEdit_psd.getText().toString().trim();

        if (StringUtil.isEmpty(pass)) {
            ToastUtil.showText(this, "密码不能为空！");
            displayKeyboard(mEdit_psd);
        } else if (VerifyTool.isCN(pass)) {
            ToastUtil.showText(this, getString(R.string.error_pwd_chinese));
        } else if (!VerifyTool.isCheckLength(pass, PASSWORD_MIN_LEN, PASSWORD_MAX_LEN)) {
            // Accepts trimmed lengths from PASSWORD_MIN_LEN to PASSWORD_MAX_LEN, checked by
            // VerifyTool.isCheckLength.
            ToastUtil.showText(this, getString(R.string.warn_pass_rl));
            displayKeyboard(mEdit_psd);
        } else {
            valid = true;
        }

        return valid;
    }

}
