/*
 * Shared, stateless Rx error action that passes a GET request's failure to
 * JsBridge.handlePullError; one instance serves every request.
 */
package cn.hz.ycqy.wonderlens.c;

final class PullErrorAction
        implements rx.functions.Action1 {
    private static final PullErrorAction INSTANCE = new PullErrorAction();

    private PullErrorAction() {
    }

    public static rx.functions.Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object object) {
        JsBridge.handlePullError((Throwable) object);
    }
}
