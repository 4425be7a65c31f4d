/*
 * Stand-in for ShareSDK's platform base class (cn.sharesdk.framework.Platform). The sign-in
 * service can't be reached here, so showUser yields a user only when the setting
 * standin.wechat=<openid>,<nickname>[,<headimgurl>] names one for Wechat: its map goes to the
 * listener's onComplete. Otherwise it reports an error to the listener, as the real SDK reports a
 * failed authorization. Both on the main thread.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * No account is ever stored, so there is nothing to remove.
     */
    public void removeAccount(boolean removeCookie) {
    }

    public void showUser(String account) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        final String[] user = System.getProperty("standin.wechat", "").split(",", 3);
        final Throwable error = new IllegalStateException(getName() + ": the sign-in and share service is not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Wechat.NAME.equals(getName()) && user.length > 1) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("openid", user[0]);
                    map.put("nickname", user[1]);
                    map.put("headimgurl", user.length > 2 ? user[2] : "");
                    map.put("sex", "0");
                    target.onComplete(Platform.this, ACTION_USER_INFOR, map);
                } else {
                    target.onError(Platform.this, ACTION_USER_INFOR, error);
                }
            }
        });
    }
}
