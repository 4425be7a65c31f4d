/*
 * Rx action that writes a GET response's body text into slot 0 of a shared array via
 * JsBridge.readPullBody, so _httpRequest can return it.
 */
package cn.hz.ycqy.wonderlens.c;

import okhttp3.ResponseBody;

final class PullBodyAction
        implements rx.functions.Action1 {
    private final String[] results;

    private PullBodyAction(String[] results) {
        this.results = results;
    }

    public static rx.functions.Action1 of(String[] results) {
        return new PullBodyAction(results);
    }

    @Override
    public void call(Object object) {
        JsBridge.readPullBody(this.results, (ResponseBody) object);
    }
}
