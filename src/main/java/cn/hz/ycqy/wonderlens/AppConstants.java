package cn.hz.ycqy.wonderlens;

import cn.hz.ycqy.wonderlens.bean.WxUserProfile;

import java.util.concurrent.TimeUnit;

/**
 * App-wide constants and the few values shared between screens at run time.
 */
public class AppConstants {
    /**
     * Base URL of the app's interface. The version check answers the real one (Version.intfcHost),
     * which SplashActivity stores here before NetworkClient.resetRetrofit. Until then requests go to
     * the host that answers the version check. Must end with "/".
     */
    public static String baseUrl = "https://api.example:16080/";

    /**
     * The WeChat profile of a sign-in that is still being registered or bound; null otherwise.
     */
    public static WxUserProfile currentUser;

    /**
     * Boolean intent extra: the app was opened from a push message, so the message list opens.
     */
    public static final String intentMsgKey = "fromMsg";

    /**
     * Node the map navigates to; -1 when there is none.
     */
    public static int invalidId = -1;

    // Account keys of the outside services. The real keys are not part of the source tree; these
    // stand for them (the stand-ins in stubs/ check no key).
    public static final String mapboxToken = "mapbox-access-token";
    public static final String qqAppId = "qq-app-id";
    public static final String wxAppId = "wx-app-id";

    /**
     * Unit of the network timeouts, which are given in milliseconds.
     */
    public static final TimeUnit timeoutUnit = TimeUnit.MILLISECONDS;
}
