/*
 * Shared, stateless Rx error action that passes a push request's failure to
 * JsBridge.handlePushError; one instance serves every request.
 */
package cn.hz.ycqy.wonderlens.c;

final class PushErrorAction
        implements rx.functions.Action1 {
    private static final PushErrorAction INSTANCE = new PushErrorAction();

    private PushErrorAction() {
    }

    public static rx.functions.Action1 instance() {
        return INSTANCE;
    }

    @Override
    public void call(Object object) {
        JsBridge.handlePushError((Throwable) object);
    }
}
