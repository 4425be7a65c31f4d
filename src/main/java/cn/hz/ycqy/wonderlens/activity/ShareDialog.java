/*
 * Shows a reusable bottom-sheet share menu with QQ, WeChat, Moments, Weibo, a system chooser and a
 * cancel button. show resets the per-share state and builds the sheet. When the share is an http
 * image (type 2), show also starts ShareImageTask, which downloads the image and saves a local
 * copy. Until that path exists, a platform click is held in pendingView and replayed on the UI
 * thread through ShareImageRunnable once saving ends. Platform shares go through OnekeyShare and
 * are reported with TCAgent.onEvent; dismissing the sheet finishes a ScreenShotShareActivity host.
 */
package cn.hz.ycqy.wonderlens.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.util.BitmapUtils;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.tendcloud.tenddata.TCAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShareDialog
        implements
        View.OnClickListener {

    PlatformActionListener platformListener;
    BottomSheetDialog shareDialog;
    Activity activity;
    ShareInfo shareInfo;

    View qqButton;
    View wechatButton;
    View momentButton;
    View weiboButton;

    View moreButton;
    View cancelButton;

    /**
     * Path of the local copy of an http image; null until ShareImageTask hands it over, and
     * cleared by every show.
     */
    String imagePath;
    /**
     * Button clicked before imagePath was ready; cancel clears it so a later replay does nothing.
     */
    View pendingView;

    /**
     * The download runs off the UI thread because Glide's get call blocks until the bitmap is
     * decoded.
     */
    private void prepareShareImage() {
        new ShareImageTask(this).start();
    }

    /**
     * Builds the sheet and looks up and wires its six buttons only on first use; later calls reuse
     * them and just replace the activity and share info.
     */
    private void initDialog(Activity activity, ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        this.activity = activity;
        if (shareDialog == null) {
            shareDialog = new BottomSheetDialog(activity);
            shareDialog.setOnDismissListener(ShareDismissListener.create(activity));
            shareDialog.setContentView(R.layout.view_bottom_share);

            qqButton = shareDialog.findViewById(R.id.share_qq);
            wechatButton = shareDialog.findViewById(R.id.share_wechat);
            momentButton = shareDialog.findViewById(R.id.share_moment);
            weiboButton = shareDialog.findViewById(R.id.share_weibo);
            moreButton = shareDialog.findViewById(R.id.share_more);
            cancelButton = shareDialog.findViewById(R.id.cancel);

            cancelButton.setOnClickListener(this);
            qqButton.setOnClickListener(this);
            wechatButton.setOnClickListener(this);
            momentButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);
            weiboButton.setOnClickListener(this);
        }
    }

    /**
     * Type 1 shares the content as a link. Type 2 shares it as an image: a local path is passed
     * unchanged, while content starting with http is replaced by the downloaded copy. Other types
     * set neither.
     */
    private void shareTo(String platform) {

        OnekeyShare params = new OnekeyShare();
        params.setPlatform(platform);
        params.disableSSOWhenAuthorize();
        if (shareInfo.getType() == 1) {
            params.setUrl(shareInfo.getContent());
        } else if (shareInfo.getType() == 2) {
            String imageUrl = shareInfo.getContent();

            params.setImagePath(imageUrl);

            if (imageUrl.startsWith("http")) {
                params.setImagePath(imagePath);
            }
        }

        params.setCallback(platformListener);
        params.show(activity);
        // Reported after the share UI opens, with the platform name as the channel value.
        reportShare(platform);
    }

    /**
     * True only for image shares whose content starts with http, the one case that needs a
     * download first; type 1 links never do.
     */
    private boolean isUrlShare(ShareInfo info) {
        return info.getType() == 2 && info.getContent().startsWith("http");
    }

    private void shareMore() {
        // The stream URI points at the downloaded copy for an http image, and otherwise at the
        // content taken as a file path.
        Uri imageUri = Uri.fromFile(new File(isUrlShare(shareInfo) ? imagePath : shareInfo.getContent()));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        activity.startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    /**
     * Runs on every dismiss; only a ScreenShotShareActivity host is finished, other activities
     * stay open, and the dialog argument is not used.
     */
    static void finishScreenShot(Activity activity, DialogInterface dialog) {
        if (activity instanceof ScreenShotShareActivity) {
            activity.finish();
        }
    }

    private void reportShare(String platform) {
        Map<String, String> kv = new HashMap<>();
        kv.put("channel", platform);
        TCAgent.onEvent(activity, "share_to", shareInfo.getEventId(), kv);
    }

    /**
     * Resets the saved path and any held click so each showing starts without the previous share's
     * state.
     */
    public void show(Activity activity, ShareInfo shareInfo, PlatformActionListener listener) {
        this.shareInfo = shareInfo;
        this.activity = activity;
        this.platformListener = listener;
        this.imagePath = null;
        this.pendingView = null;
        initDialog(activity, shareInfo);
        shareDialog.show();

        // The download starts after the sheet is shown, so the user can pick a platform while it
        // runs.
        if (isUrlShare(shareInfo)) {
            prepareShareImage();
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel also drops a click held for the image, so nothing is shared after it.
        if (v == cancelButton) {
            pendingView = null;
        }
        // Until imagePath is set, every click on a URL share except cancel is deferred.
        if (v != cancelButton && isUrlShare(shareInfo) && imagePath == null) {
            // image not saved yet; the click is replayed once it is
            EventBus.getDefault().post("分享程序正在处理 请稍等");
            pendingView = v;
            return;
        }
        if (v != cancelButton) {
            if (v == moreButton) {
                shareMore();
            } else if (v == wechatButton) {
                shareTo(Wechat.NAME);
            } else if (v == momentButton) {
                shareTo(WechatMoments.NAME);
            } else if (v == qqButton) {
                shareTo(QQ.NAME);
            } else if (v == weiboButton) {
                shareTo(SinaWeibo.NAME);
            }
        }
        // Reached by cancel, by any unmatched view and after every share; dismissing also fires
        // the listener that finishes a screenshot host.
        shareDialog.dismiss();
    }

    /**
     * Worker for one download; it keeps the path in its own field until the UI thread copies it
     * into the dialog.
     */
    static final class ShareImageTask extends Thread {

        ShareImageTask(ShareDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Called on the UI thread through ShareImageRunnable: hands over imagePath, and the replayed
         * onClick now sees it and dismisses.
         */
        final void resumePendingClick(){
            dialog.imagePath = imagePath;
            if (dialog.pendingView != null)
                dialog.onClick(dialog.pendingView);
        }

        final ShareDialog dialog;
        String imagePath;

        public void run() {
            Bitmap saved;
            try {
                // Integer.MIN_VALUE for width and height asks Glide for the original size; get
                // blocks this thread until decoding ends or fails.
                saved = (Bitmap) com.bumptech.glide.Glide.with(dialog.activity).load(dialog.shareInfo.getContent()).asBitmap()
                        .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            } catch (Exception e) {
                e.printStackTrace();
                // On failure nothing is posted, so imagePath stays null and a held click is never
                // replayed.
                saved = null;
            }

            if (saved != null) {
                imagePath = BitmapUtils.saveBitmap(dialog.activity, saved);
                // The path is handed over on the UI thread, where onClick reads it and holds a click,
                // so a click held while it was saved is always replayed.
                new Handler(Looper.getMainLooper()).post(ShareImageRunnable.create(this));
            }
        }
    }

    /**
     * Type 1 means the content is a link and type 2 an image path or http image address;
     * getEventId is sent as the label of the share_to event.
     */
    public interface ShareInfo {
        String getContent();

        int getType();

        String getEventId();
    }
}
