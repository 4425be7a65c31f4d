/*
 * Receives callbacks from the push SDK's intent service. When a client id arrives while the app is
 * active and has a non-empty session, it registers the id with the backend as an Android device
 * token. When message data arrives while the app is not active, the payload text is shown as a
 * notification and the new-message flag is set. Command results, online state and service pid are
 * ignored.
 */
package cn.hz.ycqy.wonderlens.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import okhttp3.RequestBody;

import cn.hz.ycqy.wonderlens.ActivityStack;
import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.NetworkClient;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.activity.ProfileActivity;
import cn.hz.ycqy.wonderlens.activity.SplashActivity;
import cn.hz.ycqy.wonderlens.api.SystemApi;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GetuiMessageService extends GTIntentService {


    /**
     * A separate status-bar drawable is used from Lollipop on; older versions get the launcher
     * icon.
     */
    private int getNotificationIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification : R.mipmap.ic_launcher;
    }

    private void showNotification(String notificationTxt) {
        // Sets the app-wide new-message flag before the notification is posted.
        CustomApplication.setNewMsg(true);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent toLaunch;
        // With at least one activity counted by ActivityStack, a tap opens ProfileActivity;
        // otherwise it goes through SplashActivity with AppConstants.intentMsgKey set to true.
        if (ActivityStack.getActivityCount() > 0) {
            toLaunch = new Intent(this, ProfileActivity.class);
        } else {
            toLaunch = new Intent(this, SplashActivity.class);
            toLaunch.putExtra(AppConstants.intentMsgKey, true);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, toLaunch, 0);
        Notification.Builder builder = new Notification.Builder(this)
                .setTicker(notificationTxt)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle("Wonder").setContentText(notificationTxt)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new Notification.BigTextStyle().bigText(notificationTxt))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // 设置 Android L SDK 及以上版本的状态栏提示信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the full text is shown on the lock screen and maximum priority is
            // used.
            builder.setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_MAX);
        }
        // A fixed id of 0 makes each new message replace the previous notification.
        mNotificationManager.notify(0, builder.build());
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        LogUtil.logError("onReceiveClientId -> clientid = " + clientid);
        // Without an active app and a session, the id is only logged and not registered.
        if (CustomApplication.isActive() && !TextUtils.isEmpty(CustomApplication.getSession())) {
            RequestBody requestBody =
                    new RequestBodyBuilder().put("type", "Android")
                            .put("deviceToken", clientid).toBody();
            NetworkClient.getRetrofit(context).create(SystemApi.class)
                    .registerPushId(requestBody)
                    .compose(LogoUploader.scheduledResult()).subscribe(new ResultSubscriber<Object>() {
                @Override
                public void _onNext(Object o) {

                }
            });
        }
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        LogUtil.logError("onReceiveMessageData:" + gtTransmitMessage.toString());
        // The payload bytes are decoded with the platform default charset, which is UTF-8 on
        // Android.
        String content = new String (gtTransmitMessage.getPayload());
        // While the app is active, the message is only logged.
        if (!CustomApplication.isActive()) showNotification(content);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }
}
