/*
 * Drives the profile settings screens end to end on a real app run. Each test first creates or
 * logs in an account, then profileSettings goes from the launcher to the camera, from its menu
 * button to the profile and on to the settings fragment. The test then taps through a sub-screen
 * and checks both the shown text and what the server stores, read through the app's own UserApi in
 * profile. The shared helpers until, shown, shows, tap and typeIn come from AccountJobsTest.
 * closeApp stops the notify socket after every test.
 */
package cn.hz.ycqy.wonderlens;

import static cn.hz.ycqy.wonderlens.AccountJobsTest.shown;
import static cn.hz.ycqy.wonderlens.AccountJobsTest.shows;
import static cn.hz.ycqy.wonderlens.AccountJobsTest.tap;
import static cn.hz.ycqy.wonderlens.AccountJobsTest.typeIn;
import static cn.hz.ycqy.wonderlens.AccountJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.api.AccountApi;
import cn.hz.ycqy.wonderlens.api.UserApi;
import cn.hz.ycqy.wonderlens.bean.DeviceInfo;
import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.fragment.CameraFragment;
import cn.hz.ycqy.wonderlens.fragment.account.PhoneInputFragment;
import cn.hz.ycqy.wonderlens.fragment.account.VerifyCodeFragment;
import cn.hz.ycqy.wonderlens.fragment.user.EditNameFragment;
import cn.hz.ycqy.wonderlens.fragment.user.ProfileSettingFragment;
import cn.hz.ycqy.wonderlens.fragment.user.SetNewPasswordFragment;
import cn.hz.ycqy.wonderlens.fragment.user.VerifyOldPasswordFragment;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.widget.EditView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J21 profile settings: nickname, gender, password change with the old password, bind a phone. */
public class ProfileSettingsJobsTest extends JobTest {

    /** From the launcher to the camera, its menu button to the profile, and "profile_setting" to the settings. */
    private static AppHost profileSettings() throws Exception {
        // The launch must come after the test's login, so the app starts on the logged-in main
        // screen.
        AppHost host = AppHost.launch();
        until(host, 8000, () -> StartJobsTest.showsMain(host, CameraFragment.class));
        host.nav();
        // the profile screen's fresh profile becomes the app's user: a user reads it before going on
        okhttp3.OkHttpClient client = (okhttp3.OkHttpClient) NetworkClient.getRetrofit(host.top()).callFactory();
        // A dispatcher with no running calls means no request of the app's OkHttp client is still
        // in flight, so the profile fetch has answered before the settings row is tapped.
        until(host, 5000, () -> shown(host, "profile_setting") != null && client.dispatcher().runningCallsCount() == 0);
        shown(host, "profile_setting").performClick();
        // Waiting for a non-empty name is also how a missing name_tv is caught, because text gives
        // "" for a view that isn't shown.
        until(host, 5000, () -> shows(host, ProfileSettingFragment.class) && !text(host, "name_tv").isEmpty());
        return host;
    }

