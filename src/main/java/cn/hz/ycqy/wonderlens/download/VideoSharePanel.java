/*
 * Drives a share sheet shown over a recording container after a video is captured. showPanel
 * stores the video and lens, plays a fade-and-scale in, loads a thumbnail after a delay and asks
 * the server which platforms to offer. The first tap on a platform button uploads the file through
 * Retrofit, with progress ticks from a Handler, and resizes the sheet to show a cancel button. On
 * success it replays the same tap to open the share dialog. The flags showing, hiding, uploading,
 * uploaded and saved are shared by these callbacks and block re-entry. Closing deletes the video
 * unless it was saved to the gallery.
 */
package cn.hz.ycqy.wonderlens.download;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import cn.hz.ycqy.wonderlens.AppConstants;
import cn.hz.ycqy.wonderlens.CustomApplication;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.api.ShareApi;
import cn.hz.ycqy.wonderlens.bean.GameResponseBean;
import cn.hz.ycqy.wonderlens.bean.LensBean;
import cn.hz.ycqy.wonderlens.bean.VideoShare;
import cn.hz.ycqy.wonderlens.model.RecordVideoShareCloseEvent;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.util.ProgressRequestBody;
import cn.hz.ycqy.wonderlens.util.RequestBodyBuilder;
import cn.hz.ycqy.wonderlens.util.ViewUtils;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.meitu.meipaimv.sdk.modelmsg.MeipaiMessage;
import com.meitu.meipaimv.sdk.modelmsg.MeipaiSendMessageRequest;
import com.meitu.meipaimv.sdk.modelmsg.MeipaiVideoObject;
import com.meitu.meipaimv.sdk.openapi.IMeipaiAPI;
import com.meitu.meipaimv.sdk.openapi.MeipaiApiFactory;
import com.tendcloud.tenddata.TCAgent;

import retrofit2.Retrofit;

import java.io.File;
import java.util.HashMap;

public class VideoSharePanel implements View.OnClickListener, ProgressRequestBody.ProgressListener {

    /**
     * Format for the duration label, with minutes and seconds each zero-padded to two digits; 125
     * seconds prints as 02:05.
     */
    private static final String timeFormat = "时长 %1$02d:%2$02d";

    private LensBean lens;
    private GameResponseBean.Active active;
    private String videoPath;

    private Context context;
    private Retrofit retrofit;
    private org.greenrobot.eventbus.EventBus eventBus;

    private RelativeLayout shareLayout;
    private ImageView thumbnailView;
    private TextView durationView;
    private ButtonLayout closeButton;
    private ButtonLayout saveButton;
    private ButtonLayout cancelButton;
    private TextView meipaiButton;
    private TextView wechatButton;
    private TextView momentsButton;
    private TextView qqButton;
    private TextView weiboButton;
    private TextView uploadStatusView;
    /**
     * Main share content, hidden while an upload runs so the cancel button shows in its place.
     */
    View contentView;

    private FrameLayout container;
    /**
     * Set by startUpload and its callbacks and cleared by resetState and onUploadFailed; onClick
     * reads it to choose between uploading and sharing.
     */
    boolean uploaded;
    /**
     * Share button whose tap started the upload. performClick is called on it after a successful
     * upload, so onClick sets it before startUpload.
     */
    View clickedView;
    boolean uploading;
    /**
     * True once the video was added to the gallery; closePanel deletes the file only while this is
     * false.
     */
    private boolean saved = false;

    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    private AnimationSet showAnimation;
    private AnimationSet hideAnimation;
    /**
     * showing and hiding make repeated showPanel and hidePanel calls no-ops until
     * animationListener sees the matching animation end.
     */
    private boolean showing;
    private boolean hiding;

    /**
     * Heights recorded by expandPanel so that collapsePanel can animate back to the height the
     * panel had before the upload.
     */
    int panelHeight;
    int collapsedHeight;
    /**
     * Latest upload progress in whole percent, written by onProgress and read by progressHandler
     * on each tick.
     */
    int uploadPercent;

