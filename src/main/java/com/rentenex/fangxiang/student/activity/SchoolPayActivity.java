/*
 * Lets a user pay for a school meal, passed in under the "school" extra, through WeChat Pay or
 * Alipay. Tapping pay stores the chosen radio button in payType. createOrder then asks the server
 * for an order number, and getPayInfo asks for payment details for that order and hands them to
 * the chosen SDK. Alipay results return through mHandler from a worker thread, and WeChat results
 * arrive as BaseResp events on EventBus, so the register in onCreate pairs with the unregister in
 * onDestroy. payType, orderNo and httpCancel are shared across these steps.
 */
package com.rentenex.fangxiang.student.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rentenex.fangxiang.student.R;
import com.rentenex.fangxiang.student.base.BaseActivity;
import com.rentenex.fangxiang.student.base.BaseApplication;
import com.rentenex.fangxiang.student.base.Constants;
import com.rentenex.fangxiang.student.bean.SchoolBean;
import com.rentenex.fangxiang.student.bean.WechatBean;
import com.rentenex.fangxiang.student.utils.CheckUtil;
import com.rentenex.fangxiang.student.utils.CommandUtil;
import com.rentenex.fangxiang.student.utils.DialogUtil;
import com.rentenex.fangxiang.student.utils.HttpUtil;
import com.rentenex.fangxiang.student.utils.PayResult;
import com.rentenex.fangxiang.student.wxapi.WXPayHelper;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SchoolPayActivity extends BaseActivity {
    private TextView tvTitle;
    private TextView tvMeal;
    private TextView tvFee;
    private TextView tvCycle;
    private TextView tvAmount;
    private RadioGroup radioGroup;
    private Button btnPay;

    private SchoolBean school;
    private int payType;
    private String orderNo;

    /**
     * The handler is created with the activity on the main thread, so messages posted from the
     * Alipay worker thread are handled there, where toasts and finish may run. handleMessage
     * ignores what and casts every message to PayResult.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PayResult payResult = (PayResult) msg.obj;
            String resultStatus = payResult.getResultStatus();
            // resultStatus 为“9000”代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(SchoolPayActivity.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
                // Only success closes the screen; cancel and failure leave it open so the user can
                // try again.
                finish();
            } else {
                // “6001”代表用户取消支付
                if (TextUtils.equals(resultStatus, "6001")) {
                    Toast.makeText(SchoolPayActivity.this, R.string.pay_cancel, Toast.LENGTH_SHORT).show();
                } else {
                    // 其他值显示支付失败
                    Toast.makeText(SchoolPayActivity.this, R.string.pay_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    private DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the loading dialog cancels whichever request httpCancel last stored,
            // either the order request or the pay-info request.
            if (httpCancel != null && !httpCancel.isCancelled()) {
                httpCancel.cancel();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_pay);

        EventBus.getDefault().register(this);

        school = (SchoolBean) getIntent().getSerializableExtra("school");

        initWidget();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initWidget() {
        tvTitle = (TextView) findViewById(R.id.title_tv);
        tvTitle.setText(R.string.apply_pay);

        tvMeal = (TextView) findViewById(R.id.meal_tv);
        tvFee = (TextView) findViewById(R.id.fee_tv);
        tvCycle = (TextView) findViewById(R.id.cycle_tv);
        tvAmount = (TextView) findViewById(R.id.amount_tv);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);

        btnPay = (Button) findViewById(R.id.pay_btn);
        btnPay.setOnClickListener(mClickListener);

        // One loading dialog is built here and reused by both requests; each callback dismisses it
        // only if it is still showing.
        pDialog = DialogUtil.getLoadingDialog(SchoolPayActivity.this
                , R.string.create_order_begin, mCancelListener);
    }

    private void initData() {
        tvMeal.setText(getString(R.string.you_select_meal, school.getMealName()));
        tvFee.setText(getString(R.string.apply_fee, school.getMealFee()));
        tvCycle.setText(getString(R.string.apply_cycle, school.getExamCycle()));
        tvAmount.setText(school.getMealFee() + "元");
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Requires a logged-in user: the id is read from the application's current user before
            // the payment type is looked at.
            int userId = BaseApplication.getApp().mUser.getId();
            switch (radioGroup.getCheckedRadioButtonId()) {
                case R.id.wechat_rb :
                    // 微信支付
                    payType = Constants.PAY_TYPE_WECHAT;

                    break;
                case R.id.alipay_rb :
                    // 支付宝支付
                    payType = Constants.PAY_TYPE_ALIPAY;
                    break;
            }

            // payType keeps its previous value (0 before any choice) when neither button is
            // checked, and only a positive value starts an order.
            if(payType > 0) {
                createOrder(userId, school.getMealId(), payType);
            }

        }
    };

    // 微信支付结果回调
    @Subscribe
    public void onEventMainThread(BaseResp baseResp) {
        // 支付错误码
        int errorCode = baseResp.errCode;
        // Any BaseResp posted on the default EventBus reaches this subscriber while the activity
        // is registered; only errCode is examined.
        if (0 == errorCode) {
            Toast.makeText(SchoolPayActivity.this, R.string.pay_success, Toast.LENGTH_SHORT).show();
            finish();
        }
        // 用户已取消
        else if (-2 == errorCode) {
            Toast.makeText(SchoolPayActivity.this, R.string.pay_cancel, Toast.LENGTH_SHORT).show();
        } else {// 其他错误码都显示支付失败
            Toast.makeText(SchoolPayActivity.this, R.string.pay_fail, Toast.LENGTH_SHORT).show();
        }
    }

    // 根据表单生成订单
    private void createOrder(int userId, int mealId, int payType) {
        // The server books the meal for this user and pay type; the order number it returns is the
        // key that getPayInfo sends next.
        String command = CommandUtil.getBookMeal(userId, mealId, payType);
        // 显示进度
        pDialog.show();
        // The returned handle replaces httpCancel so that the dialog's cancel listener targets
        // this request.
        httpCancel = HttpUtil.post(SchoolPayActivity.this, command, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                // On failure only the dialog is closed, and the screen stays open for a retry.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // 获取返回数据
                JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
                // orderNo is kept in a field because getPayInfo reads it from there rather than
                // taking a parameter. Each new order starts without the previous one's number.
                orderNo = null;
                if (jsonObject.has("orderNo")) {
                    orderNo = jsonObject.get("orderNo").getAsString();
                }

                // A missing or empty number shows the order-failure toast and stops before any
                // payment request is made.
                if (CheckUtil.isEmpty(orderNo)) {
                    Toast.makeText(SchoolPayActivity.this, R.string.create_order_fail, Toast.LENGTH_SHORT).show();
                } else {
                    // 根据支付方式构造第三方支付信息
                    getPayInfo();
                }
            }
        });
    }

    private void getPayInfo() {
        // The same server command serves both providers; payType is sent with the request and also
        // picks the parsing branch below.
        String command = CommandUtil.getWxPay(orderNo, Constants.ORDER_TYPE_MEAL, school.getMealFee(), school.getMealName(), payType);
        // 显示进度
        pDialog.show();
        httpCancel = HttpUtil.post(SchoolPayActivity.this, command, true, new HttpUtil.HttpCallBack() {
            @Override
            public void onFail(String error) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }

            @Override
            public void onSuccess(String data) {
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                // For Alipay the response must be a JSON object with a "payInfo" string. Without
                // one the payment is reported as failed.
                if(payType == Constants.PAY_TYPE_ALIPAY) {
                    // 获取返回数据
                    JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
                    JsonElement payElement = jsonObject.get("payInfo");
                    // A missing or JSON-null payInfo becomes null, so the single empty check below
                    // covers both cases.
                    final String payInfo = payElement == null || payElement.isJsonNull() ? null : payElement.getAsString();
                    if (!CheckUtil.isEmpty(payInfo)) {
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(SchoolPayActivity.this);
                                // 调用支付接口，获取支付结果
                                Map<String, String> result = alipay.payV2(payInfo, true);
                                Message msg = new Message();
                                msg.what = 2;
                                msg.obj = new PayResult(result);
                                // Wrapping the result map in PayResult and sending it to mHandler
                                // moves handling back to the main thread.
                                mHandler.sendMessage(msg);
                            }
                        };
                        // 在子线程中调用
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        Toast.makeText(SchoolPayActivity.this, R.string.pay_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                else if(payType == Constants.PAY_TYPE_WECHAT) {
                    Gson gson = new Gson();
                    // The whole response body is mapped onto WechatBean. Without a prepayId
                    // nothing is launched, and because the dialog is already dismissed the screen
                    // stays as it was.
                    WechatBean wechat = gson.fromJson(data, WechatBean.class);
                    if(wechat != null && !CheckUtil.isEmpty(wechat.getPrepayId())) {
                        // The outcome is not handled here; it comes back later as a BaseResp event
                        // to onEventMainThread.
                        WXPayHelper.wxpay(SchoolPayActivity.this, wechat);
                    }
                }

            }
        });
    }
}
