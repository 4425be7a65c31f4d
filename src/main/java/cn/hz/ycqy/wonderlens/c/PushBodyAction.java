/*
 * Rx action that writes a push response's body text into slot 0 of a shared array via
 * JsBridge.readPushBody, so _httpRequest can return it.
 */
package cn.hz.ycqy.wonderlens.c;

import okhttp3.ResponseBody;

final class PushBodyAction
        implements rx.functions.Action1 {
    private final String[] results;

    private PushBodyAction(String[] results) {
        this.results = results;
    }

    public static rx.functions.Action1 of(String[] results) {
        return new PushBodyAction(results);
    }

    @Override
    public void call(Object object) {
        JsBridge.readPushBody(this.results, (ResponseBody) object);
    }
}
