/*
 * Stand-in for ShareSDK's platform base class (cn.sharesdk.framework.Platform). The sign-in
 * service can't be reached here, so showUser never yields a user: it reports an error to the
 * listener on the main thread, as the real SDK reports a failed authorization.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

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
        final Throwable error = new IllegalStateException(getName() + ": the sign-in and share service is not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(Platform.this, ACTION_USER_INFOR, error);
            }
        });
    }
}
