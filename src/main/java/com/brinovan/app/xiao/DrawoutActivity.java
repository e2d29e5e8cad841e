/*
 * Lets the user withdraw part of a balance to the bound bank card. onCreate builds the handler,
 * reads the available amount from the "money" extra and prepares a bind-card dialog, a
 * set-password dialog and the payment-password dialog. updateData then fills in the card details
 * or raises whichever setup dialog applies. Tapping the withdraw button checks the typed amount
 * and opens the payment dialog; when the handler receives AppData.MSG_CHECK_PAY it closes that
 * dialog and http() posts the withdrawal. On success the balance held in money is reduced and
 * reformatted, and message 274 sets the activity result to AppData.Activity_Result_1.
 */
package com.brinovan.app.xiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovan.app.xiao.UI.CommonDialog;
import com.brinovan.app.xiao.UI.PayDialog;
import com.brinovan.app.xiao.base.AppData;
import com.brinovan.app.xiao.base.BaseActivity;
import com.brinovan.app.xiao.http.AsyncHttpResponseHandler;
import com.brinovan.app.xiao.http.HttpRestClient;
import com.brinovan.app.xiao.utils.StringUtil;
import com.brinovan.app.xiao.utils.ToastUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class DrawoutActivity extends BaseActivity implements View.OnClickListener
{
    private PayDialog.Builder mBuilder;// 支付密码输入框
    private PayDialog mDialog_pay;

    private CommonDialog.Builder mBuilder_;// 绑卡通用对话框
    private CommonDialog mDialog_;
    /**
     * Prompts the user to set a transaction password. It is shown by updateData and by the
     * withdraw button when AppData.getPAY_PSD_STATE returns 0.
     */
    private CommonDialog mDialog_2_payPsd;

    private EditText mEdit_Money;

    private ImageView mImg_Bank;
    private TextView mTxt_BankCard;
    private TextView mTxt_BankName;
    private TextView mTxt_Holder;

    /**
     * Available balance as text, which may contain thousands separators. Commas are stripped
     * before every parse, and the value is rewritten after each successful withdrawal.
     */
    private String money;
    /**
     * Kept in a field because http() runs later, from the handler, and sends this value.
     */
    private String InputMoney;// 输入的金额

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // mHandler must exist before it is passed to PayDialog.Builder below.
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                switch (msg.what)
                {
                    case 546:// 重新请求
                        http();
                        break;
                    case 547:// 重新获取token
                        get_TOKEN();
                        break;
                    case AppData.MSG_CHECK_PAY://支付密码验证成功，去网络验证
                        mDialog_pay.dismiss();

                        http();
                        break;
                    case 274:
                        // Sets the result so the caller can see a withdrawal happened; the screen
                        // stays open for another amount.
                        setResult(AppData.Activity_Result_1);
                        ToastUtil.showText(DrawoutActivity.this, "提现成功");
                        break;
                    default:
                        break;
                }
            }
        };

        setContentView(R.layout.activity_drawout);
        ((TextView) findViewById(R.id.title)).setText("我要提现");
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.drawActivity_btn).setOnClickListener(this);

        mEdit_Money = (EditText) findViewById(R.id.drawActivity_edit);

        mTxt_BankName = (TextView) findViewById(R.id.drawActivity_txt_bankName);
        mTxt_BankCard = (TextView) findViewById(R.id.drawActivity_txt_bankCode);
        mTxt_Holder = (TextView) findViewById(R.id.drawActivity_txt_holder);
        mImg_Bank = (ImageView) findViewById(R.id.drawActivity_bankIcon);

        // Must be present, since it is parsed by every amount check and again after each
        // successful request.
        money = getIntent().getStringExtra("money");
        mEdit_Money.setHint("你本次最大可提现" + money + "元");

        mBuilder_ = new CommonDialog.Builder(this);
        mBuilder_.setTitle("温馨提示");
        mBuilder_.setMessage("你还未绑定银行卡，无法取现，请先添加银行卡！");
        // The negative button opens the bank-card screen and then finishes this one; the positive
        // button just finishes. Either way the user leaves the withdrawal screen without a card.
        mBuilder_.setNegativeButton(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(
                        new Intent(DrawoutActivity.this, BankManagerActivity.class),
                        AppData.Activity_Request_1);
                mDialog_.dismiss();
                finish();
            }
        });

        mBuilder_.setPositiveButton(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                mDialog_.dismiss();
            }
        });
        // Created before the builder is given the password message and buttons that the next
        // create() uses for mDialog_2_payPsd.
        mDialog_ = mBuilder_.create();

        mBuilder_.setMessage("未设置交易密码，请先设置交易密码！");
        // Unlike the bind-card buttons, neither of these finishes the activity. The password
        // screen is opened for a result, and onActivityResult checks that result.
        mBuilder_.setNegativeButton(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(
                        new Intent(DrawoutActivity.this, SetPayPswAct.class), AppData.Activity_Request_1);
                mDialog_2_payPsd.dismiss();
            }
        });
        mBuilder_.setPositiveButton(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog_2_payPsd.dismiss();
            }
        });
        mDialog_2_payPsd = mBuilder_.create();
        
        mBuilder = new PayDialog.Builder(this, mHandler);
        mDialog_pay = mBuilder.create();

        // Runs last, once every dialog exists, because it may show mDialog_ or mDialog_2_payPsd.
        updateData();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.drawActivity_btn:
                // The trimmed text is kept in InputMoney, and http() later sends it unchanged.
                InputMoney = mEdit_Money.getText().toString().trim();
                // Checks run in this order: empty, a lone point or zero, above balance, below 100,
                // then whether a payment password exists. An amount of exactly 100 passes.
                if (StringUtil.isEmpty(InputMoney) || ".".equals(InputMoney) || Float.parseFloat(InputMoney) == 0)
                {
                    ToastUtil.showText(this, "请输入提现金额！");
                    return;
                }

                // 余额可能带有千位分隔符
                if (Float.parseFloat(InputMoney) > Float.parseFloat(money.replace(",", "")))
                {
                    ToastUtil.showText(this, "超过可提现金额！");
                    return;
                }

                // Example: with balance "1,250.50", an input of "50" passes the first two checks
                // and stops here. An input of "1300" stops earlier, at the balance check.
                if (Float.parseFloat(InputMoney) < 100)
                {
                    ToastUtil.showText(this, "提现金额必须大于100元！");
                    return;
                }

                if (AppData.getPAY_PSD_STATE(getBaseContext()) == 0)
                {
                    mDialog_2_payPsd.show();
                    return;
                }
                else
                    mDialog_pay.show();
                break;
            default:
                break;
        }
    }

    private void updateData()
    {
        // An empty stored card number shows the bind-card dialog and leaves the card views
        // unfilled. Otherwise the password prompt may also appear while the card details are
        // filled in.
        if (StringUtil.isEmpty(AppData.getBANK_CARD(this)))
            mDialog_.show();
        else
        {
            if (AppData.getPAY_PSD_STATE(getBaseContext()) == 0)
                mDialog_2_payPsd.show();
            
            StringBuffer b = new StringBuffer(AppData.getBANK_CARD(this));
            // Replaces indices 4 to 11 with eight asterisks, so "6222021234567890" becomes
            // "6222********7890". A number shorter than 12 characters has its whole tail replaced
            // instead, because StringBuffer.replace clamps the end to the length.
            mTxt_BankCard.setText("卡号：" + b.replace(4, 12, "********"));
            mTxt_BankName.setText(AppData.getBANK_NAME(this));
            
            mTxt_Holder.setText(AppData.getREAL_NAME(this));
            // The icon file name comes from passing the bank name through AppData.getBANK_PNG, and
            // the image is loaded from assets under bank_img/.
            mImg_Bank.setImageBitmap(AppData.getImageFromAssetsFile(getBaseContext(), "bank_img/" + AppData.getBANK_PNG(AppData.getBANK_NAME(this)) + ".png"));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Switches on resultCode alone, so any launched screen that returns Activity_Result_1
        // refreshes the card details.
        switch (resultCode)
        {
            case AppData.Activity_Result_1:
                updateData();
                break;
            default:
                break;
        }
    }

    private void http()
    {
        HttpRestClient.Draw_Cash(DrawoutActivity.this, InputMoney, new AsyncHttpResponseHandler()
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
                    {
                        // 得到余额
                        Double m = Double.parseDouble(money.replace(",", "")) - Double.parseDouble(InputMoney);
                        // Example: money "1,250.50" minus input "200" gives 1050.5, which this
                        // pattern formats as "1,050.5". At most two decimals are kept and trailing
                        // zeros are dropped, so 1000.0 becomes "1,000".
                        DecimalFormat decimalFormat = new DecimalFormat("###,###,###.##");
                        money = decimalFormat.format(m);

                        mEdit_Money.setHint("你本次最大可提现" + money + "元");
                        // Clearing the field lets the updated hint show for the next withdrawal.
                        mEdit_Money.setText("");

                        mHandler.sendEmptyMessage(274);
                    }
                    else
                    {
                        // Error info that mentions "token" calls get_TOKEN(). The handler's 546
                        // case sends the request again with the same InputMoney.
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
                // The toast is posted through runOnUiThread, so it does not depend on which thread
                // runs this callback.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ToastUtil.showText(DrawoutActivity.this, "提现失败");
                    }
                });
            }

            @Override
            public void onFinish()
            {
                super.onFinish();
                destroyDialog();
            }
        });
    }
}
