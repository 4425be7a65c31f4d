package cn.hz.ycqy.wonderlens.fragment.order;

import cn.hz.ycqy.wonderlens.bean.CreateOrderResult;

/**
 * Step in the create-order stream. call(Object) casts the element to CreateOrderResult and returns
 * fragment.requestPayment's PayResult.
 */
final class PayResultMapper implements rx.functions.Func1 {
    private final OrderConfirmFragment fragment;

    private PayResultMapper(OrderConfirmFragment fragment) {
        this.fragment = fragment;
    }

    public static rx.functions.Func1 create(OrderConfirmFragment fragment) {
        return new PayResultMapper(fragment);
    }

    @Override
    public Object call(Object o) {
        return fragment.requestPayment((CreateOrderResult) o);
    }
}
