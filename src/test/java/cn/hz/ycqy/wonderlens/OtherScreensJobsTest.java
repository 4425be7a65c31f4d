/*
 * Checks the remaining screens: recents and recommendations, the web view with its JavaScript
 * bridge and file chooser, the share sheet, scan history, games with collection, and the story
 * detail. Each test starts from camera(), which logs in, can send one scan of the West Lake
 * picture through ScanUploader, and launches the app until the main screen and the current user
 * are ready. Later steps rely on that scan: history, my games and the collection list 断桥 only
 * because the scan reached the server before launch. Robolectric shadows stand in for what a real
 * device would do, such as loading the web view, returning a chosen file or logging a share.
 */
package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.hz.ycqy.wonderlens.activity.HistoryActivity;
import cn.hz.ycqy.wonderlens.activity.GameCenterActivity;
import cn.hz.ycqy.wonderlens.activity.NodePageActivity;
import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.activity.RecentsActivity;
import cn.hz.ycqy.wonderlens.activity.RecentsCache;
import cn.hz.ycqy.wonderlens.activity.StoryDetailActivity;
import cn.hz.ycqy.wonderlens.activity.WebViewActivity;
import cn.hz.ycqy.wonderlens.bean.Recent;
import cn.hz.ycqy.wonderlens.bean.Version;
import cn.hz.ycqy.wonderlens.c.ShareJsBridge;
import cn.hz.ycqy.wonderlens.fragment.CameraFragment;
import cn.hz.ycqy.wonderlens.fragment.user.MyCollectionActivity;
import cn.hz.ycqy.wonderlens.fragment.user.MyGameActivity;
import cn.hz.ycqy.wonderlens.socket.ScanUploader;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J20 recents and recommendations, J29 share sheet, J30 web view, J31 scan history, J32 games and collection, J33 story. */
public class OtherScreensJobsTest extends JobTest {
    /**
     * The node page of 断桥 and a sentence of its text; a test knows that page opened once the text
     * shows.
     */
    static final String BRIDGE_PAGE = "https://api.example:16080/app/pages/node-bridge";
    static final String BRIDGE_TEXT = "断桥位于白堤东端，是西湖上最出名的一座桥。";

    /** Logged in (after a scan of the West Lake target when scan is set), on the camera screen. */
    static AppHost camera(boolean scan) throws Exception {
        logIn(PHONE, PASSWORD);
        if (scan) {
            // what the camera's scan sends, through the app's own ScanUploader, before the app shows
            Version.Address address = new Version.Address();
            // Pointing the app's scan address at the Backend socket lets ScanUploader send to the
            // local server.
            address.host = standin.Backend.SOCKET_HOST;
            address.port = standin.Backend.SCAN_PORT;
            CustomApplication.setScanAddress(address);
            // A GPS location near 断桥 on West Lake, sent along with the picture and the 0.9f value.
            Location at = new Location("gps");
            at.setLatitude(30.2587);
            at.setLongitude(120.1517);
            // run() is called right on the test thread, so the scan is on the server before the
            // app starts and loads its lists.
            new ScanUploader(BitmapFactory.decodeFile("stubs/standin/targets/westlake.png"), 0.9f, at).run();
        }
        AppHost host = AppHost.launch();
        // the main screen is up and has fetched the user's profile
        host.run(8000, () -> StartJobsTest.showsMain(host, CameraFragment.class) && CustomApplication.getCurrentUser() != null);
        return host;
    }

