/*
 * RxJava action that casts each emitted item to PageData and hands it to onPageDataLoaded on the
 * held PageActivity; any other item type throws ClassCastException.
 */
package cn.hz.ycqy.wonderlens.activity;

import cn.hz.ycqy.wonderlens.bean.PageData;

final class PageDataCallback implements rx.functions.Action1 {
    private final PageActivity activity;

    private PageDataCallback(PageActivity activity) {
        this.activity = activity;
    }

    public static rx.functions.Action1 create(PageActivity activity) {
        return new PageDataCallback(activity);
    }

    public final void call(Object data) {
        activity.onPageDataLoaded((PageData) data);
    }
}
