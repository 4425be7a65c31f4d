/*
 * Shows a download dialog over a dimmed overlay, downloads an APK through a bound DownloadService
 * and hands the finished file to the system installer. startDownload stores the URL and plays the
 * show animations; when they end, the shared animation listener binds the service, and
 * onServiceConnected starts the download. Progress callbacks are moved onto the UI thread, where
 * they either resize the progress views or, on the completion callback, schedule installation. The
 * downloading, dismissing and bound flags tell the shared callbacks which step they are in, and
 * the context must be an Activity because it is cast for runOnUiThread and finish.
 */
package cn.hz.ycqy.wonderlens.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.service.DownloadService;
import cn.hz.ycqy.wonderlens.service.ProgressListener;
import cn.hz.ycqy.wonderlens.util.FileUtil;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import java.io.File;

/**
 * 描述:下载进度视图.
 */
public class DownloadProgressView {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 下载进度UI父布局
     */
    private FrameLayout container;

    /**
     * 下载主界面
     */
    private FrameLayout downloadContainer;

    /**
     * 进度百分比
     */
    private TextView progressText;

    /**
     * 用来占位的view
     */
    private View secondaryProgress;

    /**
     * 主要显示进度颜色的view
     */
    private View mainProgress;

    /**
     * 进度按钮
     */
    private ButtonLayout shadowButton;

    /**
     * 父布局上面的阴影层
     */
    private View overlay;

    /**
     * 中间下载框显示动画
     */
    private AnimationSet showAnimations;

    /**
     * 中间下载框隐藏动画
     */
    private AnimationSet hideAnimations;

    /**
     * 阴影层显示动画
     */
    private AlphaAnimation fadeInAnimation;

    /**
     * 阴影层隐藏动画
     */
    private AlphaAnimation fadeOutAnimation;

    /**
     * 动画执行监听,显示结束后绑定下载服务，隐藏结束后隐藏相关视图
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation supplied) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation supplied) {
            // The same listener is attached to both the show and hide sets, so these flags, not
            // the Animation argument, decide what runs; clearing downloading here lets a later
            // startDownload call through again.
            if (downloading) {
                downloading = false;
                // apkFile and url must both be set before binding, because onServiceConnected
                // reads them when it starts the download.
                apkFile = FileUtil.getWonderApkFile(context);
                Intent intent = new Intent(context, DownloadService.class);
                context.bindService(intent, serviceConnection,
                        Context.BIND_AUTO_CREATE);
                // bound records that bindService was called, so cancelDownload unbinds at most
                // once; unbinding a connection that is not bound throws IllegalArgumentException.
                bound = true;
            } else if (dismissing) {
                dismissing = false;
                overlay.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
            }
        }
    };

    /**
     * 进度控件宽带，由视图树的大小决定
     */
    private int progressWidth;

    /**
     * 动态改变键控件宽带
     */
    // indicates the relative value of the current progress [0-1]
    // 表示当前进度的相对值
    private void setProgressWidths(float svgProgress) {
        // For svgProgress 0.25 the text becomes "25%" and both views get a quarter of
        // progressWidth; the cast truncates, so 0.999 shows "99%".
        progressText.setText((int) (svgProgress * 100) + "%");
        // progressWidth stays 0 until the first global layout has run, so updates before then
        // leave both views at width zero.
        shadowButton.getLayoutParams().width = (int) (progressWidth * svgProgress);
        mainProgress.getLayoutParams().width = (int) (progressWidth * svgProgress);
        // Changing the LayoutParams object in place does not relayout by itself, hence the
        // explicit requests.
        shadowButton.requestLayout();
        mainProgress.requestLayout();
    }

    /**
     * 描述:布局完成后记录进度容器的宽度
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removed on the first call so the width is recorded once; the placeholder view's
            // width is the full track that progress is scaled against.
            secondaryProgress.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
            progressWidth = secondaryProgress.getWidth();
        }
    };

    /**
     * 描述:加载下载布局并初始化动画
     */
    public DownloadProgressView(Context context, FrameLayout container, View overlay) {
        this.context = context;
        this.container = container;
        this.overlay = overlay;
        initViews();
        initAnimations();
    }

