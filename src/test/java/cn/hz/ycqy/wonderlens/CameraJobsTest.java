package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Environment;

import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.activity.PageActivity;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.api.LensApi;
import cn.hz.ycqy.wonderlens.bean.LensResult;
import cn.hz.ycqy.wonderlens.fragment.CameraFragment;
import cn.hz.ycqy.wonderlens.util.FileUtil;
import cn.hz.ycqy.wonderlens.util.PrefsStore;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** J9 scan and J10 effect, J11 video share, from the camera screen as a user meets them. */
public class CameraJobsTest extends JobTest {
    static final String LIGHTHOUSE_PAGE = "灯塔每晚亮起，为江上的船指路。";

    @Before
    public void freshApp() {
        MapJobsTest.freshAppState();
    }

    /** Logs in as the seed's first user (lens 1 equipped, guides seen) and waits for the open camera. */
    static AppHost camera() throws Exception {
        logIn(PHONE, PASSWORD);
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("guide_scan", true);
        PrefsStore.getInstance(RuntimeEnvironment.getApplication()).putBoolean("guide_lens", true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // as on a device
        AppHost host = AppHost.launch();
        host.run(10000, () -> StartJobsTest.showsMain(host, CameraFragment.class) && host.previewCamera() != null);
        assertTrue(StartJobsTest.showsMain(host, CameraFragment.class));
        return host;
    }

    static BufferedImage target(String name) throws Exception {
        return ImageIO.read(new File("stubs/standin/targets/" + name));
    }

    /** The user taps the scan button and the camera delivers the next preview frame. */
    static void scan(AppHost host, BufferedImage picture) throws Exception {
        host.click("scanView").run(200);
        shadowOf(host.previewCamera()).invokePreviewCallback(AppHost.frame(host.previewCamera(), picture));
    }

    @Test
    public void scanOfAKnownPlaceOpensItsPage() throws Exception {
        AppHost host = camera();
        // the lighthouse effect is on the phone, but its lens is not the equipped one: the page opens at once
        File effect = new File(FileUtil.getGdxCacheDir(host.top()), "lighthouse-effect.zip");
        effect.getParentFile().mkdirs();
        effect.createNewFile();
        scan(host, target("lighthouse.png"));
        host.run(10000, () -> host.texts().contains(LIGHTHOUSE_PAGE));
        assertTrue(host.top() instanceof PageActivity);
        assertTrue(host.texts().toString(), host.texts().contains(LIGHTHOUSE_PAGE));
        // the stand-in gave the user the lighthouse lens: the app's lens list now holds it
        LensResult lenses = NetworkClient.getRetrofit(host.top()).create(LensApi.class)
                .lensList(new RequestBodyBuilder().put("from", 0).put("size", 10).toBody())
                .compose(LogoUploader.<LensResult>result()).toBlocking().single();
        assertTrue(lenses.lenses.stream().anyMatch(l -> l.id == 2));
    }

    @Test
    public void missingEffectIsDownloadedTrackedAndPlayed() throws Exception {
        AppHost host = camera();
        // the user gets the lighthouse lens by scanning it, back on the camera once the scan button has cooled down
        scan(host, target("lighthouse.png"));
        host.run(10000, () -> host.texts().contains(LIGHTHOUSE_PAGE));
        host.back().run(3000, () -> host.top() instanceof MainActivity).pass(10000);
        // the user has equipped the lighthouse lens, and its effect is no longer on the phone
        NetworkClient.getRetrofit(host.top()).create(LensApi.class)
                .lensEquip(new RequestBodyBuilder().put("lensId", 2).toBody()).toBlocking().single();
        File effect = new File(FileUtil.getGdxCacheDir(host.top()), "lighthouse-effect.zip");
        effect.delete();
        scan(host, target("lighthouse.png"));
        // tracking runs from the answer on, until the scene has played: the native tracker starts on the lighthouse's bound
        MainActivity main = (MainActivity) host.top();
        Camera camera = host.previewCamera();
        byte[] frame = AppHost.frame(camera, target("lighthouse.png"));
        CameraFragment fragment = (CameraFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CameraFragment).findFirst().get();
        host.run(8000, () -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return fragment.nativeTracking != null;
        });
        // the main looper waits meanwhile, so the scene can't end before the tracker's thread has seen a frame
        int position = (100 + 200 / 2) * 1024 + (180 + 200 / 2);
        for (long end = System.currentTimeMillis() + 3000;
                main.getPlaneTrackingPosition() != position && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(camera).invokePreviewCallback(frame);
        }
        assertEquals(position, main.getPlaneTrackingPosition());
        assertEquals(200 * 1024 + 200, main.getPlaneTrackingScale());
        // the downloaded scene plays, ends, and the lens page opens
        host.run(10000, () -> host.texts().contains(LIGHTHOUSE_PAGE));
        assertTrue(effect.length() > 0);
        assertTrue(host.top() instanceof PageActivity);
    }

    @Test
    public void recordedClipIsUploadedAndShared() throws Exception {
        AppHost host = camera();
        scan(host, target("westlake.png"));
        host.run(15000, () -> host.find("ivShareWeChat") != null);
        assertTrue(host.texts().toString(), host.find("ivShareWeChat") != null);
        // what the device's encoder would have written where the recorder named the clip
        File[] clips = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        assertEquals(1, clips.length);
        byte[] clip = "recorded westlake clip".getBytes("UTF-8");
        java.nio.file.Files.write(clips[0].toPath(), clip);
        host.click("ivShareWeChat").run(8000, () -> host.texts().contains("已上传"));
        assertTrue(host.texts().toString(), host.texts().contains("已上传"));
        // the share to WeChat carries the uploaded clip's address, where the stand-in keeps the clip
        String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
        String video = android.net.Uri.decode(shared.replaceAll("(?s).*videoURL=([^&,}\\s]*).*", "$1"));
        byte[] stored = NetworkClient.getRetrofit(host.top()).create(Api.class).pull(video).toBlocking().single().bytes();
        assertArrayEquals(clip, stored);
        // "关闭" gives the camera back and opens the scanned place's page
        host.clickText("关闭").run(8000, () -> host.texts().contains(OtherScreensJobsTest.BRIDGE_TEXT));
        assertTrue(host.texts().toString(), host.texts().contains(OtherScreensJobsTest.BRIDGE_TEXT));
        host.back().run(3000, () -> host.top() instanceof MainActivity);
        assertTrue(host.find("scanView").isClickable());
    }

    @Test
    public void scanOfAnUnknownPictureFindsNothing() throws Exception {
        AppHost host = camera();
        BufferedImage blank = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        scan(host, blank);
        host.run(8000, () -> ShadowToast.getLatestToast() != null);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("没有扫描到内容", toast());
        // the answer came while the scan button shrank away: it shows again, and a tap cools down
        host.run(1000);
        host.click("scanView").run(200);
        assertTrue(toast(), toast().startsWith("扫描冷却中"));
    }

    static String toast() {
        return ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvContent)).getText().toString();
    }
}
