package cn.hz.ycqy.wonderlens;

import android.webkit.WebView;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host's JavaScript runtime standing in for the WebView's: on a device the WebView runs the scripts of the pages
 * it loads, Robolectric's runs none. This shadow runs the <script> bodies of a loaded base64 data:, http: or https: page
 * with Rhino on the view's own script thread, with `window` as the global object and each added JavaScript interface
 * under its name, and prints each page's title, which it hands to the chrome client on the main thread, and the calls
 * that the app makes into the page. A finger's tap on the page's file input asks the chrome client for a file, as a
 * device's WebView does.
 */
@Implements(WebView.class)
public class ScriptWebView extends ShadowWebView {
    private static final Pattern SCRIPT = Pattern.compile("<script[^>]*>(.*?)</script>", Pattern.DOTALL);
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);
    @org.robolectric.annotation.RealObject
    private WebView self;
    /** The page that was loaded last. */
    private volatile String html = "";
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    private ExecutorService scriptThread;

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        int comma = url.indexOf(',');
        boolean data = url.startsWith("data:text/html") && comma >= 0 && url.substring(0, comma).endsWith(";base64");
        if (!data && !url.startsWith("https:") && !url.startsWith("http:")) {
            return;
        }
        Map<String, Object> page = new LinkedHashMap<>(interfaces);
        if (scriptThread == null) {
            scriptThread = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "WebView script");
                t.setDaemon(true);
                return t;
            });
        }
        scriptThread.execute(() -> {
            html = data ? new String(Base64.getMimeDecoder().decode(url.substring(comma + 1)), StandardCharsets.UTF_8) : fetch(url);
            Matcher title = TITLE.matcher(html);
            if (title.find()) {
                String text = title.group(1).trim();
                System.out.println("host> the page's title: " + text);
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                    if (getWebChromeClient() != null) {
                        getWebChromeClient().onReceivedTitle(self, text);   // as the WebView tells its chrome client
                    }
                });
            }
            run(html, page);
        });
    }

    /** A finger taps the file input with this id of the loaded page: the WebView asks its chrome client for a file. */
    public void tapFileInput(String id) {
        if (!Pattern.compile("<input[^>]*type=\"file\"[^>]*id=\"" + Pattern.quote(id) + "\"").matcher(html).find()) {
            throw new IllegalArgumentException("no file input " + id + " in the page");
        }
        getWebChromeClient().onShowFileChooser(self, uris -> System.out.println("host> the page's file input " + id
                + " got " + java.util.Arrays.toString(uris)), null);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        System.out.println("host> the app runs in the page: " + script);
    }

    private static String fetch(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            System.err.println("WebView load error: " + e);   // as the WebView shows a page that can't be loaded
            return "";
        }
    }

    private static void run(String html, Map<String, Object> page) {
        Context cx = Context.enter();
        try {
            cx.setLanguageVersion(Context.VERSION_ES6);
            cx.getWrapFactory().setJavaPrimitiveWrap(false);
            ScriptableObject window = cx.initStandardObjects();
            window.put("window", window, window);
            for (Map.Entry<String, Object> e : page.entrySet()) {
                window.put(e.getKey(), window, Context.javaToJS(e.getValue(), window));
            }
            for (Matcher m = SCRIPT.matcher(html); m.find(); ) {
                cx.evaluateString(window, m.group(1), "page", 1, null);
            }
        } catch (RuntimeException e) {
            System.err.println("WebView script error: " + e);   // a page's uncaught error, as the console shows it
        } finally {
            Context.exit();
        }
    }
}
