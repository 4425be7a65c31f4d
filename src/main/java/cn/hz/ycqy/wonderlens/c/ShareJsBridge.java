/*
 * Lets a web page open the native share dialog and learn how sharing ended. share stores the
 * page's success and cancel callback names and moves to the UI thread, where doShare shows a
 * ShareDialog. If the outcome arrives while the page is active, the named JavaScript function runs
 * at once; otherwise loginState records it and resume replays it. The owning screen must call
 * resume and pause from its lifecycle to keep active current.
 */
package cn.hz.ycqy.wonderlens.c;

import android.app.Activity;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.activity.ShareDialog;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 供网页调用的分享接口
 */

public class ShareJsBridge {

    private Activity activity;
    private WebView webView;
    private ShareDialog shareHelper;
    /**
     * Names of global JavaScript functions; runJsCallback appends () to call them.
     */
    String successJs;
    String cancelJs;

    /**
     * 0:no call
     * 1:success
     * -1:cancel
     */

    int loginState;
    /**
     * False until the first resume, so outcomes before then are stored in loginState.
     */
    boolean active;


    public ShareJsBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @JavascriptInterface
    public String getSession() {

        return CustomApplication.getSession();
    }

    @JavascriptInterface
    public void share(String content, String success, String cancel) {
        this.successJs = success;
        this.cancelJs = cancel;
        // JavascriptInterface calls arrive off the UI thread, and the dialog has to be shown from
        // the UI thread.
        activity.runOnUiThread(ShareRunnable.create(this, content, success, cancel));
    }

    /**
     * API 19 and newer use evaluateJavascript; older versions load a javascript: URL. A script
     * name onOk runs onOk();.
     */
    private void runJsCallback(String script) {
        if (Build.VERSION.SDK_INT >= 19) {
            webView.evaluateJavascript(String.format("%1$s();", script), null);
        } else {
            webView.loadUrl(String.format("javascript:%1$s();", script));
        }
    }

    final void doShare(final String title, final String success, final String cancel) {
        // Created on first use and reused for later shares.
        if (shareHelper == null) {
            shareHelper = new ShareDialog();
        }
        shareHelper.show(
                activity,
                new ShareDialog.ShareInfo() {
                    @Override
                    public String getContent() {
                        return title;
                    }

                    @Override
                    public int getType() {
                        return 2;
                    }

                    @Override
                    public String getEventId() {
                        return "monet";
                    }
                },
                new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        LogUtil.logError("onComplete");
                        if (active) {
                            runJsCallback(success);
                        } else {
                            loginState = 1;
                        }
                        // The activity is finished after every completed share, whether the
                        // callback ran or was stored.
                        activity.finish();
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        // Cancel and error both lead to the cancel script or to state -1.
                        if (active) {
                            runJsCallback(cancel);
                        } else {
                            loginState = -1;
                        }
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        if (active) {
                            runJsCallback(cancel);
                        } else {
                            loginState = -1;
                        }

                        LogUtil.logError("onError");
                    }
                }
        );
    }

    /**
     * Replays at most one stored outcome and then clears it, so each is delivered once; only the
     * latest survives, since loginState holds a single value.
     */
    public void resume() {
        active = true;

        if (loginState == 1) {
            runJsCallback(successJs);
        } else if (loginState == -1) {
            runJsCallback(cancelJs);
        }
        loginState = 0;
    }

    /**
     * Outcomes arriving after this are stored until resume.
     */
    public void pause() {
        active = false;
    }
}
