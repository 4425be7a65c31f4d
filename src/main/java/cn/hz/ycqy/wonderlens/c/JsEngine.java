/*
 * Runs a JavaScript snippet in an off-screen WebView and hands its value to a StringCallback.
 * loadScript adds window aliases for the JsBridge methods, wraps the script in an escaped eval
 * whose value is passed to JSInterface.finish, and loads it all as a Base64 data URL page;
 * JsBridge then posts the result to the listener. callFunction builds a call expression from a
 * function name and arguments, and callScript appends that call to a script before loading it.
 * destroy tears the WebView down.
 */
package cn.hz.ycqy.wonderlens.c;

import android.content.Context;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.hz.ycqy.wonderlens.api.Api;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class JsEngine {

    private WebView webView;

    private JsBridge bridge;

    public JsEngine(Context context, Api api, String pageUrl) {
        webView = new WebView(context);
        webView.setWillNotDraw(true);//去掉跟View有关的特性
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        bridge = new JsBridge(context, api, pageUrl);
        // The name JSInterface is also used by the script prelude in loadScript and by destroy, so
        // all three must match.
        webView.addJavascriptInterface(bridge, "JSInterface");
    }

    /**
     * Strings become single-quoted literals, with backslashes escaped before quotes so a quote's
     * added backslash is not doubled: a'b becomes 'a\'b'. Integer and Double go in as bare
     * numbers. Anything else, including Long, Boolean and null, is Gson JSON inside a quoted
     * string, so a list [1,2] becomes '[1,2]' and null becomes 'null'.
     */
    private String formatArg(Object arg) {
        if (arg instanceof String) {
            return '\'' + escapeSingleQuote(escapeBackSlash((String) arg)) + '\'';

        } else if (arg instanceof Integer || arg instanceof Double) {
            return arg.toString();
        } else {
            return '\'' + escapeSingleQuote(escapeBackSlash(new Gson().toJson(arg))) + '\'';
        }
    }

    /**
     * Turns the script into a double-quoted JS string for eval, so the value of its last
     * expression becomes finish's argument. Backslashes are escaped first, or the backslashes
     * added by later steps would be doubled. Escaping </ stops a literal </script> from closing
     * the surrounding script tag. Example: a"b becomes eval("a\"b").
     */
    private String wrapScript(String function) {
        function = escapeBackSlash(function);
        function = escapeSingleQuote(function);
        function = escapeDoubleQuote(function);
        function = escapeScriptEnd(function);
        function = escapeLineBreak(function);
        function = escapeCarriageReturn(function);

        return "eval(\"" + function + "\")";
    }

    private String escapeCarriageReturn(String function) {
        return function.replace("\r", "\\r");
    }

    private String escapeScriptEnd(String function) {
        return function.replace("</", "<\\/");
    }


    private String escapeLineBreak(String function) {
        return function.replace("\n", "\\n");
    }

    private String escapeSingleQuote(String function) {
        return function.replace("'", "\\'");

    }

    private String escapeDoubleQuote(String function) {
        return function.replace("\"", "\\\"");
    }

    private String escapeBackSlash(String function) {
        return function.replace("\\", "\\\\");
    }

    /**
     * Joins formatted arguments with comma and space; func itself is inserted unescaped. For
     * example, f with "x" and 2 gives f('x', 2).
     */
    public String callFunction(String func, List<Object> args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(formatArg(arg));
        }
        return String.format("%s(%s)", func, sb);
    }

    /**
     * Varargs form of the List overload, with identical formatting.
     */
    public String callFunction(String func, Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(formatArg(arg));
        }
        return String.format("%s(%s)", func, sb);
    }

    /**
     * The interface is removed before the page is blanked, so no further script calls reach the
     * bridge; destroy comes last.
     */
    public void destroy() {
        if (webView != null) {
            System.out.println("JS Engine Destroy------------>");
            webView.removeJavascriptInterface("JSInterface");
            webView.loadUrl("about:blank");
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.destroy();
        }
    }


    public void loadScript(String script, StringCallback listener) {

        // Copies bridge methods onto window as bound functions, so scripts can call _getCookie()
        // and the others directly while this stays JSInterface.
        String appendCode = "window._getCookie=JSInterface._getCookie.bind(JSInterface);" +
                "window._setCookie=JSInterface._setCookie.bind(JSInterface);" +
                "window._getAppVersion=JSInterface._getAppVersion.bind(JSInterface);" +
                "window._httpRequest=JSInterface._httpRequest.bind(JSInterface);" +
                "window._log=JSInterface._log.bind(JSInterface);";

        // finish receives the eval's value, which is that of the last statement: eval of a(); b()
        // yields b's result.
        String wrappedScript = String.format("JSInterface.finish(%s)", wrapScript(script));
        String code = appendCode + wrappedScript;
        System.out.println("js code----------->" + code);

        // Set before loading, because finish can fire as soon as the page runs; a later loadScript
        // replaces this listener.
        bridge.setListener(listener);

        try {
            // A Base64 data URL keeps characters such as # or % in the script from being read as
            // URL syntax.
            webView.loadUrl("data:text/html;charset=utf-8;base64,"
                    + Base64.encodeToString(("<script>" + code + "</script>").getBytes("UTF-8"), Base64.DEFAULT));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


    public void callScript(String script, StringCallback listener, String function, List<Object> args) {
        // The appended call runs after the script's own definitions and, as the last statement,
        // supplies the value passed to finish.
        loadScript(script + "; " + callFunction(function, args), listener);
    }

    public void callScript(String script, StringCallback listener, String function, Object... args) {
        loadScript(script + "; " + callFunction(function, args), listener);
    }
}
