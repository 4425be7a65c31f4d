/*
 * Holds process-wide account state in a static singleton: the user, wid, token, session and
 * message and page versions. Each value is cached in a field and mirrored to PrefsStore. Getters
 * load lazily from prefs when the field is null or zero, and setters write both the field and
 * prefs. setUser detects a switch to a different account and wipes prefs, keeping the server
 * addresses. onCreate must run before any static method, because it assigns the instance they all
 * dereference.
 */
package cn.hz.ycqy.wonderlens;

import android.app.Application;

import cn.hz.ycqy.wonderlens.bean.User;
import cn.hz.ycqy.wonderlens.bean.Version;
import cn.hz.ycqy.wonderlens.location.LocationHelper;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.PrefsStore;

import com.tendcloud.tenddata.TCAgent;

import java.net.InetSocketAddress;

public class CustomApplication extends Application {

    /**
     * Assigned in onCreate; any static accessor called before then throws NullPointerException.
     */
    private static CustomApplication instance;

    private String wid;
    private String token;
    private String session;
    private User user;
    private long msgVersion;//消息版本号
    private long msgSysVersion;
    private int pageVersion;
    // 1 once the signed-in account has a password; taken from the user on setUser.
    public int hasPasswd;


    public static CustomApplication getInstance() {
        return instance;
    }

    public static void setPageVersion(int pageVersion) {
        instance.pageVersion = pageVersion;
        PrefsStore.getInstance(instance).putInt("pageVersion", pageVersion);
    }

    public static void setMsgVersion(long version) {
        instance.msgVersion = version;
        PrefsStore.getInstance(instance).putLong("msgVersion", version);
    }

    public static void setUser(User user) {
        // This branch runs only when a stored wid exists and differs from the new user's, so a
        // first sign-in keeps prefs. The two server addresses are read before clear() and written
        // back after it.
        if (getWid() != null && !getWid().equals(user.wid)) {
            String scanAddress = PrefsStore.getInstance(instance).getString("scanAddress");
            String notifyAddress = PrefsStore.getInstance(instance).getString("notifyAddress");
            PrefsStore.getInstance(instance).clear();
            System.out.println("prefs clear------------------------->");
            LogUtil.logError("rewrite data");
            PrefsStore.getInstance(instance).putString("scanAddress", scanAddress);
            PrefsStore.getInstance(instance).putString("notifyAddress", notifyAddress);

            // This re-persists whatever token and session getToken and getSession return after the
            // clear. When a field is still cached, that is the in-memory value.
            setToken(getToken());
            setSession(getSession());
        }

        instance.user = user;
        instance.hasPasswd = user.hasPasswd;
        // The wid is saved last, so the comparison above always sees the previous account's wid.
        setWid(user.wid);
    }

    public static void setScanAddress(Version.Address address) {
        // The value is stored as "host,port", the exact shape getScanAddress splits on the comma.
        PrefsStore.getInstance(instance).putString("scanAddress", address.host + "," + address.port);
    }

    public static void setToken(String token) {
        instance.token = token;
        PrefsStore.getInstance(instance).putString("token", token);
    }

    public static void setNewMsg(boolean newMsg) {
        PrefsStore.getInstance(instance).putBoolean("newMsg", newMsg);
    }

    public static void setMsgSysVersion(long version) {
        instance.msgSysVersion = version;
        PrefsStore.getInstance(instance).putLong("msgSysVersion", version);
    }

    public static void setNotifyAddress(Version.Address address) {
        PrefsStore.getInstance(instance).putString("notifyAddress", address.host + "," + address.port);
    }

    public static void setSession(String session) {
        instance.session = session;
        PrefsStore.getInstance(instance).putString("session", session);
    }


    public static boolean isNewMsg() {
        return PrefsStore.getInstance(instance).getBoolean("newMsg", false);
    }

    public static String getWid() {
        // A null field means prefs have not been read yet; once set, later calls skip prefs.
        if (instance.wid == null) {
            instance.wid = PrefsStore.getInstance(instance).getString("wid");
        }
        return instance.wid;
    }

    private static void setWid(String wid) {
        instance.wid = wid;
        PrefsStore.getInstance(instance).putString("wid", wid);
    }

    public static String getToken() {
        if (instance.token == null) {
            instance.token = PrefsStore.getInstance(instance).getString("token");
        }

        return instance.token;
    }

    public static String getSession() {
        if (instance.session == null) {
            instance.session = PrefsStore.getInstance(instance).getString("session");
        }
        return instance.session;
    }


    // Not getUser(): a static getUser() would clash with ContextWrapper.getUser().
    public static User getCurrentUser() {
        return instance.user;
    }

    public static long getMsgVersion() {

        // Zero marks "not loaded", so a stored version of 0 is re-read from prefs on every call.
        if (instance.msgVersion == 0) {
            instance.msgVersion = PrefsStore.getInstance(instance).getLongOrNegative("msgVersion");
        }
        return instance.msgVersion;
    }

    public static long getMsgSysVersion() {

        if (instance.msgSysVersion == 0) {
            instance.msgSysVersion = PrefsStore.getInstance(instance).getLong("msgSysVersion", 0);
        }
        return instance.msgSysVersion;
    }

    public static InetSocketAddress getScanAddress() {
        // This expects the "host,port" form written by setScanAddress; for example, "h,8080" gives
        // host "h" and port 8080.
        String[] scan = PrefsStore.getInstance(instance).getString("scanAddress").split(",");
        return new InetSocketAddress(scan[0], Integer.parseInt(scan[1]));
    }

    public static InetSocketAddress getNotifyAddress() {
        String[] notify = PrefsStore.getInstance(instance).getString("notifyAddress").split(",");
        return new InetSocketAddress(notify[0], Integer.parseInt(notify[1]));
    }

    public static int getPageVersion() {
        if (instance.pageVersion == 0) {
            instance.pageVersion = PrefsStore.getInstance(instance).getInt("pageVersion");
        }
        return instance.pageVersion;
    }

    public static void logout() {
        // Only prefs and location tracking are reset here; the cached fields are cleared by
        // clearSession.
        PrefsStore.reset();
        LocationHelper.getInstance(instance).pause();
    }

    public static void clearSession() {
        // The wid is deliberately kept, in both the field and prefs, so a later setUser can still
        // tell whether the account changed.
        instance.user = null;
        instance.token = null;
        instance.session = null;
        instance.msgVersion = 0;
        instance.msgSysVersion = 0;
        PrefsStore.getInstance(instance).remove("session");
        PrefsStore.getInstance(instance).remove("token");
        PrefsStore.getInstance(instance).remove("msgVersion");
        PrefsStore.getInstance(instance).remove("pageVersion");
        PrefsStore.getInstance(instance).remove("shareCount");
        PrefsStore.getInstance(instance).remove("msgSysVersion");
    }


    public static boolean isActive() {
        // True while ActivityStack.activeCount is positive.
        return ActivityStack.activeCount > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Crash reporting is set up first, before the singleton and the other SDKs.
        io.fabric.sdk.android.Fabric.with(this, new com.crashlytics.android.Crashlytics());

        instance = this;

        com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(this, null).registerApp(AppConstants.wxAppId);

        // TalkingData logging is switched off before init.
        TCAgent.LOG_ON = false;
        TCAgent.init(this);
    }

}
