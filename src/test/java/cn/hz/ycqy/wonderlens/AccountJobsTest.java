/*
 * Drives the app's account screens through AppHost under Robolectric, the way a user would. Each
 * test launches the app, waits on the first-launch chooser, taps and types on shown views, and
 * waits for the next screen with until. SMS codes are read from stdout, which AppHost captures.
 * The app's session and current user are read from CustomApplication. closeApp stops the notify
 * socket after each test so it does not outlive that test's app.
 */
package cn.hz.ycqy.wonderlens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.api.AccountApi;
import cn.hz.ycqy.wonderlens.bean.DeviceInfo;
import cn.hz.ycqy.wonderlens.bean.MobileToken;
import cn.hz.ycqy.wonderlens.bean.RequireCodeResult;
import cn.hz.ycqy.wonderlens.fragment.CameraFragment;
import cn.hz.ycqy.wonderlens.fragment.FirstLaunchFragment;
import cn.hz.ycqy.wonderlens.fragment.account.PasswordLoginFragment;
import cn.hz.ycqy.wonderlens.fragment.account.PhoneInputFragment;
import cn.hz.ycqy.wonderlens.fragment.account.VerifyCodeFragment;
import cn.hz.ycqy.wonderlens.fragment.register.InitUserFragment;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.SignUtil;
import cn.hz.ycqy.wonderlens.widget.InputView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** J4 first-launch chooser, J5 phone login, J6 register, J7 WeChat login, J8 password reset, as a user meets them. */
public class AccountJobsTest extends JobTest {
    /** The last SMS code sent to phone, read as the user would. */
    static String smsCode(String phone) {
        String code = AppHost.smsCode(phone);
        assertNotNull("no SMS to " + phone, code);
        return code;
    }

    /** The countdown runs out and the user taps 重新发送: a new code comes to phone. */
    static void resend(AppHost host, String phone) throws Exception {
        String first = smsCode(phone);
        // Moves the main looper's clock on by 61 seconds as fast as its tasks run, with no real
        // wait, so the resend countdown reaches its end.
        host.pass(61000);
        host.clickText("重新发送");
        // Waits for the latest captured code to differ from the first one, so a resend that
        // repeated the same digits would fail here.
        until(host, 5000, () -> !first.equals(smsCode(phone)));
    }

    /** A new account registered through the app's own AccountApi (register, SMS code, check, create). */
    static void newAccount(String phone, String password, String name) {
        AppHost.readSms();
        AccountApi api = NetworkClient.resetRetrofit(standin.Backend.BASE).create(AccountApi.class);
        // One builder collects every field, so each later call sends all earlier fields plus the
        // ones added for it.
        RequestBodyBuilder body = new RequestBodyBuilder().put("mobileNumber", phone)
                .put("deviceInfo", DeviceInfo.getInstance().getJsonObject());
        // register hands back the key that check needs along with the SMS code;
        // toBlocking().single() waits for the one result.
        String key = api.register(body.toBody()).compose(LogoUploader.<RequireCodeResult>result()).toBlocking().single().key;
        // The password goes out as SignUtil.md5Hex of the plain text.
        body.put("key", key).put("validationCode", smsCode(phone)).put("password", SignUtil.md5Hex(password));
        // check's validationToken and the nickname are the last fields create needs.
        body.put("validationToken", api.check(body.toBody()).compose(LogoUploader.<MobileToken>result())
                .toBlocking().single().validationToken).put("nickname", name);
        api.create(body.toBody()).compose(LogoUploader.result()).toBlocking().single();
    }

    /** The top activity shows a fragment of this class. */
    static boolean shows(AppHost host, Class<?> fragment) {
        // Null entries are skipped because the fragment list can hold them; only a visible
        // fragment counts, not one kept below the top one.
        return host.top() instanceof AppCompatActivity && ((AppCompatActivity) host.top()).getSupportFragmentManager()
                .getFragments().stream().anyMatch(f -> f != null && f.isVisible() && fragment.isInstance(f));
    }

