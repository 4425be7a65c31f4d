package cn.hz.ycqy.wonderlens;

import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.util.PrefsStore;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Base of the job tests: the backend stand-in runs, the stored preferences start empty, and the app is driven
 * through AppHost as Android would drive it. The seed's accounts: 13800000001 / wonder123, 13800000002 / lens2017,
 * and 1003, a WeChat-only account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi", shadows = ScriptWebView.class)
public abstract class JobTest {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "wonder123";

    @BeforeClass
    public static void startBackend() {
        standin.Backend.start();
    }

    /** Each test class starts from the seed. */
    @AfterClass
    public static void stopBackend() {
        standin.Backend.stop();
    }

    @Before
    public void freshStore() {
        PrefsStore.reset();
    }

    /** The notify socket a logged-in main screen starts, and the screens on the EventBus, outlive the test. */
    @After
    public void stopNotifySocket() throws Exception {
        cn.hz.ycqy.wonderlens.socket.SocketClient.stopWork();
        // screens of an ended test stay registered on the static EventBus: the next test gets a fresh one
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Logs in with the app's own AccountApi, as PasswordLoginFragment does, and stores the token and session. */
    public static User logIn(String phone, String password) {
        NetworkClient.resetRetrofit(standin.Backend.BASE);
        User user = AppHost.login(phone, password);
        CustomApplication.setToken(user.token);
        CustomApplication.setSession(user.session);
        return user;
    }

    /** Sets the app's version code as the package manager reports it. */
    public static void installedVersion(int code) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
    }
}
