package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;

import cn.hz.ycqy.wonderlens.activity.LensActivity;
import cn.hz.ycqy.wonderlens.activity.NodePageActivity;
import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.api.LensApi;
import cn.hz.ycqy.wonderlens.bean.LensResult;
import cn.hz.ycqy.wonderlens.bean.NodeBean;
import cn.hz.ycqy.wonderlens.fragment.CameraFragment;
import cn.hz.ycqy.wonderlens.util.FileUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
        host.run(5000, () -> host.top() instanceof PageActivity && host.texts().contains("雪后初晴，桥的阳面冰雪消融，远看似断非断。")
                && host.texts().contains("欢迎来到西湖之眼"));
        assertTrue(host.texts().contains("欢迎来到西湖之眼"));
    }

    @Test
    public void pageRunsItsScriptsAndOpensTheNextPage() throws Exception {
        AppHost host = lensPage();
        // the page's onLoad script counts the visit on the server and answers with a toast
        host.run(5000, () -> ShadowToast.getTextOfLatestToast() != null);
        String visits = NetworkClient.resetRetrofit(standin.Backend.BASE).create(Api.class)
                .pull(standin.Backend.BASE + "data/westlake-visits").toBlocking().single().string();
        assertTrue(visits.matches("\\{\"count\":\\d+}"));
        assertEquals("这是你第" + visits.replaceAll("\\D", "") + "次来到西湖", ShadowToast.getTextOfLatestToast());

        Activity page = host.top();
        ((View) host.find("tvFooterContent").getParent()).performClick();   // its goBridge script opens the next page
        host.run(5000, () -> host.top() != page && host.texts().contains("断桥位于白堤东端，是西湖上最出名的一座桥。"));
        assertTrue(host.texts().contains("断桥位于白堤东端，是西湖上最出名的一座桥。"));
    }

    @Test
    public void pagePasswordGoesThroughItsScriptToTheServer() throws Exception {
        AppHost host = camera();
        PageActivity.start(host.top(), PAGES + "lens-lighthouse", 0);
        host.run(5000, () -> host.find("edtPassword") != null);
        // its checkCode script asks the server, toasts its answer and updates the section with an accepted code
        host.type("edtPassword", "灯");
        near(host.find("edtPassword"), "sbAction").performClick();
        host.run(5000, () -> "灯塔没有回应。".equals(ShadowToast.getTextOfLatestToast()) && host.find("edtPassword") != null);
        assertEquals("灯塔没有回应。", ShadowToast.getTextOfLatestToast());
        host.type("edtPassword", "光");
        near(host.find("edtPassword"), "sbAction").performClick();
        host.run(5000, () -> "灯塔为你闪了三下。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("灯塔为你闪了三下。", ShadowToast.getTextOfLatestToast());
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
        // a nested page loads over it; back on the node page, which reloads, the code stays solved
        host.clickText("桥的故事").run(5000, () -> host.texts().contains("白娘子与许仙在断桥相遇，借伞结缘。"));
        assertTrue(host.texts().contains("断桥的故事"));
        host.back().run(5000, () -> host.find("edtPassword") == null && host.texts().contains("1127"));
        assertNull(host.find("edtPassword"));
        assertEquals("the parent's title", "断桥", OrderJobsTest.text(host, "title"));
    }

    /** J17: a node page's parts follow it as the user leaves and comes back: its audio, its folds. */
    @Test
    public void nodeDetailPartsPauseWithThePageAndGoOnAfter() throws Exception {
        String story = standin.Backend.API + "/files/audio/story.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(story), new ShadowMediaPlayer.MediaInfo(60000, 500));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AppHost host = camera();
        NodeBean node = new NodeBean();
        node.name = "断桥";
        NodePageActivity.start(host.top(), 0, 101, standin.Backend.BASE + "nodes/101-story", node);
        host.run(5000, () -> host.find("audio") != null);
        // the user taps the audio and leaves while it prepares: it starts only once they are back
        host.find("audio").performClick();
        host.leave().run(1000);
        assertFalse(players.get(0).isPlaying());
        host.comeBack().run(1000, () -> players.get(0).isPlaying());
        assertTrue(players.get(0).isPlaying());
        // opening one fold closes the other
        String first = "清明时节，两人同船游湖，许仙把伞借给了白娘子。";
        host.clickText("游湖借伞").run(300);
        assertTrue(host.texts().contains(first));
        host.clickText("断桥重逢").run(300);
        assertTrue(host.texts().contains("多年以后，两人又在断桥相会。"));
        assertFalse(host.texts().contains(first));
    }

    /** J15, J29: a page with share info shares its card, picture and all, from its share menu. */
    @Test
    public void shareMenuSharesThePagesCardWithItsPicture() throws Exception {
        AppHost host = camera();
        PageActivity.start(host.top(), PAGES + "westlake-boat", 4);
        host.run(5000, () -> host.find("menuShare") != null);
        host.click("menuShare").run(8000, () -> host.find("share_wechat") != null);
        assertTrue(host.texts().contains("西湖  游船"));
        ShadowLog.clear();
        host.click("share_wechat").run(8000, () -> !ShadowLog.getLogsForTag("OnekeyShare").isEmpty());
        String path = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg.replaceAll(".*imagePath=([^,}]*).*", "$1");
        Bitmap card = BitmapFactory.decodeFile(path);
        assertNotEquals("the picture, not white", Color.WHITE, card.getPixel(card.getWidth() / 2, 50));
    }
}