    /** The shown view with this id on the top screen. */
    static View shown(AppHost host, String idName) {
        return host.find(idName);
    }

    /** Types into the text field of the shown InputView with this id. */
    static void typeIn(AppHost host, String inputId, String text) {
        ((InputView) shown(host, inputId)).getEditText().setText(text);
    }

    /** A tap on a shown view: it only acts when the view takes taps now. */
    static boolean tap(AppHost host, String id) {
        View v = shown(host, id);
        // The && chain calls performClick only on a clickable, enabled view. A disabled go button
        // therefore gives false, which the input-check tests assert.
        return v != null && v.isClickable() && v.isEnabled() && v.performClick();
    }

    /** Runs the app until done holds, and fails when it doesn't. */
    static void until(AppHost host, long ms, BooleanSupplier done) throws Exception {
        host.run(ms, done);
        // host.run stops early once done holds, or after ms; done is asked again here so a timeout
        // fails the test.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Launches the app and waits up to 8 s for the chooser. With a null choice it stays there;
     * otherwise it taps the view with that id and waits for the given fragment.
     */
    static AppHost chooser(String choice, Class<?> screen) throws Exception {
        AppHost host = AppHost.launch();
        until(host, 8000, () -> StartJobsTest.showsMain(host, FirstLaunchFragment.class));
        if (choice != null) {
            host.click(choice);
            until(host, 3000, () -> shows(host, screen));
        }
        return host;
    }

    /** Fills the two fields of the login-style screen: phone or SMS code, and password. */
    private static void fill(AppHost host, String phone, String password) {
        typeIn(host, "phoneInput", phone);
        // On the verify-code screen the phoneInput field takes the SMS code, so the same fill
        // serves both screens.
        typeIn(host, "pwdInput", password);
    }

    /** The app goes away after each test: the logged-in main screen's notify socket must not outlive it. */
    @After
    public void closeApp() {
        cn.hz.ycqy.wonderlens.socket.SocketClient.stopWork();
    }

    @Test
    public void chooserLogsInWithPhoneAndPassword() throws Exception {
        AppHost host = chooser("login", PasswordLoginFragment.class);
        fill(host, PHONE, PASSWORD);
        assertTrue(tap(host, "go"));
        // The current user is set after the camera screen shows, so the wait covers both before
        // the nickname is read.
        until(host, 8000, () -> StartJobsTest.showsMain(host, CameraFragment.class) && CustomApplication.getCurrentUser() != null);
        assertFalse(CustomApplication.getSession().isEmpty());
        assertEquals("小镜", CustomApplication.getCurrentUser().nickname);
    }

    @Test
    public void loginChecksInputAndPassword() throws Exception {
        AppHost host = chooser("login", PasswordLoginFragment.class);
        // The number starts with 2, not 1, so go must stay untappable.
        fill(host, "23800000001", PASSWORD);
        assertFalse("a number not starting with 1 can't be sent", tap(host, "go"));
        // "12345" has 5 characters, one short of the 6 needed.
        fill(host, PHONE, "12345");
        assertFalse("a password under 6 can't be sent", tap(host, "go"));
        fill(host, PHONE, "wonder999");
        assertTrue(tap(host, "go"));
        // The password is well-formed but wrong: the server's refusal arrives as a toast, and no
        // session is stored.
        until(host, 5000, () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(host, PasswordLoginFragment.class));
        assertTrue(CustomApplication.getSession().isEmpty());
    }

    @Test
    public void unregisteredNumberOffersToRegister() throws Exception {
        AppHost host = chooser("login", PasswordLoginFragment.class);
        fill(host, "13960030009", PASSWORD);
        assertTrue(tap(host, "go"));
        until(host, 5000, () -> host.texts().contains("该手机号尚未注册") && host.texts().contains("注册"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(host, 3000, () -> shows(host, PhoneInputFragment.class));
        // The register screen reached from this dialog must report action 2.
        assertEquals(2, ((PhoneInputFragment) ((AppCompatActivity) host.top()).getSupportFragmentManager()
                .findFragmentByTag(PhoneInputFragment.TAG)).getAction());
    }

    @Test
    public void registerWithSmsCodeAndNameOpensCamera() throws Exception {
        String phone = "13960030001";
        AppHost host = chooser("register", PhoneInputFragment.class);
        typeIn(host, "phoneInput", phone);
        assertTrue(tap(host, "go"));
        until(host, 5000, () -> shows(host, VerifyCodeFragment.class));
        // Types whichever of 000000 and 111111 is not the real code, so the wrong-code case always
        // happens. For example, a sent 000000 leads to 111111.
        fill(host, smsCode(phone).equals("000000") ? "111111" : "000000", "secret77");
        assertTrue(tap(host, "go"));
        // The error text shows in the msg view inside the phoneInput InputView.
        TextView message = (TextView) shown(host, "phoneInput").findViewById(R.id.msg);
        until(host, 5000, () -> message.getText().toString().equals("验证码错误或已过期"));
        fill(host, smsCode(phone), "secret77");
        assertTrue(tap(host, "go"));
        until(host, 5000, () -> shows(host, InitUserFragment.class));
        typeIn(host, "input", "新镜友");
        assertTrue(tap(host, "btn"));
        until(host, 8000, () -> StartJobsTest.showsMain(host, CameraFragment.class));
        // Logging in separately with the new password proves the account exists under the chosen
        // name.
        assertEquals("新镜友", logIn(phone, "secret77").nickname);
    }

    @Test
    public void registeredNumberOffersToLogIn() throws Exception {
        // PHONE is already registered, so register offers 登录 instead.
        AppHost host = chooser("register", PhoneInputFragment.class);
        typeIn(host, "phoneInput", PHONE);
        assertTrue(tap(host, "go"));
        until(host, 5000, () -> host.texts().contains("该手机号已注册") && host.texts().contains("登录"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(host, 3000, () -> shows(host, PasswordLoginFragment.class));
    }

    @Test
    public void wechatWithoutUserStaysOnChooser() throws Exception {
        AppHost host = chooser(null, null);
        Object chooserActivity = host.top();
        // The sign-in gets 2 s; it must leave the same chooser activity on top with no session.
        host.click("wx_login").run(2000);
        assertTrue(host.top() == chooserActivity && StartJobsTest.showsMain(host, FirstLaunchFragment.class));
        assertTrue(CustomApplication.getSession().isEmpty());
        // the chooser still works after the failed sign-in
        host.click("login");
        until(host, 3000, () -> shows(host, PasswordLoginFragment.class));
    }

    @Test
    public void forgottenPasswordIsResetBySms() throws Exception {
        String phone = "13960030002";
        // The account is made through the API first, so only the reset flow goes through the
        // screens.
        newAccount(phone, "oldpass1", "忘记者");
        AppHost host = chooser("login", PasswordLoginFragment.class);
        // The msgRight view inside the password input opens the reset flow.
        shown(host, "pwdInput").findViewById(R.id.msgRight).performClick();
        until(host, 3000, () -> shows(host, PhoneInputFragment.class));
        typeIn(host, "phoneInput", phone);
        assertTrue(tap(host, "go"));
        until(host, 5000, () -> shows(host, VerifyCodeFragment.class));
        // The code entered next is the resent one, not the first.
        resend(host, phone);
        fill(host, smsCode(phone), "newpass2");
        assertTrue(tap(host, "go"));
        until(host, 8000, () -> StartJobsTest.showsMain(host, CameraFragment.class));
        // The new password logs in and the account keeps its nickname.
        assertEquals("忘记者", logIn(phone, "newpass2").nickname);
    }
}
