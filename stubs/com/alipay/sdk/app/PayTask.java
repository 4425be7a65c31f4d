/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app.PayTask). The served SDK hands the order to
 * Alipay's app or web cashier to collect a payment, which can't be had here. Billing stays in
 * force: pay() always answers that the payment was cancelled by the user (resultStatus 6001),
 * so no order is ever paid. Only a test's own call to setResultForTest may set another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String testResult;

    public PayTask(Activity activity) {
    }

    /**
     * Answers in Alipay's result format, e.g. "resultStatus={6001};memo={...};result={}".
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String result = testResult;
        return result != null ? result : CANCELLED;
    }

    /**
     * For tests only: the answer every later pay() gives, in Alipay's result format; null
     * restores the cancelled answer.
     */
    public static void setResultForTest(String result) {
        testResult = result;
    }
}