    VideoShare shareInfo;
    /**
     * In-flight upload, kept so cancelUpload can cancel it; set back to null once the upload ends
     * either way.
     */
    private retrofit2.Call<ResponseBody> uploadCall;
    private int lensIndex;

    /**
     * These forward to the package-private handlers below; the four share buttons use this class's
     * own onClick instead.
     */
    private View.OnClickListener thumbnailClickListener = OpenVideoClickListener.create(this);
    private View.OnClickListener meipaiClickListener = MeipaiClickListener.create(this);
    private View.OnClickListener closeClickListener = CloseClickListener.create(this);
    private View.OnClickListener cancelClickListener = CancelUploadClickListener.create(this);
    private View.OnClickListener saveClickListener = SaveToGalleryClickListener.create(this);

    /**
     * Builds the MediaStore row for a video file, using now for the taken, modified and added
     * dates and the file's length for the size.
     */
    public static ContentValues buildMediaValues(File path, long now) {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.TITLE, path.getName());
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, path.getName());
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
        cv.put(MediaStore.Video.VideoColumns.DATE_TAKEN, now);
        cv.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        cv.put(MediaStore.MediaColumns.DATE_ADDED, now);
        cv.put(MediaStore.MediaColumns.DATA, path.getAbsolutePath());
        cv.put(MediaStore.MediaColumns.SIZE, path.length());
        return cv;
    }

    public VideoSharePanel(Context context, Retrofit retrofit, org.greenrobot.eventbus.EventBus eventBus, FrameLayout recordContainer) {
        this.context = context;
        this.eventBus = eventBus;
        this.retrofit = retrofit;
        this.container = recordContainer;

        initViews();
        initAnimations();
    }

    /**
     * Reads the duration through MediaMetadataRetriever and formats it with timeFormat; any
     * failure, such as an unreadable file or a missing key, returns an empty string. Example:
     * 125000 ms gives 125 s, which is 2 min and 5 s.
     */
    private String formatDuration(String path) {
        String duration = "";
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            long millisecond = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            long second = millisecond / 1000;
            return String.format(timeFormat, second / 60, second % 60);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever is released on every path; the call is wrapped because release can
            // throw IOException.
            try { mmr.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }
        return duration;
    }

    /**
     * Shares the local file directly through the Meipai SDK without any upload. If the app is not
     * installed, a prompt string is posted on the event bus for a subscriber to show.
     */
    private void sendToMeipai(Activity activity, String video) {
        reportEvent("share_meipai");

        IMeipaiAPI pai = MeipaiApiFactory.createMeipaiApi(context, AppConstants.qqAppId);
        if (!pai.isMeipaiAppInstalled()) {
            eventBus.post("请先安装美拍app");
        } else {
            MeipaiMessage message = new MeipaiMessage();
            MeipaiVideoObject videoObject = new MeipaiVideoObject();
            videoObject.videoPath = video;
            message.setMediaObject(videoObject);

            MeipaiSendMessageRequest request = new MeipaiSendMessageRequest();
            request.setMessage(message);
            request.setTransaction(String.valueOf(System.currentTimeMillis()));
            request.setScene(0);

            //发送分享请求，传入目标Activity或Fragment，用于接收异步回调
            pai.sendRequest(activity, request);
            onPlatformSelected("mp");
        }
    }

    /**
     * Called by the progress request body as bytes are written; a zero total yields 0 instead of
     * dividing by zero. Example: 512 of 2048 bytes gives 25.
     */
    @Override
    public void onProgress(long current, long total) {
        if (total == 0) {
            uploadPercent = 0;
        } else {
            uploadPercent = (int) (current * 100 / total);
        }
    }

    /**
     * Cancels the pending call if there is one, then resets state directly. A cancelled Retrofit
     * call also reports onFailure, which runs onUploadFailed a second time on state that is
     * already reset.
     */
    void cancelUpload(View view) {
        reportEvent("share_cancel");
        if (uploadCall != null) {
            uploadCall.cancel();
        }
        onUploadFailed();
    }

    /**
     * Deletes the recorded file unless it was saved, then hides the panel; hidePanel also posts
     * the close event.
     */
    void closePanel(View view) {
        if (!saved) {
            if (!TextUtils.isEmpty(videoPath)) {
                File file = new File(videoPath);
                file.delete();
            }
        }
        hidePanel();
    }

    /**
     * Registers the file with MediaStore and broadcasts a media scan for the new uri. saved is set
     * and the button switches to the saved style even when the file no longer exists.
     */
    void saveToGallery(View view) {
        reportEvent("share_save");
        File file = new File(videoPath);
        if (file.exists()) {
            ContentResolver cr = context.getContentResolver();
            ContentValues cv = buildMediaValues(file, System.currentTimeMillis());
            Uri newUri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", newUri);
            context.sendBroadcast(intent);
        }
        saved = true;
        saveButton.setContentText("已保存").setStyle(4);
    }

    /**
     * Opens the file in an external player through a file uri; taps are ignored while an upload
     * runs.
     */
    void openVideo(View view) {
        if (!TextUtils.isEmpty(videoPath) && !uploading) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse("file://" + videoPath);
            intent.setDataAndType(uri, "video/*");
            context.startActivity(intent);
        }
    }

    /**
     * The cast needs the panel to be built with an Activity context; any other Context throws
     * ClassCastException here.
     */
    void onMeipaiClick(View view) {
        sendToMeipai((Activity) context, videoPath);
    }

    /**
     * Runs on the main thread from ShowThumbnailRunnable and decodes both the micro thumbnail and
     * the duration synchronously from the file; a null thumbnail clears the image.
     */
    void showThumbnail(String videoPath) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
        thumbnailView.setImageBitmap(bitmap);
        String format = formatDuration(videoPath);
        durationView.setText(format);
    }

    /**
     * Logs an analytics event tagged with the active effect's Android url. active is set by
     * showPanel, so this needs showPanel to have run first.
     */
    private void reportEvent(String eventName) {
        HashMap<String, Object> eventMap = new HashMap<>(1);
        eventMap.put("value", active.effect.androidUrl);
        TCAgent.onEvent(context, eventName, null, eventMap);
    }

    private void onPlatformSelected(String platform) {
    }

    /**
     * Makes the button visible for each platform code the server listed; unknown codes are
     * skipped.
     */
    private void showPlatforms() {
        for (String platform : shareInfo.platform) {
            if (platform.equals("vchat")) {
                wechatButton.setVisibility(View.VISIBLE);
            } else if (platform.equals("qq")) {
                qqButton.setVisibility(View.VISIBLE);
            } else if (platform.equals("py")) {
                momentsButton.setVisibility(View.VISIBLE);
            } else if (platform.equals("weibo")) {
                weiboButton.setVisibility(View.VISIBLE);
            } else if (platform.equals("mp")) {
                meipaiButton.setVisibility(View.VISIBLE);
            }
        }
        // Upload status is hidden only when Meipai is the sole platform, since Meipai shares the
        // local file and never starts an upload.
        if(shareInfo.platform.size() == 1 && shareInfo.platform.get(0).equals("mp")) {
            uploadStatusView.setVisibility(View.GONE);
        } else {
            uploadStatusView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the share layout into the container and wires the buttons. The four ShareSDK
     * buttons carry their platform NAME as tag, and onClick later passes that tag to
     * shareToPlatform.
     */
    private void initViews() {
        View.inflate(context, R.layout.record_video_share_layout, container);
        shareLayout = (RelativeLayout) container.findViewById(R.id.shareLayout);
        uploadStatusView = (TextView) container.findViewById(R.id.tvUpload);
        thumbnailView = (ImageView) container.findViewById(R.id.ivShot);
        thumbnailView.setOnClickListener(thumbnailClickListener);
        durationView = (TextView) container.findViewById(R.id.tvDuration);
        meipaiButton = (TextView) container.findViewById(R.id.ivShareMPai);
        meipaiButton.setOnClickListener(meipaiClickListener);
        wechatButton = (TextView) container.findViewById(R.id.ivShareWeChat);
        wechatButton.setOnClickListener(this);
        wechatButton.setTag(Wechat.NAME);
        momentsButton = (TextView) container.findViewById(R.id.ivShareMoment);
        momentsButton.setOnClickListener(this);
        momentsButton.setTag(WechatMoments.NAME);
        qqButton = (TextView) container.findViewById(R.id.ivShareQQ);
        qqButton.setOnClickListener(this);
        qqButton.setTag(QQ.NAME);
        weiboButton = (TextView) container.findViewById(R.id.tvShareWeibo);
        weiboButton.setOnClickListener(this);
        weiboButton.setTag(SinaWeibo.NAME);
        closeButton = (ButtonLayout) container.findViewById(R.id.sbClose);
        closeButton.setContentText("关闭").setClickAction(closeClickListener).setStyle(5);
        saveButton = (ButtonLayout) container.findViewById(R.id.sbSave);
        saveButton.setContentText("保存至手机").setClickAction(saveClickListener).setStyle(1);
        cancelButton = (ButtonLayout) container.findViewById(R.id.cancelBtn);
        cancelButton.setContentText("取消上传").setClickAction(cancelClickListener).setStyle(5);
        contentView = container.findViewById(R.id.shareContent);
    }

    /**
     * Updates the progress label on the main thread. Message 0 shows the percentage and
     * reschedules itself every 500 ms; message 1 stops that loop and shows the not-uploaded text.
     * Once uploaded is true, any message shows the uploaded text and nothing reschedules, so the
     * loop ends.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (uploaded) {
                uploadStatusView.setText("已上传");
            } else {
                switch (msg.what) {
                    case 0:
                        uploadStatusView.setText(uploadPercent + "%");
                        // Removing pending 0 messages first keeps a single tick chain even if
                        // several were started.
                        removeMessages(0);
                        sendEmptyMessageDelayed(0, 500);
                        break;
                    case 1:
                        removeMessages(0);
                        uploadStatusView.setText("未上传");
                        break;
                }
            }
        }
    };

    /**
     * Opens the ShareSDK dialog for one platform with the server's title, description and
     * thumbnail. Only Weibo gets the share url appended to its text, and buildShareUrl runs again
     * for each use.
     */
    private void shareToPlatform(String platform) {
        if (platform != null) {
            LogUtil.logError("platform=" + platform);

            OnekeyShare shareParams = new OnekeyShare();
            shareParams.setPlatform(platform);
            shareParams.disableSSOWhenAuthorize();
            shareParams.setTitle(shareInfo.shareTitle);

            if(platform.equals(SinaWeibo.NAME)) {
                shareParams.setText(shareInfo.shareDesc + buildShareUrl());
            } else {
                shareParams.setText(shareInfo.shareDesc);
            }
            shareParams.setTitleUrl(buildShareUrl());
            shareParams.setImageUrl(shareInfo.shareThumb);
            shareParams.setUrl(buildShareUrl());
            shareParams.show(context);
        }
    }

    /**
     * The show and hide sets each combine a 300 ms fade with a scale between 0.8 and 1 around the
     * view centre, and both report to animationListener, which clears the flags.
     */
    private void initAnimations() {
        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeInAnimation.setDuration(300);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOutAnimation.setDuration(300);

        showAnimation = new AnimationSet(true);
        showAnimation.setAnimationListener(animationListener);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(300);
        showAnimation.addAnimation(alphaAnimation);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        showAnimation.addAnimation(scaleAnimation);

        hideAnimation = new AnimationSet(true);
        hideAnimation.setAnimationListener(animationListener);
        alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(300);
        hideAnimation.addAnimation(alphaAnimation);
        scaleAnimation = new ScaleAnimation(
                1f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        hideAnimation.addAnimation(scaleAnimation);
    }

    /**
     * Clears upload state and restores the labels and the save button for a new video; saved is
     * reset separately in showPanel.
     */
    private void resetState() {
        uploadPercent = 0;
        uploaded = false;
        clickedView = null;
        uploading = false;

        panelHeight = 0;
        collapsedHeight = 0;
        uploadStatusView.setText("未上传");
        uploadStatusView.setTextColor(context.getResources().getColor(R.color.text_gray));
        saveButton.setContentText("保存至手机")
                .setClickAction(saveClickListener)
                .setStyle(1);
    }

    /**
     * Uploads the video to shareInfo's upload url with a body that reports progress to onProgress;
     * a second call during an upload returns at once.
     */
    private void startUpload() {
        if (uploading) {
            return;
        }

        uploading = true;
        RequestBody requestBody = RequestBodyBuilder.createProgressFileBody(videoPath, this);
        LogUtil.logError("contentType:" + shareInfo.contentType);
        uploadCall = retrofit.create(Api.class).upload(shareInfo.uploadUrl, requestBody);
        uploadCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // A non-2xx response takes the same path as a network failure.
                if (!response.isSuccessful()) {
                    LogUtil.logError("上传失败");
                    onUploadFailed();
                    return;
                }
                uploaded = true;
                uploading = false;
                uploadStatusView.setText("已上传");
                uploadStatusView.setTextColor(context.getResources().getColor(R.color.primary));
                // Re-trigger the share button that started the upload
                clickedView.performClick();
                // The full panel is restored after the replayed tap has opened the share dialog.
                collapsePanel();
                uploadCall = null;
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                LogUtil.logError("上传失败");
                t.printStackTrace();
                onUploadFailed();
            }
        });
        // Resizing and the first progress tick start right after the call is enqueued, before any
        // response can arrive.
        expandPanel();
        progressHandler.sendEmptyMessage(0);
    }

    /**
     * Entry point after recording; it does nothing while the show animation is still running.
     * Fields are stored before resetState and requestShareInfo, which read them, and the thumbnail
     * is deferred two seconds through the container's queue.
     */
    public void showPanel(GameResponseBean.Active active, int lensIndex, String videoPath, LensBean lens) {
        if (showing) {
            return;
        }
        showing = true;
        saved = false;
        this.videoPath = videoPath;
        this.active = active;
        this.lensIndex = lensIndex;
        this.lens = lens;
        container.setVisibility(View.VISIBLE);
        shareLayout.startAnimation(showAnimation);
        container.postDelayed(ShowThumbnailRunnable.create(this, videoPath), 2000);
        resetState();
        requestShareInfo();
    }

    /**
     * Asks the share service for the platforms and upload details of the current lens, with
     * threading from LogoUploader.scheduledResult. A reply without a platform list is dropped and
     * leaves any earlier shareInfo in place.
     */
    private void requestShareInfo() {
        RequestBody body = new RequestBodyBuilder()
                .put("lensId", lens.id)
                .put("contentType", "application/otcet-stream")
                .toBody();
        retrofit.create(ShareApi.class).info(body)
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber<VideoShare>() {
                    @Override
                    public void _onNext(VideoShare bean) {
                        onShareInfo(bean);
                    }

                    public void onShareInfo(VideoShare videoShare) {
                        if (videoShare != null && videoShare.platform != null) {
                            shareInfo = videoShare;
                            showPlatforms();
                        }
                    }
                });
    }

    /**
     * Common reset for failure and cancel: it clears the flags and percent, restores the panel
     * height and sends message 1 so the progress loop stops.
     */
    private void onUploadFailed() {
        uploading = false;
        uploaded = false;
        uploadPercent = 0;
        collapsePanel();
        uploadStatusView.setText("未上传");
        progressHandler.sendEmptyMessage(1);
        uploadCall = null;
    }

    /**
     * Applies each animated height value to the share layout; expandPanel and collapsePanel both
     * use it.
     */
    ValueAnimator.AnimatorUpdateListener heightUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ViewGroup.LayoutParams layoutParams = shareLayout.getLayoutParams();
            layoutParams.height = (int) animation.getAnimatedValue();
            shareLayout.setLayoutParams(layoutParams);
        }
    };

    /**
     * Animates the layout from its measured height to 170 dp over 400 ms and records both heights
     * for collapsePanel.
     */
    private void expandPanel() {
        panelHeight = shareLayout.getHeight();
        collapsedHeight = ViewUtils.dp2px(context, 170);
        ValueAnimator animator = ValueAnimator.ofInt(panelHeight, collapsedHeight);
        animator.addUpdateListener(heightUpdateListener);
        animator.setDuration(400);
        animator.start();
        // The end listener is added after start; this still works because the end callback arrives
        // later on the same thread.
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // An upload that ended or was cancelled meanwhile has already collapsed the panel.
                if (uploading) {
                    cancelButton.setVisibility(View.VISIBLE);
                    contentView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Shows the content again at once and animates from the 170 dp height back to the height saved
     * by expandPanel.
     */
    private void collapsePanel() {
        cancelButton.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(collapsedHeight, panelHeight);
        animator.addUpdateListener(heightUpdateListener);
        animator.setDuration(400);
        animator.start();
    }

    /**
     * Builds the landing url from shareInfo.shareUrl, adding the user's nickname, the last path
     * segment of their avatar and the video url as query parameters. Example: an avatar path
     * ending in a/b/c.png adds c.png, and an empty avatar adds an empty value.
     */
    private String buildShareUrl() {
        String logoUrl = CustomApplication.getCurrentUser().logo;
        if (TextUtils.isEmpty(logoUrl)) {
            logoUrl = "";
        } else {
            logoUrl = logoUrl.substring(logoUrl.lastIndexOf("/") + 1);
        }
        Uri uri = Uri.parse(shareInfo.shareUrl).buildUpon()
                .appendQueryParameter("username", CustomApplication.getCurrentUser().nickname)
                .appendQueryParameter("avatarURL", logoUrl)
                .appendQueryParameter("videoURL", shareInfo.resUrl)
                .build();
        String url = uri.toString();
        LogUtil.logError("url=" + url);
        return url;
    }

    /**
     * Starts the hide animation and posts RecordVideoShareCloseEvent at once; the container is
     * hidden only when the animation ends.
     */
    public void hidePanel() {
        if (hiding) {
            return;
        }
        hiding = true;
        shareLayout.startAnimation(hideAnimation);
        eventBus.post(new RecordVideoShareCloseEvent());
    }

    /**
     * Shared by both animation sets. When either one ends it clears its flag, with showing checked
     * first, and only the end of a hide animation hides the container.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (showing) {
                showing = false;
            } else if (hiding) {
                hiding = false;
                container.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Handles the four ShareSDK buttons; taps before shareInfo arrives are ignored. Before an
     * upload the tap is remembered and starts the upload. After it, including the tap replayed by
     * startUpload, it logs a per-platform event and shares using the button's tag.
     */
    @Override
    public void onClick(View v) {
        if (shareInfo != null) {
            clickedView = v;
            if (!uploaded) {
                startUpload();
            } else {
                if (v == momentsButton) {
                    reportEvent("share_moments");
                } else if (v == qqButton) {
                    reportEvent("share_qq");
                } else if (v == wechatButton) {
                    reportEvent("share_wechat");
                } else if (v == weiboButton) {
                    reportEvent("share_weibo");
                }
                shareToPlatform((String) v.getTag());
            }
        }
    }
}
