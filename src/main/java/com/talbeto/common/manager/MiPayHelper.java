/*
 * Starts Xiaomi game-center payments, either by amount or by product code and count. After a pay
 * result of 0 it saves the order id and schedules checkPayNotify one second later. checkPayNotify
 * works through the saved orders for the current uid one at a time. It polls the order-query API
 * every ten seconds until the server reports status 11, then reports delivery to Xiaomi and
 * removes the order. The static `checking` flag lets only one pass run; each finished pass
 * reschedules another 100 ms later, so passes continue until the saved list is empty or the uid is
 * empty.
 */
package com.talbeto.common.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.talbeto.common.apis.OrderQueryApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.entity.OrderQueryResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.EventLoop;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.OpComplete;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.util.List;

public class MiPayHelper {
    private static final String TAG = MiPayHelper.class.getSimpleName();
    /**
     * True while a checkPayNotify pass is running. Every exit from a pass sets it back to false.
     */
    private static volatile Boolean checking = false;

    public static void startPay(final Activity activity, final String orderid,
                                int amount, String userInfo, final OpComplete<Integer> complete)
    {
        MiBuyInfo payInfo = new MiBuyInfo();
        payInfo.setCpOrderId(orderid);
        payInfo.setCpUserInfo(userInfo);
        payInfo.setAmount(amount);
        MiCommplatform.getInstance().miUniPay(activity, payInfo, new OnPayProcessListener() {

            @Override
            public void finishPayProcess(int code) {
                Logger.error(TAG, "finishPayProcess, code:" + code);
                // Only result code 0 saves the order and starts verification. Any other code is
                // only passed on.
                if (code == 0) {
                    AppConfig.saveOrderId(orderid);
                    EventLoop.defaultInstance().submit(() -> checkPayNotify(), 1000);
                }
                // The caller receives the raw SDK code for every result, after the order has been
                // saved.
                complete.complete(code);
            }
        });
    }

    public static void startPay(final Activity activity, final String orderid,
                                String productCode, int count, String userInfo, final OpComplete<Integer> complete)
    {
        MiBuyInfo payInfo = new MiBuyInfo();
        payInfo.setCpOrderId(orderid);
        payInfo.setCpUserInfo(userInfo);
        payInfo.setProductCode(productCode);
        payInfo.setCount(count);
        MiCommplatform.getInstance().miUniPay(activity, payInfo, new OnPayProcessListener() {

            @Override
            public void finishPayProcess(int code) {
                Logger.error(TAG, "finishPayProcess, code:" + code);
                // Same success handling as the amount-based overload.
                if (code == 0) {
                    AppConfig.saveOrderId(orderid);
                    EventLoop.defaultInstance().submit(() -> checkPayNotify(), 1000);
                }
                complete.complete(code);
            }
        });
    }

    public static void checkPayNotify() {
        Logger.trace(TAG, "checkPayNotify");
        // The first caller sets the flag; later calls return at once until the running pass clears
        // it.
        synchronized (checking) {
            if (checking) {
                Logger.trace(TAG, "already checking");
                return;
            }
            checking = true;
        }

        final String uid = AppConfig.getUid();
        // Each early exit clears the flag so that a later call can start a new pass.
        if (TextUtils.isEmpty(uid)) {
            checking = false;
            return;
        }

        List<String> orders = AppConfig.getOrder();
        if (orders == null || orders.size() == 0) {
            Logger.trace(TAG, "checkPayNotify, order array is empty");
            checking = false;
            return;
        }

        // Runs whether the pass finished or stopped early, for example on a uid change. The new
        // pass 100 ms later rereads the saved orders.
        consumeCheckingList(uid, orders, (b) -> {
            checking = false;
            EventLoop.defaultInstance().submit(() -> checkPayNotify(), 100);
        });
    }

    /**
     * Handles orders strictly in order, recursing to the next only after the previous one is
     * confirmed. An empty list completes with true.
     */
    private static void consumeCheckingList(final String uid, final List<String> orders, final OpComplete<Boolean> complete) {
        if (orders == null || orders.size() == 0) {
            Logger.trace(TAG, "checkPayNotify, array is emtpy");
            complete.complete(true);
            return;
        }

        // 1. 重新检查uid
        if (!uid.equals(AppConfig.getUid())) {
            // The uid changed since the pass began, so the pass stops with false.
            complete.complete(false);
            return;
        }

        Logger.trace(TAG, "checkPayNotify, order len:" + orders.size());
        // Removes the head from this list only. The saved order is removed after server
        // confirmation.
        final String order = orders.remove(0);

        checkOrder(uid, order, (b) -> {
            if (b) {
                AppConfig.removeOrder(order);
                consumeCheckingList(uid, orders, complete);
            } else {
                complete.complete(false);
            }
        });
    }

    /**
     * Retries every 10 s with no limit until the order is confirmed. Only a uid change ends it
     * with false.
     */
    private static void checkOrder(final String uid, final String order, final OpComplete<Boolean> cb) {
        Logger.trace(TAG, "checkOrder, order:" + order);
        // 1. 重新检查uid
        if (!uid.equals(AppConfig.getUid())) {
            cb.complete(false);
            return;
        }

        new OrderQueryApi(order).sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                boolean b = false;
                // Success needs HTTP code 200 and status exactly 11. A status of 10 or a non-200
                // code leads to another query 10 s later.
                if (result.getCode() == 200) { // 如果服务器返回了数据
                    OrderQueryResult data = (OrderQueryResult) result.getData();
                    if (data != null && data.getStatus() != null && data.getStatus() == 11) {
                        b = true;
                    }
                }

                if (b) {
                    notifyMiSucceed(order, cb);
                } else {
                    EventLoop.defaultInstance().submit(() -> checkOrder(uid, order, cb), 10 * 1000);
                }
            }

            @Override
            public void onError(Integer code, String msg) {
                // Network or server errors are retried on the same 10 s schedule.
                EventLoop.defaultInstance().submit(() -> checkOrder(uid, order, cb), 10 * 1000);
            }
        });
    }

    /**
     * Reports the order to Xiaomi as delivered, then completes with true without waiting for any
     * response.
     */
    private static void notifyMiSucceed(final String order, final OpComplete<Boolean> complete) {
        Logger.trace(TAG, "notifyMiSucceed, order:" + order);
        MiReportOrder reportOrder = new MiReportOrder();
        reportOrder.setCpOrderId(order);
        reportOrder.setDelivery(true);
        reportOrder.setErrMsg("发货成功");
        MiCommplatform.getInstance().miReportOrder(reportOrder);
        complete.complete(true);
    }
}
