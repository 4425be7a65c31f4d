package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import cn.hz.ycqy.wonderlens.activity.LensActivity;
import cn.hz.ycqy.wonderlens.activity.NodePageActivity;
import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.api.LensApi;
import cn.hz.ycqy.wonderlens.bean.LensResult;
import cn.hz.ycqy.wonderlens.bean.NodeBean;
import cn.hz.ycqy.wonderlens.c.JsBridge;
import cn.hz.ycqy.wonderlens.c.JsEngine;
import cn.hz.ycqy.wonderlens.fragment.CameraFragment;
import cn.hz.ycqy.wonderlens.util.FileUtil;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** J14 lens collection, J15 pages and their scripts, J17 node detail pages. */
public class PageJobsTest extends JobTest {
    static final String PAGES = standin.Backend.BASE + "pages/";

    /** Logged in on a phone whose shared storage is mounted, at the camera screen. */
    static AppHost camera() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logIn(PHONE, PASSWORD);
        AppHost host = AppHost.launch();
        return host.run(8000, () -> StartJobsTest.showsMain(host, CameraFragment.class));
    }

    /** The equipped lens's page (westlake), opened from the camera screen as the user does. */
    static AppHost lensPage() throws Exception {
        AppHost host = camera();
        host.run(5000, () -> host.find("ivCurrentLens") != null);
        return host.click("ivCurrentLens").run(5000, () -> host.top() instanceof PageActivity && host.texts().contains("去断桥看看"));
    }

    /** The shown view with this id closest around v (screens repeat ids, e.g. sbAction in headers and sections). */
    static View near(View v, String idName) {
        int id = v.getResources().getIdentifier(idName, "id", v.getContext().getPackageName());
        for (View at = v; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            View found = at.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        return null;
    }

    /**
     * The page's script engine (c/JsEngine) is a WebView, and Robolectric's WebView runs no JavaScript: the
     * test plays the runtime. It reads the script the app handed over and answers through the app's bridge.
     */
    static ShadowWebView scriptView(Activity page) throws Exception {
        Field engine = PageActivity.class.getDeclaredField("scriptRunner");
        engine.setAccessible(true);
        Field view = JsEngine.class.getDeclaredField("webView");
        view.setAccessible(true);
        return Shadows.shadowOf((WebView) view.get(engine.get(page)));
    }

    static String loadedScript(ShadowWebView web) {
        String url = web.getLastLoadedUrl();
        return new String(Base64.getMimeDecoder().decode(url.substring(url.indexOf(',') + 1)), StandardCharsets.UTF_8);
    }

    static LensResult equipped() {
        return NetworkClient.resetRetrofit(standin.Backend.BASE).create(LensApi.class).lensSelf()
                .compose(LogoUploader.<LensResult>result()).toBlocking().single();
    }

    @Test
    public void lensCollectionEquipsAndOpensTheLensPage() throws Exception {
        AppHost host = camera();
        host.click("ivLens").run(5000, () -> host.top() instanceof LensActivity && host.texts().contains("取消"));
        assertTrue(host.texts().contains("西湖之眼"));
        host.click("sbAction").run(5000, () -> host.texts().contains("使用"));
        assertNull(equipped().lens);
        host.click("sbAction").run(5000, () -> host.texts().contains("取消"));
        assertEquals(1, equipped().lens.id);
        // equipping fetches the lens resources into the effect cache
        File resource = new File(FileUtil.getGdxCacheDir(host.top()), "westlake-effect.zip");
        host.run(5000, () -> resource.length() > 0);
        assertTrue(resource.length() > 0);
        ((View) host.find("sbAction").getParent()).performClick();
        host.run(5000, () -> host.top() instanceof PageActivity && host.texts().contains("雪后初晴，桥的阳面冰雪消融，远看似断非断。"));
        assertTrue(host.texts().contains("欢迎来到西湖之眼"));
    }

    @Test
    public void pageRunsItsScriptsAndOpensTheNextPage() throws Exception {
        AppHost host = lensPage();
        Activity page = host.top();
        ShadowWebView web = scriptView(page);
        assertTrue(loadedScript(web).contains("onLoad()"));
        JsBridge bridge = (JsBridge) web.getJavascriptInterface("JSInterface");
        String data = standin.Backend.BASE + "data/westlake-visits";
        assertEquals("{}", bridge._httpRequest("GET", data));
        bridge._httpRequest("POST", data, "{\"count\":1}");
        assertEquals("{\"count\":1}", bridge._httpRequest("GET", data));
        bridge.finish("[{\"action\":\"toast\",\"content\":\"这是你第1次来到西湖\"}]");
        host.run(1000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("这是你第1次来到西湖", ShadowToast.getTextOfLatestToast());

        ((View) host.find("tvFooterContent").getParent()).performClick();
        assertTrue(loadedScript(web).contains("goBridge()"));
        bridge.finish("[{\"action\":\"openNewPage\",\"pageUrl\":\"" + PAGES + "node-bridge\"}]");
        host.run(5000, () -> host.top() != page && host.texts().contains("断桥位于白堤东端，是西湖上最出名的一座桥。"));
        assertTrue(host.texts().contains("断桥位于白堤东端，是西湖上最出名的一座桥。"));
    }

    @Test
    public void pagePasswordGoesThroughItsScriptToTheServer() throws Exception {
        AppHost host = camera();
        PageActivity.start(host.top(), PAGES + "lens-lighthouse", 0);
        host.run(5000, () -> host.find("edtPassword") != null);
        host.type("edtPassword", "光");
        near(host.find("edtPassword"), "sbAction").performClick();
        ShadowWebView web = scriptView(host.top());
        assertTrue(loadedScript(web).contains("checkCode(\\'{\\\"content\\\":\\\"光\\\"}\\')"));
        // what the page's checkCode script asks the server, and its answer for the section
        JsBridge bridge = (JsBridge) web.getJavascriptInterface("JSInterface");
        String check = standin.Backend.BASE + "check/lighthouse-code";
        assertTrue(bridge._httpRequest("POST", check, "{\"content\":\"灯\"}").contains("\"accept\":false"));
        assertTrue(bridge._httpRequest("POST", check, "{\"content\":\"光\"}").contains("\"accept\":true"));
        bridge.finish("[{\"action\":\"update\",\"_id\":\"p-code\",\"object\":{\"canInput\":false,\"content\":\"光\"}}]");
        host.run(2000, () -> host.find("edtPassword") == null);
        assertNull(host.find("edtPassword"));
        assertTrue(host.texts().contains("光"));
    }

    @Test
    public void nodeDetailPageChecksTheCodeWithTheServer() throws Exception {
        AppHost host = camera();
        NodeBean node = new NodeBean();
        node.name = "断桥";
        NodePageActivity.start(host.top(), 0, 101, standin.Backend.BASE + "nodes/101", node);
        host.run(5000, () -> host.texts().contains("桥上刻着一串数字，你能找到吗？") && host.texts().contains("写第一条评论"));
        host.type("edtPassword", "1000").click("sbAction").run(5000, () -> host.texts().contains("数字不对，再找找。"));
        assertTrue(host.texts().contains("数字不对，再找找。"));
        host.type("edtPassword", "1127").click("sbAction").run(2000);
        assertFalse(host.texts().contains("数字不对，再找找。"));
        assertTrue(host.texts().contains("输入数字"));
    }
}
