/*
 * Drives the app's own network classes against the local Backend and checks what each
 * ResultSubscriber callback receives. Each test builds a request the way a screen would and
 * subscribes a Got collector. The reply is delivered on the main looper, so await idles that
 * looper until the collector or a ReLoginCatcher reports an answer. Backend is started once for
 * the whole class, so sessions and one-shot failures set in one test live on the shared server.
 * appRetrofit must run first in each test, because it points AppConstants.baseUrl and the shared
 * Retrofit at the interface host that the version check returns.
 */
package cn.hz.ycqy.wonderlens;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.hz.ycqy.wonderlens.api.AccountApi;
import cn.hz.ycqy.wonderlens.api.UserApi;
import cn.hz.ycqy.wonderlens.api.VersionApi;
import cn.hz.ycqy.wonderlens.bean.ColdDown;
import cn.hz.ycqy.wonderlens.bean.DeviceInfo;
import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.bean.Version;
import cn.hz.ycqy.wonderlens.model.ReLoginEvent;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.SignUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import okhttp3.RequestBody;
import retrofit2.Retrofit;
import standin.Backend;

/**
 * The app's network layer (NetworkClient, the api interfaces, LogoUploader, ResultSubscriber)
 * against the backend stand-in: version check, server errors, dropped connections, stale
 * sessions, md5 login. The seed's first account is 13800000001 / wonder123.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    /**
     * Passed as the full URL to VersionApi.check, so the version check does not depend on the base
     * URL that appRetrofit sets later.
     */
    private static final String VERSION_URL = "https://api.example:16080/version/check";
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "wonder123";

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test, so every test in the class talks to the same server and its
        // stored accounts and sessions.
        Backend.start();
    }

    @Test
    public void versionCheckAsTheSplashMakesItGivesVersion() throws Exception {
        // The installed versionCode is sent, so the server treats the app as current and answers
        // "new" with the hosts and ports the app then uses.
        Version version = checkVersion(appVersionCode());
        assertEquals("new", version.state);
        assertEquals("https://api.example:16080/app/", version.intfcHost);
        assertEquals("127.0.0.1", version.scanAddr.host);
        assertEquals(16081, version.scanAddr.port);
        assertEquals("127.0.0.1", version.notifyAddr.host);
        assertEquals(16082, version.notifyAddr.port);
        assertTrue(version.url, version.url.startsWith("https://api.example:16080/"));
        // an app older than the minimum must update
        assertEquals("force", checkVersion("0").state);
    }

    @Test
    public void serverErrorReachesOnErrorWithItsCode() throws Exception {
        Retrofit retrofit = appRetrofit();
        // Arms a single failure: the next call to user/gameColdDown is answered with server error
        // 70001 instead of its normal result.
        Backend.failNext("user/gameColdDown", 70001);
        Got<ColdDown> got = new Got<>();
        retrofit.create(UserApi.class).gameColdDown().compose(LogoUploader.<ColdDown>scheduledResult()).subscribe(got);
        await(() -> got.done);
        assertEquals(Integer.valueOf(70001), got.code);
        assertEquals("stand-in error 70001", got.message);
        assertNull(got.value);
        // A server error must come through _onError only; _onNetWorkFailed stays untouched.
        assertFalse(got.networkFailed);
    }

    @Test
    public void droppedConnectionReachesOnNetWorkFailed() throws Exception {
        Retrofit retrofit = appRetrofit();
        // Backend.DROP makes the next call lose its connection instead of returning an error code,
        // so no code reaches the subscriber.
        Backend.failNext("user/gameColdDown", Backend.DROP);
        Got<ColdDown> got = new Got<>();
        retrofit.create(UserApi.class).gameColdDown().compose(LogoUploader.<ColdDown>scheduledResult()).subscribe(got);
        await(() -> got.done);
        assertTrue(got.networkFailed);
        assertNull(got.code);
    }

    @Test
    public void staleSessionPostsReLoginEvent() throws Exception {
        Retrofit retrofit = appRetrofit();
        // Two logins to the same account in a row; each one hands out a new session.
        User first = login(retrofit, SignUtil.md5Hex(PASSWORD)).value;
        User second = login(retrofit, SignUtil.md5Hex(PASSWORD)).value;
        assertNotEquals(first.session, second.session);

        // the second login made the first session stale
        CustomApplication.setSession(first.session);
        // The catcher is registered before the request is sent, so the ReLoginEvent cannot be
        // posted before anyone listens.
        ReLoginCatcher catcher = new ReLoginCatcher();
        EventBus.getDefault().register(catcher);
        try {
            Got<User> stale = new Got<>();
            retrofit.create(UserApi.class).profile().compose(LogoUploader.<User>scheduledResult()).subscribe(stale);
            // The wait is on the event count rather than stale.done, because a stale session is
            // reported as a ReLoginEvent and not through _onError.
            await(() -> catcher.events > 0);
            assertNull(stale.code);
            assertNull(stale.value);
        } finally {
            // Unregistering in finally keeps the catcher off the default EventBus even when an
            // assertion above fails.
            EventBus.getDefault().unregister(catcher);
        }

        // With the newer session the same profile call succeeds, which shows the failure above
        // came from the session alone.
        CustomApplication.setSession(second.session);
        Got<User> fresh = new Got<>();
        retrofit.create(UserApi.class).profile().compose(LogoUploader.<User>scheduledResult()).subscribe(fresh);
        await(() -> fresh.done);
        assertEquals(PHONE, fresh.value.mobileNumber);
    }

    @Test
    public void md5LoginSucceedsAndWrongPasswordFails() throws Exception {
        Retrofit retrofit = appRetrofit();
        Got<User> ok = login(retrofit, SignUtil.md5Hex(PASSWORD));
        assertNotNull(ok.value);
        assertEquals("小镜", ok.value.nickname);
        assertEquals(32, ok.value.session.length());
        assertNotNull(ok.value.token);
        assertEquals(1, ok.value.hasPasswd);

        Got<User> wrong = login(retrofit, SignUtil.md5Hex("not-" + PASSWORD));
        assertNull(wrong.value);
        // A wrong md5 password is a server error with code 65538, so it arrives at _onError with
        // no user.
        assertEquals(Integer.valueOf(65538), wrong.code);
    }

    // ---- helpers

    /** Collects what ResultSubscriber hands on. */
    static class Got<T> extends ResultSubscriber<T> {
        /**
         * done is volatile and is written last in every callback, so a test thread that sees done
         * true also sees value, code and message written before it.
         */
        volatile boolean done, networkFailed;
        T value;
        Integer code;
        String message;

        @Override
        public void _onNext(T t) {
            value = t;
            done = true;
        }

        @Override
        public void _onError(int code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        @Override
        public boolean _onNetWorkFailed() {
            // Sets done too, so await stops on a dropped connection as well as on an answer.
            networkFailed = true;
            done = true;
            return true;
        }
    }

    public static class ReLoginCatcher {
        /**
         * Counts every ReLoginEvent delivered to this subscriber; staleSessionPostsReLoginEvent
         * waits until it is above zero.
         */
        volatile int events;

        @Subscribe
        public void onReLogin(ReLoginEvent event) {
            events++;
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String appVersionCode() throws PackageManager.NameNotFoundException {
        // The int versionCode is turned into a string because the check body carries it as text.
        return "" + app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionCode;
    }

    /** The version check with SplashActivity's body. */
    private static Version checkVersion(String versionCode) throws InterruptedException {
        RequestBody body = new RequestBodyBuilder().put("version", versionCode).put("pf", "android")
                .put("device", DeviceInfo.getInstance().getJsonObject()).toBody();
        Got<Version> got = new Got<>();
        NetworkClient.getRetrofit(app()).create(VersionApi.class).check(VERSION_URL, body)
                .compose(LogoUploader.<Version>scheduledResult()).subscribe(got);
        await(() -> got.done);
        // The failure message carries the error code and message, so a failed check shows why the
        // server refused it.
        assertNotNull("version check failed: " + got.code + " " + got.message, got.value);
        return got.value;
    }

    /** As SplashActivity: the version check, then the shared Retrofit on the interface host. */
    private static Retrofit appRetrofit() throws InterruptedException {
        // Sends version "1" because only intfcHost is needed here, not the update state.
        Version version = checkVersion("1");
        // baseUrl is set before resetRetrofit so that code reading AppConstants and the rebuilt
        // Retrofit agree on the interface host.
        AppConstants.baseUrl = version.intfcHost;
        return NetworkClient.resetRetrofit(version.intfcHost);
    }

    /** As PasswordLoginFragment. */
    private static Got<User> login(Retrofit retrofit, String md5Password) throws InterruptedException {
        RequestBody body = new RequestBodyBuilder().put("deviceInfo", DeviceInfo.getInstance().getJsonObject())
                .put("mobileNumber", PHONE).put("password", md5Password).toBody();
        Got<User> got = new Got<>();
        retrofit.create(AccountApi.class).login(body).compose(LogoUploader.<User>scheduledResult()).subscribe(got);
        await(() -> got.done);
        return got;
    }

    /** Idles the main looper, where observeOn(mainThread) delivers, until done (10 s at most). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, that is 10 s; each round first runs what is queued on the
        // main looper, then sleeps so background network threads can move on.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer within 10 s", done.getAsBoolean());
    }
}