    /**
     * 描述:在UI线程中处理进度回调
     */
    private void updateProgress(final long cur, final long max, boolean force) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views may only be changed on the UI thread, so each listener callback is
                // re-posted there whatever thread it arrived on.
                applyProgress(force, cur, max);
            }
        });
    }

    /**
     * 描述:设置进度，下载完成时延时一秒后执行安装
     */
    private void applyProgress(boolean force, final long cur, final long max) {
        // force marks the completion callback: cur and max are ignored, and installation runs one
        // second later through the container's message queue.
        if (force) {
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    installDownloadedApk();
                }
            }, 1000L);
        } else {
            // 1.0f forces float division; with cur 250 and max 1000 this gives 0.25, whereas long
            // division would give 0.
            setProgressWidths((1.0f * cur) / max);
        }
    }

    /**
     * 进度回调
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(long cur, long max, boolean force) {
            updateProgress(cur, max, force);
        }
    };

    /**
     * 下载服务的binder，用来下载apk包
     */
    private DownloadService.DownloadBinder binder;

    /**
     * service回调接口
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (DownloadService.DownloadBinder) service;
            binder.startDownloadWithSave(apkFile, url, progressListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder.cancelDownload(url);

        }
    };

    /**
     * 描述:初始化视图
     */
    private void initViews() {
        // The layout is inflated as children of container, so the lookups below search that
        // subtree.
        View.inflate(context, R.layout.app_download_layout, container);
        downloadContainer = (FrameLayout) container.findViewById(R.id.downloadContainer);
        progressText = (TextView) container.findViewById(R.id.tvProgress);
        secondaryProgress = container.findViewById(R.id.secondaryProgressView);
        // The width is not known until layout, so layoutListener records it rather than reading it
        // here.
        secondaryProgress.getViewTreeObserver().addOnGlobalLayoutListener(
                layoutListener);
        shadowButton = (ButtonLayout) container.findViewById(R.id.shadowButton);
        mainProgress = container.findViewById(R.id.mainProgressView);
    }

    /**
     * 描述:初始化动画
     */
    private void initAnimations() {
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeInAnimation.setDuration(300);
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOutAnimation.setDuration(300);

        // Both children run for 300 ms together, fading in while growing from 80% to full size
        // about the view's centre.
        showAnimations = new AnimationSet(true);
        showAnimations.setAnimationListener(animationListener);
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(300);
        showAnimations.addAnimation(aa);
        ScaleAnimation sa = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);

        sa.setDuration(300);
        showAnimations.addAnimation(sa);

        hideAnimations = new AnimationSet(true);
        hideAnimations.setAnimationListener(animationListener);
        AlphaAnimation aaHide = new AlphaAnimation(1, 0);
        aaHide.setDuration(300);
        hideAnimations.addAnimation(aaHide);
        ScaleAnimation saHide = new ScaleAnimation(1f, 0.8f, 1f, 0.8f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        saHide.setDuration(300);
        hideAnimations.addAnimation(saHide);
    }

    /**
     * 描述:下载完成后安装文件
     */
    final void installDownloadedApk() {
        installApk(apkFile);
    }

    private boolean downloading, dismissing, bound;

    /**
     * 描述:取消下载
     */
    public void cancelDownload() {
        if (binder != null) // 因为service可能尚未连接上，就调用取消方法，会crash
        {
            binder.cancelDownload(url);
        }
        if (bound) {
            bound = false;
            context.unbindService(serviceConnection);
        }
    }

    /**
     * 描述:下载保存的apk文件
     */
    private File apkFile;

    private String url;

    /**
     * 描述:运行安装软件
     */
    public void installApk(File apkFile) {
        Intent intent = new Intent();
        // NEW_TASK launches the installer in its own task; the hosting Activity is then finished,
        // closing the dialog's owner.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // Uri.fromFile gives a file URI, and this MIME type routes the intent to the package
        // installer.
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public void startDownload(String url) {
        // Repeat calls are ignored only while the show animation runs, since onAnimationEnd resets
        // downloading.
        if (!downloading) {
            downloading = true;
            this.url = url;
            overlay.setVisibility(View.VISIBLE);
            overlay.startAnimation(fadeInAnimation);
            container.setVisibility(View.VISIBLE);
            downloadContainer.startAnimation(showAnimations);
        }
    }
}
