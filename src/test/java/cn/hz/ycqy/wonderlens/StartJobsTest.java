/*
 * Launches the app through AppHost and checks where each start-up path ends: first launch, a
 * stored token, the optional update dialog, the forced update dialog, and a session made stale by
 * a second login. The end point is judged by showsMain, by the texts on screen, or by values that
 * CustomApplication holds. Most tests run the host until a condition holds within a limit, then
 * assert that condition again, so a run that hit its limit fails. logIn, installedVersion, PHONE
 * and PASSWORD come from JobTest.
 */
package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import cn.hz.ycqy.wonderlens.activity.MainActivity;
import cn.hz.ycqy.wonderlens.fragment.CameraFragment;
import cn.hz.ycqy.wonderlens.fragment.FirstLaunchFragment;
import cn.hz.ycqy.wonderlens.util.FileUtil;

import org.junit.Test;

import java.io.File;

/** J1 start, J2 update and J34 re-login, from the launcher as a user meets them. */
public class StartJobsTest extends JobTest {

    /** The main screen shows this fragment, and the login chooser only when it is the one asked for. */
    static boolean showsMain(AppHost host, Class<?> fragment) {
        // Only MainActivity hosts these fragments, so any other top activity means the fragment is
        // not shown yet.
        if (!(host.top() instanceof MainActivity)) {
            return false;
        }
        // shown is OR-ed over every fragment, so the result does not depend on the order in which
        // the manager lists them.
        boolean shown = false;
        for (Fragment f : ((AppCompatActivity) host.top()).getSupportFragmentManager().getFragments()) {
            // A visible FirstLaunchFragment, when another fragment was asked for, makes the answer
            // false at once. This holds even if the fragment that was asked for is also visible.
            if (f != null && f.isVisible() && f instanceof FirstLaunchFragment && fragment != FirstLaunchFragment.class) {
                return false;
            }
            // Null entries are skipped here and in the check above.
            shown |= f != null && f.isVisible() && fragment.isInstance(f);
        }
        return shown;
    }

    @Test
    public void freshInstallGoesFromSplashToLogin() throws Exception {
        AppHost host = AppHost.launch();
        assertTrue(host.texts().contains("WonderLens"));
        host.run(8000, () -> showsMain(host, FirstLaunchFragment.class));
        assertTrue(showsMain(host, FirstLaunchFragment.class));
        assertTrue(host.texts().contains("微信登录"));
        // the version check stored what the stand-in answered
        assertEquals("127.0.0.1", CustomApplication.getScanAddress().getHostString());
    }

    @Test
    public void storedTokenLogsInToTheCamera() throws Exception {
        String token = logIn(PHONE, PASSWORD).token;
        // With the session cleared, only the stored token is left. Reaching the camera and ending
        // with a non-empty session therefore shows that the launch logged in with that token.
        CustomApplication.setSession("");
        AppHost host = AppHost.launch();
        host.run(8000, () -> showsMain(host, CameraFragment.class));
        assertTrue(showsMain(host, CameraFragment.class));
        assertFalse(CustomApplication.getSession().isEmpty());
        assertEquals(token, CustomApplication.getToken());
    }

    @Test
    public void updateCancelGoesOnToLogin() throws Exception {
        // Version 1 leads to the update dialog that has a cancel button, btn_1. The forced test
        // uses version 0 and gets a dialog without btn_1.
        installedVersion(1);
        AppHost host = AppHost.launch();
        host.run(5000, () -> host.texts().contains("更新"));
        assertTrue("Back leaves the dialog up", host.back().run(500).texts().contains("更新"));
        // btn_1 cancels the update, and the launch must then still go on to the login chooser.
        host.click("btn_1").run(6000, () -> showsMain(host, FirstLaunchFragment.class));
        assertTrue(showsMain(host, FirstLaunchFragment.class));
    }

    @Test
    public void updateDownloadsTheApkWithProgress() throws Exception {
        installedVersion(1);
        AppHost host = AppHost.launch();
        // find gives null until the dialog is up, so the click waits for btn_2 to exist.
        host.run(5000, () -> host.find("btn_2") != null).click("btn_2");
        // The file is looked up with the top activity as context. The wait needs both a non-empty
        // file and the 100% text.
        File apk = FileUtil.getWonderApkFile(host.top());
        host.run(10000, () -> apk.length() > 0 && host.texts().contains("100%"));
        assertTrue(apk.length() > 0);
        // The texts are passed as the failure message, so a failure shows what the screen said
        // instead of 100%.
        assertTrue(host.texts().toString(), host.texts().contains("100%"));
    }

    @Test
    public void forcedUpdateOffersOnlyUpdateNow() throws Exception {
        installedVersion(0);
        AppHost host = AppHost.launch();
        host.run(5000, () -> host.texts().contains("立刻更新"));
        // The absence of the cancel text and of btn_1 is what marks this update as forced.
        assertFalse(host.texts().contains("取消"));
        assertNull(host.find("btn_1"));
    }

    @Test
    public void staleSessionAsksToLogInAgain() throws Exception {
        logIn(PHONE, PASSWORD);
        AppHost host = AppHost.launch();
        host.run(8000, () -> showsMain(host, CameraFragment.class));
        logIn(PHONE, PASSWORD);                 // another login makes the app's session stale
        // The app's own session is overwritten with a fixed value, so the check on resume is sure
        // to reject it whatever session the second login produced.
        CustomApplication.setSession("stale");
        // The resume is what makes the app check its session and show the re-login prompt.
        host.pauseAndResume().run(5000, () -> host.texts().contains("重新登录"));
        assertTrue(host.texts().contains("重新登录"));
        // shadowButton confirms the prompt, which must lead back to the login chooser. A top
        // activity must still exist afterwards.
        host.click("shadowButton").run(5000, () -> showsMain(host, FirstLaunchFragment.class));
        assertTrue(showsMain(host, FirstLaunchFragment.class));
        assertNotNull(host.top());
    }
}
