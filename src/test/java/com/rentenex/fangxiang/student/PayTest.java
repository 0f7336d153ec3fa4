package com.rentenex.fangxiang.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.rentenex.fangxiang.student.activity.SchoolDetailActivity;
import com.rentenex.fangxiang.student.activity.SchoolPayActivity;
import com.rentenex.fangxiang.student.fragment.SchoolDetailInfoFragment;
import com.rentenex.fangxiang.student.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Store;

public class PayTest extends AppTestBase {

    /** Enrolling by WeChat creates the order; WeChat answers unpaid and the screen says so. */
    @Test
    public void weChatPaymentLeftUnpaid() {
        SchoolPayActivity pay = openPay();
        assertEquals(string(R.string.you_select_meal, "顺通C2自动挡VIP班"), text(pay, R.id.meal_tv));
        Store.MealOrder order = payBy(pay, R.id.wechat_rb);
        assertEquals(1, order.payType);
        Intent weChat = weChatRequest(pay);
        assertEquals(WXPayEntryActivity.class.getName(), weChat.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, weChat).setup();
        settle();
        assertEquals(string(R.string.pay_cancel), toast());
        assertFalse(pay.isFinishing());
        assertEquals(0, order.status);
    }

    /** Alipay answers unpaid and the screen stays; a payment answered paid shows success and closes. */
    @Test
    public void alipayUnpaidThenPaidPayment() {
        SchoolPayActivity pay = openPay();
        Store.MealOrder order = payBy(pay, R.id.alipay_rb);
        assertEquals(2, order.payType);
        waitFor(() -> string(R.string.pay_cancel).equals(toast()));
        assertFalse(pay.isFinishing());
        assertEquals(0, order.status);

        order = payBy(pay, R.id.wechat_rb);
        weChatRequest(pay);
        server.store.payOrder(order.orderNo);
        PayResp paid = new PayResp();
        paid.errCode = 0;
        EventBus.getDefault().post(paid);
        settle();
        assertEquals(string(R.string.pay_success), toast());
        waitFor(pay::isFinishing);
        assertEquals(1002, server.store.user(2).mealId);
    }

    /** Logs in the user not yet enrolled and taps the package's apply row. */
    private SchoolPayActivity openPay() {
        login(EXPERT);
        SchoolDetailActivity detail = detail(1002);
        click(fragment(detail, SchoolDetailInfoFragment.class).getView().findViewById(R.id.now_apply_layout));
        return start(SchoolPayActivity.class, started(detail));
    }

    /** The request the pay screen sent to WeChat, once the payment data has come. */
    private Intent weChatRequest(SchoolPayActivity pay) {
        Intent[] request = new Intent[1];
        waitFor(() -> (request[0] = started(pay)) != null);
        return request[0];
    }

    /** Picks the method and pays; returns the new order the backend holds. */
    private Store.MealOrder payBy(SchoolPayActivity pay, int method) {
        int before = server.store.orders.size();
        click(pay, method);
        click(pay, R.id.pay_btn);
        waitFor(() -> server.store.orders.size() > before);
        Store.MealOrder order = server.store.orders.get(before);
        assertEquals(2, order.userId);
        assertEquals(1002, order.mealId);
        return order;
    }
}
