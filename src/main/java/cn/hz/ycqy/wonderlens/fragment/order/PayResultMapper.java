package cn.hz.ycqy.wonderlens.fragment.order;

import cn.hz.ycqy.wonderlens.bean.CreateOrderResult;

/**
 * Step in the create-order stream. a(Object) casts the element to CreateOrderResult and returns
 * fragment.requestPayment's PayResult.
 */
final class PayResultMapper implements g.c.e_2 {
    private final OrderConfirmFragment fragment;

    private PayResultMapper(OrderConfirmFragment fragment) {
        this.fragment = fragment;
    }

    public static g.c.e_2 create(OrderConfirmFragment fragment) {
        return new PayResultMapper(fragment);
    }

    @Override
    public Object a(Object o) {
        return fragment.requestPayment((CreateOrderResult) o);
    }
}
