/*
 * Drives one downloadable resource row. bindContent reads the section and chooses one of three
 * views: a resumed download, an equip button when every listed file is already present, or a plain
 * download icon. Tapping the icon calls onDownloadClick, which binds DownloadService or reuses its
 * binder to start the download with progressCallback. The service reports through
 * DownloadCallbackBridge into onDownloadProgress, which posts to the UI thread to update the
 * progress drawable, reset the flag, or show a success icon that turns into the equip button a
 * second later. The equip button and the row post the section's functions on the event bus, and
 * onDestroy cancels the download and unbinds.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.PageData;
import cn.hz.ycqy.wonderlens.service.DownloadService;
import cn.hz.ycqy.wonderlens.service.ProgressListener;
import cn.hz.ycqy.wonderlens.util.FileUtil;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import java.io.File;

/** 资源下载状态和操作 */
public class DownloadHolder extends BaseViewHolder {
    private ImageView iconView;
    private TextView nameView, sizeView;
    private ButtonLayout actionLayout; // 装备按钮
    private ImageView downloadView; // 下载动作图标
    private DownloadService.DownloadBinder binder;
    private File cacheDir; // 下载目录
    /**
     * onDownloadClick reads this flag to decide between starting and cancelling. showDownloading
     * sets it, and a cancel or a reported failure clears it.
     */
    private boolean downloading = false; // 标记当前是否正在下载
    /**
     * Holds bindService's result, so onDestroy only unbinds a connection that was actually made.
     */
    private boolean bound = false; // 标记下载服务是否已绑定
    private PageData.Function contentFunction, buttonFunction; // 点击内容和按钮时提交的指令
    private Drawable levelDrawable; // 下载进度图标
    /**
     * A value of 2 means equipped; showEquipButton branches on it.
     */
    private int state; // 装备状态
    private String resource; // 下载资源地址
    /**
     * One bridge per holder. The same object goes to startDownload and to replaceListener, so a
     * running download can report to this holder again after a rebind.
     */
    private ProgressListener progressCallback = DownloadCallbackBridge.create(this);
    /**
     * The download starts only once the binder arrives, using the cacheDir and resource current at
     * that moment.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // 启动下载
            binder = (DownloadService.DownloadBinder) service;
            binder.startDownload(cacheDir, resource, progressCallback);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // 停止下载
            binder.cancelDownload(resource);
        }
    };
    private View.OnClickListener contentClickListener = ContentClickListener.create(this);
    private View.OnClickListener toggleClickListener = DownloadToggleListener.create(this);
    private View.OnClickListener actionClickListener = ActionClickListener.create(this);

    public DownloadHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(contentClickListener);
        // Fixed at construction, so every download started by this holder is written into this
        // directory.
        cacheDir = new File(FileUtil.getGdxCacheDir(context));
        iconView = (ImageView) itemView.findViewById(R.id.ivIcon);
        nameView = (TextView) itemView.findViewById(R.id.tvName);
        sizeView = (TextView) itemView.findViewById(R.id.tvSize);
        actionLayout = (ButtonLayout) itemView.findViewById(R.id.sbAction);
        downloadView = (ImageView) itemView.findViewById(R.id.ivDownload);
    }

    // 下载完成显示已完成图标，1秒后显示装备按钮
    final void showDownloaded() {
        // This undoes the -90 rotation that showDownloading applies, so the success icon stands
        // upright. It also removes the click listener, so the finished icon cannot restart a
        // download until bindContent sets it again.
        downloadView.setRotation(0);
        downloadView.setOnClickListener(null);
        downloadView.setBackgroundResource(0);
        downloadView.setImageResource(R.drawable.icon_success); // 显示下载完成图标
        // After 1000 ms the success icon is replaced by the equip button through refreshState.
        downloadView.postDelayed(() -> refreshState(), 1000);
    }

    // 刷新操作按钮的状态
    final void refreshState() {
        showEquipButton(); // 显示装备或已装备
    }

    // 下载失败时重置下载状态
    final void resetDownloading() {
        downloading = false;
    }

    // 更新下载进度图标
    void updateProgress(long current, long total) {
        if (levelDrawable != null) {
            // Drawable levels run from 0 to 10000. For example, 300 of 1000 bytes gives 300 *
            // 10000 / 1000 = 3000, a 30% level. Nothing happens before showDownloading has created
            // the drawable.
            levelDrawable.setLevel((int) (current * 10000L / total + 0.5));
        }
    }

    // 下载进度回调，在UI线程中更新或重置当前进度
    void onDownloadProgress(long now, long total, boolean done) {
        // Every branch posts to the UI thread, which requires context to be an Activity. A total
        // of -1 marks failure and only clears the downloading flag, done marks completion, and any
        // other report is progress.
        if (total == -1) { // 下载失败
            ((Activity) context).runOnUiThread(() -> resetDownloading());
        } else if (done) { // 下载完成
            ((Activity) context).runOnUiThread(() -> showDownloaded());
        } else { // 更新进度
            ((Activity) context).runOnUiThread(() -> updateProgress(now, total));
        }
    }

    void onAction(View v) {
        // Without a button function the click is ignored. The function's parameters are filled
        // from the section child before it is posted.
        if (buttonFunction != null) {
            // 发送数据
            buttonFunction.flatParamList(section.getChild());
            eventBus.post(buttonFunction);
        }
    }

    // 开始下载或者恢复下载图标
    void onDownloadClick(View v) {
        // Each tap toggles between starting and cancelling.
        if (!downloading) {
            showDownloading();
            // The first start binds the service, and the download then begins in
            // onServiceConnected. With a binder already present, replaceListener returning true
            // means this resource is still downloading and now reports here, so nothing new is
            // started.
            if (binder == null) {
                // 开启下载服务
                Intent intent = new Intent(context, DownloadService.class);
                bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } else if (!DownloadService.replaceListener(resource, progressCallback)) {
                // 已连接的服务不会再次回调onServiceConnected，直接开始下载
                binder.startDownload(cacheDir, resource, progressCallback);
            }
        } else {
            // 停止更新进度，仍在进行的下载可在下次点击时接回
            if (binder != null) {
                binder.cancelDownload(resource);
            }
            // Returns to the plain download icon without the progress background.
            downloading = false;
            downloadView.setBackgroundResource(0);
            downloadView.setImageResource(R.drawable.icon_download);
        }
    }

    // 点击资源视图，执行对应操作
    final void onContentClick(View v) {
        // Same pattern as onAction, using the function posted when the whole row is clicked.
        if (contentFunction != null) {
            contentFunction.flatParamList(section.getChild());
            eventBus.post(contentFunction);
        }
    }

    @Override
    public void onDestroy() {
        // 取消下载
        if (binder != null) {
            // The binder is cleared so a later onDownloadClick binds the service again instead of
            // using this binder.
            binder.cancelDownload(resource);
            binder = null;
        }
        // Unbinds only if bindService succeeded, and clears the flag so a repeated onDestroy does
        // nothing.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

    // 显示装备按钮或者已装备
    public void showEquipButton() {
        downloadView.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);
        String buttonContent = section.getButtonContent();
        // At state 2 the label is the section's button text, or R.string.equipped when that is
        // empty, with style 4 and no click action set here. Otherwise the label is that text or
        // R.string.equip, with actionClickListener and style 1.
        if (state == 2) { // 已装备
            actionLayout.setContentText(TextUtils.isEmpty(buttonContent) ? context
                    .getString(R.string.equipped) : buttonContent).setStyle(4);
        } else if (TextUtils.isEmpty(buttonContent)) {
            actionLayout.setContentText(context.getString(R.string.equip))
                    .setClickAction(actionClickListener).setStyle(1);
        } else {
            actionLayout.setContentText(buttonContent).setClickAction(actionClickListener)
                    .setStyle(1);
        }
    }

    // 显示下载动画
    public void showDownloading() {
        downloading = true;
        actionLayout.setVisibility(View.GONE);
        downloadView.setVisibility(View.VISIBLE);
        downloadView.setBackgroundResource(R.drawable.download_progress_background);
        // A fresh drawable is created on each start, and updateProgress writes its level into this
        // instance.
        levelDrawable = context.getResources().getDrawable(R.drawable.download_progress);
        downloadView.setImageDrawable(levelDrawable);
        downloadView.setRotation(-90); // 从顶部开始顺时针顺序
    }

    @Override
    protected void bindContent() {
        // Set again on every bind because showDownloaded removes it.
        downloadView.setOnClickListener(toggleClickListener);
        com.bumptech.glide.Glide.with(context).load(section.getIcon()).into(iconView);
        nameView.setText(section.contentAsString());
        String size = section.getHint();
        if (TextUtils.isEmpty(size)) {
            sizeView.setVisibility(View.GONE);
        } else {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(size);
        }
        // A locked section only gets a style-0 button. state, resource and both functions keep
        // whatever an earlier bind left in them.
        if (section.isLocked()) {
            actionLayout.setContentText(section.getButtonContent()).setStyle(0);
        } else {
            state = section.getState();
            resource = section.getResource();
            buttonFunction = section.getOnButtonClick();
            contentFunction = section.getOnContentClick();
            // True means the service still has this resource downloading; the holder takes over
            // its progress reports and shows the progress view.
            if (DownloadService.replaceListener(resource, progressCallback)) {
                showDownloading(); // 恢复之前的下载
            } else {
                boolean downloaded = true;
                // wlkey lists file names separated by ';', and the resource counts as downloaded
                // only if every name exists in downloads. For example, "a.zip;b.png" with b.png
                // missing shows the download icon. An empty wlkey leaves downloaded true, so the
                // equip button is shown.
                String wlkey = section.getWlkey();
                if (!TextUtils.isEmpty(wlkey)) {
                    // 判断资源是不是已经下载过
                    String[] keys = wlkey.split(";");
                    if (keys != null) {
                        int N = keys.length;
                        if (N != 0) {
                            for (int i = 0; i < N; i++) {
                                if (!FileUtil.fileExistsInDownloads(context, keys[i])) {
                                    downloaded = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                if (downloaded) {
                    showEquipButton(); // 已下载，显示装备或已装备
                } else {
                    // Not downloaded: clear the flag and the rotation, and show the plain download
                    // icon in place of the button.
                    downloading = false;
                    downloadView.setRotation(0);
                    downloadView.setVisibility(View.VISIBLE);
                    actionLayout.setVisibility(View.GONE);
                    downloadView.setBackgroundResource(0);
                    downloadView.setImageResource(R.drawable.icon_download);
                }
            }
        }
    }
}
