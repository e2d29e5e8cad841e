/*
 * Lets the user bind or change an email address. initView prefills the field from
 * AppData.getEMAIL, and the bind button runs Update_Email, which reads the text and checks it with
 * checkEmail before sending it. A result of 1 posts message 274. The handler for 274 saves the
 * address with AppData.setEMAIL, sets AppData.Activity_Result_3 and closes the screen. Other
 * replies call get_TOKEN() when info mentions "token", or else show info as a toast.
 */
package com.brinovan.app.xiao;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.brinovan.app.xiao.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailBindActivity extends BaseActivity implements View.OnClickListener
{
    private EditText mEdit_email;
    /**
     * Holds the address last read by Update_Email. The 274 case saves this field rather than the
     * current text, so edits made while the request runs are not stored.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_bind);

        ((TextView) findViewById(R.id.title)).setText("绑定邮箱");
        findViewById(R.id.back).setOnClickListener(this);

        initView();
    }

    private void initView()
    {
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                switch (msg.what)
                {
                    case 274:
                        ToastUtil.showText(getBaseContext(), "邮箱绑定成功！");
                        // Saved only after the server accepts the address, so a rejected address
                        // leaves the stored one unchanged.
                        AppData.setEMAIL(getBaseContext(), email);
                        setResult(AppData.Activity_Result_3);
                        finish();
                        break;
                    case 546:// 重新请求
                        // Reads and checks the field again before sending.
                        Update_Email();
                        break;
                    case 547:// 重新获取token
                        get_TOKEN();
                        break;
                    default:
                        break;
                }
            }
        };

        mEdit_email = (EditText) findViewById(R.id.emailBind_edit);
        findViewById(R.id.emailBind_btn).setOnClickListener(this);

        // This local variable shadows the email field, so prefilling leaves the field null until
        // Update_Email runs.
        String email = AppData.getEMAIL(this);
        if (!StringUtil.isEmpty(email))
            mEdit_email.setText(email);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.emailBind_btn:
                Update_Email();
                break;
            default:
                break;
        }
    }

    private void Update_Email()
    {
        // Read before validation. checkEmail reads the same trimmed text again on its own.
        email = mEdit_email.getText().toString().trim();
        // When the check fails nothing is sent; checkEmail has already shown the reason.
        if (checkEmail())
        {
            HttpRestClient.Update_Email(EmailBindActivity.this, email, new AsyncHttpResponseHandler()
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
                        if (obj.getInt("result") == 1)
                            mHandler.sendEmptyMessage(274);
                        else
                        {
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

    /**
     * Returns true only when the trimmed text is non-empty and MyUtils.isEmail accepts it. Each
     * failure shows its own toast and calls displayKeyboard on the field.
     */
    private boolean checkEmail()
    {
        boolean r = false;
        String email = mEdit_email.getText().toString().trim();
        if (StringUtil.isEmpty(email))
        {
            ToastUtil.showText(this, "邮箱不能为空！");
            displayKeyboard(mEdit_email);
        }
        else if (!MyUtils.getInstance().isEmail(email))
        {
            ToastUtil.showText(this, "邮箱格式不正确！");
            displayKeyboard(mEdit_email);
        }
        else
            r = true;
        return r;
    }
}