    /**
     * Gives "" instead of failing when no such view is shown, so polling conditions can compare
     * without a null check; the id must name a TextView.
     */
    private static String text(AppHost host, String id) {
        View v = shown(host, id);
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /**
     * The name, old-password and new-password fragments all take their input through an EditView
     * with the id "input", so this one helper serves each of them.
     */
    private static void typeInEdit(AppHost host, String text) {
        ((EditView) shown(host, "input")).getEditText().setText(text);
    }

    /** What the stand-in holds for the logged-in user, through the app's own UserApi. */
    private static User profile(AppHost host) {
        // A blocking request on each call, so inside an until condition the server is asked again
        // on every poll.
        return NetworkClient.getRetrofit(host.top()).create(UserApi.class).profile()
                .compose(LogoUploader.<User>result()).toBlocking().single();
    }

    /** The app goes away after each test: the logged-in main screen's notify socket must not outlive it. */
    @After
    public void closeApp() {
        // Static state, so without this the socket of one test's app would still run during the
        // next test.
        cn.hz.ycqy.wonderlens.socket.SocketClient.stopWork();
    }

    @Test
    public void nicknameAndGenderAreSaved() throws Exception {
        AccountJobsTest.newAccount("13960030011", "pass1234", "旧名字");
        logIn("13960030011", "pass1234");
        AppHost host = profileSettings();
        assertEquals("旧名字", text(host, "name_tv"));
        shown(host, "sex_tv").performClick();
        // The gender picker is a dialog, so its men button is found on the latest dialog and not
        // on the host's screens.
        until(host, 2000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.men).performClick();
        // Polls the server until it holds "m"; the click alone does not prove the save.
        until(host, 3000, () -> "m".equals(profile(host).gender));
        shown(host, "name").performClick();
        until(host, 3000, () -> shows(host, EditNameFragment.class));
        typeInEdit(host, "新名字");
        assertTrue(tap(host, "go"));
        until(host, 5000, () -> shows(host, ProfileSettingFragment.class) && "新名字".equals(text(host, "name_tv")));
        // Returning from the name sub-screen rebuilds the settings screen, and the gender must
        // still read 男 from the saved user.
        assertEquals("the gender stays after a sub-screen", "男", text(host, "sex_tv"));
        User stored = profile(host);
        assertEquals("新名字", stored.nickname);
        assertEquals("m", stored.gender);
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        AccountJobsTest.newAccount("13960030012", "pass1234", "改密者");
        logIn("13960030012", "pass1234");
        AppHost host = profileSettings();
        shown(host, "change_pwd").performClick();
        until(host, 3000, () -> shows(host, VerifyOldPasswordFragment.class));
        typeInEdit(host, "wrong123");
        assertTrue(tap(host, "go"));
        // A wrong old password keeps the user on the same fragment with this hint; the right one
        // then moves on.
        until(host, 5000, () -> "原密码错误".equals(text(host, "errHint")));
        typeInEdit(host, "pass1234");
        assertTrue(tap(host, "go"));
        until(host, 5000, () -> shows(host, SetNewPasswordFragment.class));
        typeInEdit(host, "pass5678");
        assertTrue(tap(host, "go"));
        until(host, 5000, () -> shows(host, ProfileSettingFragment.class));
        assertEquals("密码变更完成", ShadowToast.getTextOfLatestToast());
        // A fresh login with the new password returns this account's nickname, which proves the
        // server stored the change.
        assertEquals("改密者", logIn("13960030012", "pass5678").nickname);
    }

    /** Back within the second that a save waits before it moves on: the app stays on the screen the user went back to. */
    @Test
    public void backRightAfterASaveStaysOnTheScreenBefore() throws Exception {
        AccountJobsTest.newAccount("13960030014", "pass1234", "急性子");
        logIn("13960030014", "pass1234");
        AppHost host = profileSettings();
        shown(host, "name").performClick();
        until(host, 3000, () -> shows(host, EditNameFragment.class));
        typeInEdit(host, "快名字");
        assertTrue(tap(host, "go"));
        answered(host);
        // pass(1500) runs the looper past the one-second delayed step, so that step has already
        // fired when the screen is checked.
        host.back().pass(1500);
        assertTrue(shows(host, ProfileSettingFragment.class));
        // The saved name is already on the app's current user, even though the delayed step ran
        // only after the back.
        assertEquals("快名字", CustomApplication.getCurrentUser().nickname);
        shown(host, "change_pwd").performClick();
        until(host, 3000, () -> shows(host, VerifyOldPasswordFragment.class));
        typeInEdit(host, "pass1234");
        assertTrue(tap(host, "go"));
        answered(host);
        host.back().pass(1500);
        assertTrue(shows(host, ProfileSettingFragment.class));
        shown(host, "change_pwd").performClick();
        until(host, 3000, () -> shows(host, VerifyOldPasswordFragment.class));
        typeInEdit(host, "pass1234");
        assertTrue(tap(host, "go"));
        until(host, 5000, () -> shows(host, SetNewPasswordFragment.class));
        typeInEdit(host, "pass5678");
        assertTrue(tap(host, "go"));
        answered(host);
        host.back().pass(1500);
        // Back from the new-password screen lands on the old-password screen, so the delayed step
        // did not pop a second screen.
        assertTrue(shows(host, VerifyOldPasswordFragment.class));
    }

    /**
     * Runs the main looper a frame at a time until the save button takes taps again: the answer came, and the step the
     * fragment delays by a second is still ahead.
     */
    private static void answered(AppHost host) throws Exception {
        // Sleeps 20 ms of wall time, then runs 16 ms of the looper, and gives up after 5 s of wall
        // time. Stepping this finely stops the loop before the one-second delay runs out.
        for (long end = System.currentTimeMillis() + 5000; !shown(host, "go").isClickable() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            host.pass(16);
        }
        assertTrue(shown(host, "go").isClickable());
    }

    /** The seed's WeChat-only account (no phone), logged in as FirstLaunchFragment does with the WeChat openid. */
    static void wechatLogIn() {
        AppHost.readSms();
        // Logs in by thirdpartyToken, with no phone or password, through the same AccountApi that
        // the app uses.
        User user = NetworkClient.resetRetrofit(standin.Backend.BASE).create(AccountApi.class)
                .login(new RequestBodyBuilder().put("thirdpartyToken", "wechat-o1003")
                        .put("deviceInfo", DeviceInfo.getInstance().getJsonObject()).toBody())
                .compose(LogoUploader.<User>result()).toBlocking().single();
        // Token and session are set before the launch, so the app starts as this user.
        CustomApplication.setToken(user.token);
        CustomApplication.setSession(user.session);
    }

    @Test
    public void wechatAccountBindsAPhone() throws Exception {
        wechatLogIn();
        AppHost host = profileSettings();
        assertEquals("已绑定", text(host, "wechat_tv"));
        // The account has no phone yet, so the phone row shows empty text.
        assertEquals("", text(host, "phone_tv"));
        shown(host, "phone").performClick();
        until(host, 3000, () -> shows(host, PhoneInputFragment.class));
        typeIn(host, "phoneInput", "13960030013");
        assertTrue(tap(host, "go"));
        until(host, 5000, () -> shows(host, VerifyCodeFragment.class));
        AccountJobsTest.resend(host, "13960030013");
        typeIn(host, "phoneInput", AccountJobsTest.smsCode("13960030013"));
        typeIn(host, "pwdInput", "bind1234");
        assertTrue(tap(host, "go"));
        until(host, 5000, () -> shows(host, ProfileSettingFragment.class));
        assertEquals("13960030013", text(host, "phone_tv"));
        assertNotNull("the 修改密码 row shows", shown(host, "change_pwd"));
        assertEquals("13960030013", profile(host).mobileNumber);
        // 微光 is this account's nickname, so a login by the new phone and password reaches the same
        // account that was bound.
        assertEquals("微光", logIn("13960030013", "bind1234").nickname);
    }
}
