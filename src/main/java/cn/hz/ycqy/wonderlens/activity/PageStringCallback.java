/*
 * StringCallback adapter that passes each string result, as the request target, to sendRequest on
 * the PageActivity it was created with.
 */
package cn.hz.ycqy.wonderlens.activity;

import cn.hz.ycqy.wonderlens.c.StringCallback;

final class PageStringCallback implements StringCallback {
    private final PageActivity activity;

    private PageStringCallback(PageActivity activity) {
        this.activity = activity;
    }

    public static StringCallback create(PageActivity activity) {
        return new PageStringCallback(activity);
    }

    @Override
    public void onResult(String target) {
        activity.sendRequest(target);
    }
}
