/*
 * Tests the settings screen over the logged-in camera. noGuideUp runs before each test: it mounts
 * shared storage, clears guide and location state and writes the two guide_* keys to PrefsStore.
 * openSettings logs in, launches, waits for the camera, opens the user home and waits for the
 * logout row. The tests cover a push setting saved on the server, cache sizes and their clearing,
 * the about page and logout.
 */
package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.support.v7.widget.SwitchCompat;

import cn.hz.ycqy.wonderlens.activity.SecondaryActivity;
import cn.hz.ycqy.wonderlens.api.SystemApi;
import cn.hz.ycqy.wonderlens.bean.PushSettingBean;
import cn.hz.ycqy.wonderlens.bean.SettingResult;
import cn.hz.ycqy.wonderlens.fragment.CameraFragment;
import cn.hz.ycqy.wonderlens.fragment.FirstLaunchFragment;
import cn.hz.ycqy.wonderlens.location.LocationHelper;
import cn.hz.ycqy.wonderlens.util.FileUtil;
import cn.hz.ycqy.wonderlens.util.GuideHelper;
import cn.hz.ycqy.wonderlens.util.PrefsStore;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** J22 settings: push settings, cache clear, about, logout; opened from the logged-in camera screen. */
public class SettingsJobsTest extends JobTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void noGuideUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the phone's storage
        GuideHelper.scanGuideShowing = false;   // app-wide state an earlier test's Application left
        LocationHelper.getInstance(app).destroy();
        PrefsStore.getInstance(app).putBoolean("guide_scan", true);
        PrefsStore.getInstance(app).putBoolean("guide_lens", true);
    }

    /** Logged in, the camera shows, and the settings screen is opened over it. */
    private AppHost openSettings() throws Exception {
        logIn(PHONE, PASSWORD);
        AppHost host = AppHost.launch();
        host.run(10000, () -> StartJobsTest.showsMain(host, CameraFragment.class));
        // Opens the user home directly from the top activity instead of through a menu tap.
        SecondaryActivity.openUserHome(host.top());
        host.run(3000, () -> host.find("setting_logout") != null);
        assertTrue(host.texts().toString(), host.texts().contains("推送设置"));
        return host;
    }

    /**
     * Returns the state of the setting with type 1, read from the server. It gives -1 when no such
     * setting exists, a value that the test's wait for 0 never accepts.
     */
    private static int likeState(SystemApi api) {
        SettingResult result = api.getPushSetting().compose(LogoUploader.<SettingResult>result()).toBlocking().single();
        for (PushSettingBean s : result.settings) {
            if (s.type == 1) {
                return s.state;
            }
        }
        return -1;
    }

    @Test
    public void turningOffLikeNotificationsIsSaved() throws Exception {
        AppHost host = openSettings();
        SystemApi api = NetworkClient.getRetrofit(app).create(SystemApi.class);
        // The finally block turns type 1 back on at the server even when an assert fails, so later
        // tests find it on again.
        try {
            host.click("tvPushSetting").run(3000, () -> host.find("switchLike") != null
                    && ((SwitchCompat) host.find("switchLike")).isChecked());
            SwitchCompat like = (SwitchCompat) host.find("switchLike");
            assertTrue("the server's state shows", like.isChecked());
            like.performClick();
            host.run(3000, () -> likeState(api) == 0);
            assertFalse(like.isChecked());
            assertEquals(0, likeState(api));
        } finally {
            JSONObject on = new JSONObject().put("type", 1).put("state", 1);
            api.updatePushSetting(new RequestBodyBuilder().put("setting", on).toBody()).toBlocking().single();
        }
    }

    @Test
    public void clearAllEmptiesEffectAndImageCaches() throws Exception {
        File effect = new File(FileUtil.getGdxCacheDir(app), "westlake-effect/scene.bin");
        File image = new File(FileUtil.getGlideCacheDir(app), "thumb.0");
        effect.getParentFile().mkdirs();
        // 300 × 1024 bytes shows as 300.0KB, and the 200 × 1024 image as 200.0KB, so clearing both
        // should report 500.0KB.
        Files.write(effect.toPath(), new byte[300 * 1024]);
        Files.write(image.toPath(), new byte[200 * 1024]);
        AppHost host = openSettings();
        // The sizes load after the tap, so the test waits for the image cache's size before it
        // asserts both sizes.
        host.click("clear_data").run(3000, () -> host.texts().contains("200.0KB"));
        assertTrue(host.texts().toString(), host.texts().contains("300.0KB") && host.texts().contains("200.0KB"));
        host.click("clear_all").run(2000, () -> host.texts().contains("0KB"));
        assertFalse(effect.exists());
        assertFalse(image.exists());
        assertEquals("清理成功,共清理500.0KB缓存", ShadowToast.getTextOfLatestToast());
        assertTrue(host.texts().toString(), host.texts().contains("0KB"));
    }

    @Test
    public void aboutShowsVersionAndLogoutReturnsToTheChooser() throws Exception {
        AppHost host = openSettings();
        host.click("setting_about").run(2000, () -> host.find("versionTv") != null);
        // The expected version is read from the package manager, so the test does not depend on a
        // fixed version string.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertTrue(host.texts().toString(), host.texts().contains("当前版本:" + version));
        host.back().run(2000, () -> host.find("setting_logout") != null);
        host.click("setting_logout").run(5000, () -> StartJobsTest.showsMain(host, FirstLaunchFragment.class));
        assertTrue(StartJobsTest.showsMain(host, FirstLaunchFragment.class));
        assertTrue(host.texts().contains("微信登录"));
        // Logout leaves both session and token empty, not null, because isEmpty is called on them
        // directly.
        assertTrue(CustomApplication.getSession().isEmpty());
        assertTrue(CustomApplication.getToken().isEmpty());
    }
}
