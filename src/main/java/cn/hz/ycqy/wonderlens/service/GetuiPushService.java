package cn.hz.ycqy.wonderlens.service;

import com.igexin.sdk.PushService;

/**
 * The app's own Getui push service, handed to PushManager.initialize in MainActivity.initGeTui.
 * The push connection is kept by the SDK's PushService; messages reach GetuiMessageService.
 */
public class GetuiPushService extends PushService {
}
