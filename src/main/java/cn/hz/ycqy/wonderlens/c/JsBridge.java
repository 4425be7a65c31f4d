/*
 * Exposes native calls to scripts that run in a JsEngine WebView: a per-page cookie kept in
 * PrefsStore, the app's page version, HTTP requests through Api, analytics events via TCAgent, and
 * finish, which returns the script's result to a StringCallback. The page URL is Base64-encoded
 * into pageKey, and that key selects the stored cookie, so each page URL has its own cookie.
 * finish posts the result through a Handler made in the constructor, so the listener runs on the
 * thread that built the bridge. A listener must be set before finish is called, or the result is
 * dropped.
 */
package cn.hz.ycqy.wonderlens.c;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.util.PrefsStore;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;

public class JsBridge {

    /**
     * Persisted as JSON; savedAt is the creation time in epoch milliseconds and maxAgeMillis the
     * lifetime.
     */
    public static class CookieEntry {
        public String value;
        public long savedAt;
        public long maxAgeMillis;


        public CookieEntry(String value, long maxAgeSeconds) {
            this.value = value;
            this.savedAt = System.currentTimeMillis();
            // Seconds become milliseconds: 30 gives 30000, and -1 gives -1000, the value
            // _getCookie checks.
            this.maxAgeMillis = maxAgeSeconds * 1000;
        }
    }

    private Context context;
    private PrefsStore cookieStore;
    private Api api;
    private String pageKey;
    private StringCallback listener;

    /**
     * Bound to the looper of the thread that constructs the bridge; finish uses it to leave the
     * JavaScript thread.
     */
    private Handler handler;


    public JsBridge(Context context, Api api, String pageUrl) {
        this.context = context;
        cookieStore = PrefsStore.getInstance(context);
        this.api = api;
        setPageUrl(pageUrl);
        handler = new Handler();
    }

    public void setListener(StringCallback listener) {
        this.listener = listener;
    }

    public void setPageUrl(String pageUrl) {
        System.out.println("page url---------->" + pageUrl);
        // Flag 0 is Base64.DEFAULT, so the key can contain line breaks; only consistency matters,
        // as it serves solely as a preference key. The same URL always gives the same key.
        pageKey = new String(Base64.encode(pageUrl.getBytes(), 0));
    }

    @JavascriptInterface
    public int _getAppVersion() {
        return CustomApplication.getPageVersion();
    }

    @JavascriptInterface
    public String _getCookie() {
        String raw = cookieStore.getString(pageKey);
        System.out.println("_getCookie----------->" + raw);

        // Nothing stored for this page gives an empty string, not null.
        if (TextUtils.isEmpty(raw))
            return "";

        Gson gson = new Gson();
        CookieEntry entry = gson.fromJson(raw, CookieEntry.class);
        // 有效期为 -1 秒时表示永不过期
        if (entry.maxAgeMillis == -1000)
            return entry.value;
        // Expired once more than maxAgeMillis has passed since savedAt: saved at 1000 with 5000 ms
        // lifetime, it is still returned at 6000 but not at 6001.
        if ((System.currentTimeMillis() - entry.savedAt) > entry.maxAgeMillis)
            return "";

        System.out.println("_getCookie----------->" + entry.value);
        return entry.value;
    }

    @JavascriptInterface
    public String _httpRequest(String method, String url) {
        // The one-element array lets the subscriber action write the body back. body[0] is set
        // only if the Observable emits before subscribe returns, and request errors are ignored,
        // so the script can receive null.
        String[] body = new String[1];
        api
                .pull(url)
                .subscribe(PullBodyAction.of(body), PullErrorAction.instance());

        return body[0];
    }

    @JavascriptInterface
    public String _httpRequest(String method, String url, String params) {

        // GET is matched case-sensitively; every other method string, including lowercase get,
        // goes through api.push with a JSON body.
        if ("GET".equals(method))
            return _httpRequest(method, url);


        String[] body = new String[1];
        // A null params is sent as an empty body.
        if (params == null)
            params = "";

        api
                .push(url, RequestBody.create(RequestBodyBuilder.jsonType, params))
                .subscribe(PushBodyAction.of(body), PushErrorAction.instance());

        return body[0];
    }

    @JavascriptInterface
    public void _log(String key, String data) {
        // Sends an event id with a single label string.
        TCAgent.onEvent(context, key, data);
    }

    @JavascriptInterface
    public void _log(String key, String label, String data) {
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();

        // data must be a JSON object of string values; malformed JSON makes Gson throw inside this
        // bridge call.
        HashMap<String, String> hashMap = gson.fromJson(data, type);
        TCAgent.onEvent(context, key, label, hashMap);
    }

    @JavascriptInterface
    public void _setCookie(String value, long maxAgeSeconds) {
        CookieEntry entry = new CookieEntry(value, maxAgeSeconds);
        System.out.println("_setCookie----------->" + new Gson().toJson(entry));
        // Replaces any earlier cookie for this page key; the new savedAt restarts the expiry
        // window.
        cookieStore.putString(pageKey, new Gson().toJson(entry));
    }

    /**
     * Runs on the handler's thread via FinishRunnable; finish only posts when a listener is set.
     */
    final void dispatchResult(String result) {
        listener.onResult(result);
    }


    /**
     * Leaves body[0] null, so the script gets null for a failed request.
     */
    static void handlePushError(Throwable th) {
        // 忽略请求错误
    }

    /**
     * string() reads the whole response; on IOException body[0] stays null.
     */
    static void readPushBody(String[] body, ResponseBody x) {
        try {
            body[0] = x.string();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static void handlePullError(Throwable th) {
        // 忽略请求错误
    }

    /**
     * Same as readPushBody: the full body text goes into slot 0, and an IOException leaves it
     * null.
     */
    static void readPullBody(String[] body, ResponseBody x) {
        try {
            body[0] = x.string();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void finish(String result) {
        System.out.println("finish------------>" + result);

        // Without a listener the result is dropped and nothing is posted.
        if (listener != null) {
            handler.post(FinishRunnable.create(this, result));
        }
    }


}
