/*
 * Stateless RxJava error action kept as one shared instance; it casts each error to Throwable and
 * passes it to PageActivity.printError.
 */
package cn.hz.ycqy.wonderlens.activity;

final class PageErrorCallback implements rx.functions.Action1 {
    private static final PageErrorCallback INSTANCE = new PageErrorCallback();

    private PageErrorCallback() {
    }

    public static rx.functions.Action1 getInstance() {
        return INSTANCE;
    }

    public final void call(Object error) {
        PageActivity.printError((Throwable) error);
    }
}