    private static void swipe(View card) {
        // One DOWN at x=10 in the middle of the card, MOVEs every 40 px timed t+x, and an UP at
        // the right edge 1000 ms later; a 200 px card gets moves at 40, 80, 120, 160 and 200.
        long t = SystemClock.uptimeMillis();
        float y = card.getHeight() / 2f;
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= card.getWidth(); x += 40) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, card.getWidth(), y, 0));
    }

    @Test
    public void recentsOpenAPageSwipeAwayAndShowRecommendations() throws Exception {
        AppHost host = camera(false);
        RecentsCache.addRecent(host.top(), new Recent("断桥", null, BRIDGE_PAGE, 101));   // as a scan adds it
        host.click("ivTag").run(5000, () -> host.top() instanceof RecentsActivity && host.texts().contains("断桥"));
        ProfileJobsTest.tap(host, "断桥");
        host.run(5000, () -> host.top() instanceof PageActivity && host.texts().contains(BRIDGE_TEXT));
        assertEquals(6, host.top().getIntent().getIntExtra("from", -1));

        // The wait lasts until deckView has been laid out with a width, since swipe needs the
        // card's size; the extra 500 ms lets the cards settle.
        host.back().run(3000, () -> host.top() instanceof RecentsActivity && host.find("deckView").getWidth() > 0);
        host.run(500);
        View card = host.findText("断桥");
        // Climbs from the text view to the first parent with a click listener, the card itself;
        // without one the loop would run off the view tree.
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        swipe(card);
        // After the swipe the cache is empty and the recents screen shows its recent_none view.
        host.run(3000, () -> host.find("recent_none") != null);
        assertNotNull(host.find("recent_none"));
        assertTrue(RecentsCache.getRecents(host.top()).isEmpty());

        // The recommendation list comes from the server, so 断桥 is listed there again after being
        // swiped away from recents.
        host.click("recommendTab").run(5000, () -> host.texts().contains("北山街") && host.texts().contains("灯塔"));
        assertTrue(host.texts().contains("断桥"));
        // the list's header row is no ranked node: a tap on it opens nothing
        ListView hot = (ListView) host.find("hotScanListView");
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        host.run(500);
        assertTrue(host.top() instanceof RecentsActivity);
    }

    @Test
    public void webViewLoadsThePageAndAnswersItsBridgeAndFileInput() throws Exception {
        AppHost host = camera(false);
        String url = "https://api.example:16080/files/targets/westlake.png";
        WebViewActivity.openUrl(host.top(), url);
        host.run(3000, () -> host.top() instanceof WebViewActivity);
        WebView web = (WebView) host.find("webView");
        // The shadow records what the activity asked the WebView to load; the URL opened must be
        // loaded unchanged.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        ShareJsBridge bridge = (ShareJsBridge) shadowOf(web).getJavascriptInterface("JSBridge");
        // The page reaches the app's session through the bridge registered under JSBridge.
        assertEquals(CustomApplication.getSession(), bridge.getSession());

        // The chrome client is called directly, as the WebView would call it, and the page title
        // has to show up in the toolbar.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "西湖活动");
        assertEquals("西湖活动", ((Toolbar) host.find("toolbar")).getTitle());

        // a file input of the page: the chooser offers the front camera too; the picked picture goes to the page
        Uri[][] given = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> given[0] = uris, null);
        // The chooser is the last activity started for a result; its first initial intent is the
        // camera capture that is offered along with the file pick.
        Intent chooser = shadowOf(host.top()).peekNextStartedActivityForResult().intent;
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals(1, camera.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Sends the chooser's result back to the activity, which passes the picked URI on to the
        // page's callback.
        shadowOf(host.top()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, given[0][0]);
        // a chooser closed without a pick hands the page no file
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> given[0] = uris, null);
        chooser = shadowOf(host.top()).peekNextStartedActivityForResult().intent;
        shadowOf(host.top()).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancelled chooser gives the callback null, replacing the earlier pick.
        assertNull(given[0]);

        host.nav();
        host.run(3000, () -> !(host.top() instanceof WebViewActivity));
        assertFalse(host.top() instanceof WebViewActivity);
    }

    @Test
    public void pageShareSheetSharesTheDownloadedPicture() throws Exception {
        AppHost host = camera(false);
        WebViewActivity.openUrl(host.top(), "https://api.example:16080/files/targets/westlake.png");
        host.run(3000, () -> host.top() instanceof WebViewActivity);
        WebView web = (WebView) host.find("webView");
        ShareJsBridge bridge = (ShareJsBridge) shadowOf(web).getJavascriptInterface("JSBridge");
        // the page's script asks to share a picture of the server
        bridge.share("https://api.example:16080/files/targets/lighthouse.png", "onShared", "onCancelled");
        host.run(2000, () -> host.find("share_wechat") != null);
        assertNotNull(host.find("share_more"));
        // Clearing the log first makes the first OnekeyShare entry belong to this share.
        ShadowLog.clear();
        host.click("share_wechat").run(8000, () -> !ShadowLog.getLogsForTag("OnekeyShare").isEmpty());
        String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
        assertTrue(shared, shared.contains("platform=Wechat"));
        // Takes the imagePath value out of the logged text, up to the next comma or closing brace;
        // a file longer than zero bytes shows the picture was downloaded.
        String path = shared.replaceAll(".*imagePath=([^,}]*).*", "$1");
        assertTrue(shared, new File(path).length() > 0);
        // the platform's answer (here its error) reaches the page's cancel script
        host.run(2000, () -> shadowOf(web).getLastEvaluatedJavascript() != null);
        assertEquals("onCancelled();", shadowOf(web).getLastEvaluatedJavascript());
        // The share sheet closes once the platform has answered.
        host.run(1000, () -> host.find("share_wechat") == null);
        assertEquals(null, host.find("share_wechat"));
    }

    @Test
    public void historyListsTheScannedNodeAndOpensItsPage() throws Exception {
        // With the scan, 断桥 has an entry in the history list.
        AppHost host = camera(true);
        HistoryActivity.start(host.top());
        host.run(5000, () -> host.top() instanceof HistoryActivity && host.texts().contains("断桥"));
        ProfileJobsTest.tap(host, "断桥");
        host.run(5000, () -> host.top() instanceof PageActivity && host.texts().contains(BRIDGE_TEXT));
        assertTrue(host.texts().contains(BRIDGE_TEXT));
        // Back from the page returns to history, and nav then leads from history to the main
        // camera screen.
        host.back().run(3000, () -> host.top() instanceof HistoryActivity);
        host.nav();
        host.run(3000, () -> StartJobsTest.showsMain(host, CameraFragment.class));
        assertTrue(StartJobsTest.showsMain(host, CameraFragment.class));
    }

    @Test
    public void gameCenterMyGamesAndCollection() throws Exception {
        AppHost host = camera(true);
        MyGameActivity.start(host.top());
        host.run(5000, () -> host.top() instanceof MyGameActivity && host.texts().contains("断桥残雪"));
        // tv2 switches the list to finished games, where 断桥残雪 is not yet listed.
        host.click("tv2").run(3000);
        assertFalse("no finished games", host.texts().contains("断桥残雪"));
        host.back().run(3000, () -> !(host.top() instanceof MyGameActivity));

        GameCenterActivity.start(host.top(), 1);
        host.run(5000, () -> host.top() instanceof GameCenterActivity && host.texts().contains("北山街"));
        assertTrue(host.texts().contains("断桥"));
        ProfileJobsTest.tap(host, "断桥");
        host.run(5000, () -> host.top() instanceof NodePageActivity && host.texts().contains("桥上刻着一串数字，你能找到吗？"));
        assertTrue(host.texts().contains("桥上刻着一串数字，你能找到吗？"));
        // Entering 1127 answers the node's one check, which finishes the 断桥 game.
        host.type("edtPassword", "1127").click("sbAction").run(2000);
        host.back().run(3000, () -> host.top() instanceof GameCenterActivity);

        // its node's one check solved, 断桥 is finished
        MyGameActivity.start(host.top());
        // The adapter being set means the list has loaded; the extra second lets its rows show
        // before checking what is absent.
        host.run(5000, () -> host.top() instanceof MyGameActivity && ((RecyclerView) host.find("list")).getAdapter() != null).run(1000);
        assertFalse(host.texts().contains("断桥残雪"));
        host.click("tv2").run(5000, () -> host.texts().contains("断桥残雪"));
        assertTrue(host.texts().contains("断桥残雪"));

        MyCollectionActivity.start(host.top());
        host.run(5000, () -> host.top() instanceof MyCollectionActivity && host.texts().contains("断桥"));
        assertTrue(host.texts().contains("断桥"));
    }

    @Test
    public void storyDetailShowsTheStoryAndCloses() throws Exception {
        AppHost host = camera(false);
        // launch needs a BaseFragmentActivity, so the top activity is cast; s1 is the story id
        // sent to the server.
        StoryDetailActivity.launch((cn.hz.ycqy.wonderlens.activity.BaseFragmentActivity) host.top(), "s1");
        host.run(3000, () -> host.top() instanceof StoryDetailActivity);
        assertTrue(host.texts().toString(), host.texts().contains("45657 joined"));
        assertTrue(host.texts().contains("hangzhou"));
        // both pictures come from the story's picture host
        host.run(5000, () -> ((ImageView) host.find("avatar")).getDrawable() != null && ((ImageView) host.find("mode_image")).getDrawable() != null);
        assertNotNull(((ImageView) host.find("avatar")).getDrawable());
        assertNotNull(((ImageView) host.find("mode_image")).getDrawable());
        // Closing the story returns to the main screen with the camera fragment.
        host.click("close").run(3000, () -> !(host.top() instanceof StoryDetailActivity));
        assertTrue(StartJobsTest.showsMain(host, CameraFragment.class));
    }
}
