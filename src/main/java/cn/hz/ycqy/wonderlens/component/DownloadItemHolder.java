/*
 * Drives one downloadable list item: it shows the icon and text, picks the action button's state
 * from the download service and the files on disk, and runs the download, check and page actions.
 * A download click calls startDownload, which binds to DownloadService; the binder starts the
 * download and reports through progressListener. Its onProgress posts runnables to the UI thread
 * that show the percent, show the downloaded state, or fall back to not downloaded. downloadBinder
 * and bound carry the service state between startDownload and onDestroy, which cancels the
 * download and unbinds.
 */
package cn.hz.ycqy.wonderlens.component;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.ResultSubscriber;
import cn.hz.ycqy.wonderlens.LogoUploader;
import cn.hz.ycqy.wonderlens.api.Api;
import cn.hz.ycqy.wonderlens.bean.MessageResult;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.fragment.NodeDetailFragment;
import cn.hz.ycqy.wonderlens.model.CheckPassedEvent;
import cn.hz.ycqy.wonderlens.service.DownloadService;
import cn.hz.ycqy.wonderlens.service.ProgressListener;
import cn.hz.ycqy.wonderlens.util.FileUtil;
import cn.hz.ycqy.wonderlens.widget.ButtonLayout;

import java.io.File;

public class DownloadItemHolder extends BaseComponent<NodeData.Item> {

    private ImageView icon;
    private TextView name;
    private TextView size;
    private ButtonLayout actionButton;

    /**
     * Target directory for every startDownload call, resolved once in the constructor from
     * FileUtil's cache directory.
     */
    private File           cacheDir;
    /**
     * Null until onServiceConnected runs; once set, later startDownload calls reuse it and skip
     * rebinding.
     */
    private DownloadService.DownloadBinder downloadBinder;
    private boolean bound;

    /**
     * One forwarder per holder, so bind's replaceListener and every startDownload hand the service
     * the same listener object.
     */
    private ProgressListener progressListener = DownloadProgressForwarder.create(this);

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
            // The item read here is the one current when the connection arrives, not when
            // startDownload was clicked.
            downloadBinder.startDownload(cacheDir, item.resource, progressListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadBinder.cancelDownload(item.resource);
        }
    };

    private View.OnClickListener downloadClickListener = DownloadClickListener.create(this);
    private View.OnClickListener pageClickListener     = PageClickListener.create(this);
    public View.OnClickListener checkClickListener   = CheckClickListener.create(this);


    public DownloadItemHolder(Context context) {
        super(context);
        this.cacheDir = new File(FileUtil.getGdxCacheDir(context));
    }

    /**
     * Integer percent, computed as 100 * progress / total: progress 512 of total 2048 gives 51200
     * / 2048 = 25, shown as "25%". total must be nonzero. The null check covers progress that
     * arrives before createView has run.
     */
    void updateProgress(long progress, long total) {
        if (actionButton != null) {
            actionButton.setContentText(100 * progress / total + "%");
        }
    }
    /**
     * Runs on the service's thread, so each branch posts to the UI thread, and context must be an
     * Activity. A total of -1 is checked first and wins over done; otherwise done shows the
     * downloaded state, and any other report shows a percent.
     */
    final void onProgress(long progress, long total, boolean done) {
        if (total == -1) {
            ((Activity) context).runOnUiThread(ShowNotDownloadedRunnable.create(this));
        } else if (done) {
            ((Activity) context).runOnUiThread(DownloadCompletedRunnable.create(this));
        } else {
            ((Activity) context).runOnUiThread(ProgressUpdateRunnable.create(this, progress, total));
        }
    }

    /**
     * Style 2 is set before the request. The error path puts back style 1, so the button can be
     * clicked again. Success only posts CheckPassedEvent and leaves style 2 on this holder.
     */
    void checkDownload(View view) {
        actionButton.setStyle(2);

        callback.create(Api.class)
                .check(item.checkEndPoint)
                .compose(LogoUploader.scheduledResult())
                .subscribe(new ResultSubscriber() {
                    @Override
                    public void _onNext(Object result) {
                        // The subscriber gets an untyped value, which is cast to MessageResult
                        // here; its contents are not read.
                        handleResult((MessageResult) result);
                    }

                    public void handleResult(MessageResult result) {
                        eventBus.post(new CheckPassedEvent());
                    }

                    @Override
                    public void _onError(int type, String msg) {
                        super._onError(type, msg);
                        actionButton.setStyle(1);
                    }
                });
    }

    final void openPage(View view) {
        // A null or empty pageUrl makes the click do nothing.
        if (!TextUtils.isEmpty(item.pageUrl)) {
            NodeDetailFragment.start(context, item.pageUrl);
        }
    }

    /**
     * This shows 0% and, once connected, starts the download directly. Before that it binds, and
     * the download begins in onServiceConnected.
     */
    final void startDownload(View view) {
        actionButton.setContentText("0%")
                .setStyle(6);

        if (downloadBinder != null) {
            downloadBinder.startDownload(cacheDir, item.resource, progressListener);
            return;
        }
        Intent intent = new Intent(context, DownloadService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    /**
     * Restores the download text and click action; this is reached when the service reports a
     * total of -1.
     */
    private void showNotDownloadedState() {
        actionButton.setContentText(item.buttonNotDownloadedContent)
                .setClickAction(downloadClickListener)
                .setStyle(1);
    }



    final void onDownloadCompleted() {
        // The null check drops completion reports that arrive before createView has built the
        // button.
        if (actionButton != null) {
            showDownloadedState();
        }
    }

    final void onDownloadFailed() {
        // Same guard as onDownloadCompleted, for the failure report.
        if (actionButton != null) {
            showNotDownloadedState();
        }
    }

    @Override
    protected void bind() {
        com.bumptech.glide.Glide.with(context).load(item.icon).into(icon);

        // With no secondaryHint, the size line is hidden and the name shows the item's full
        // content; otherwise the name shows hint and the size line shows secondaryHint.
        if (TextUtils.isEmpty(item.secondaryHint)) {
            size.setVisibility(View.GONE);
            name.setText(item.contentAsString());
        } else {
            size.setVisibility(View.VISIBLE);
            name.setText(item.hint);
            size.setText(item.secondaryHint);
        }

        // Only "strip" items open a page when the whole row is clicked.
        if ("strip".equals(item.secondaryType)) {
            rootView.setOnClickListener(pageClickListener);
        }

        // The checks run in order. If the service still has a download for this resource,
        // replaceListener reattaches this holder's listener and the button shows style 2. Next, a
        // strip with state 0 shows the lose text in style 4. Otherwise the files on disk decide.
        if (DownloadService.replaceListener(item.resource, progressListener)) {
            actionButton.setStyle(2);
        } else if ("strip".equals(item.secondaryType) && item.state == 0) {
            actionButton.setContentText(item.buttonLoseContent)
                .setStyle(4);
        } else {
            // The item counts as downloaded unless a listed key is missing, so a null or empty
            // wlkey means downloaded. For example, wlkey "a;b" with only a in downloads stops at b
            // and gives false.
            boolean downloaded = true;

            if (!TextUtils.isEmpty(item.wlkey)) {
                String[] wlkeys = item.wlkey.split(";");
                int len;

                if (wlkeys != null && (len = wlkeys.length) != 0) {
                    for (int i = 0; i < len; ++i) {
                        // This local item shadows the field and holds one key from the split.
                        String item = wlkeys[i];
                        if (!FileUtil.fileExistsInDownloads(context, item)) {
                            downloaded = false;
                            break;
                        }
                    }
                }
            }
            if (downloaded) {
                showDownloadedState();
            } else {
                actionButton.setContentText(item.buttonNotDownloadedContent)
                        .setClickAction(downloadClickListener)
                        .setStyle(1);
            }
        }
    }

    @Override
    protected void createView(ViewGroup container) {
        // Inflated with no parent, so the caller is left to attach rootView.
        rootView = (ViewGroup) View.inflate(context, R.layout.component_download, null);
        icon = (ImageView) rootView.findViewById(R.id.ivIcon);
        name = (TextView) rootView.findViewById(R.id.tvName);
        size = (TextView) rootView.findViewById(R.id.tvSize);
        actionButton = (ButtonLayout) rootView.findViewById(R.id.sbAction);
    }

    @Override
    public void onDestroy() {
        // The binder is set only once the service has connected, so the cancel is skipped before
        // that. Any bind made by startDownload is undone here, connected or not.
        if (downloadBinder != null) {
            downloadBinder.cancelDownload(item.resource);
        }
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * A strip with state 2 shows the equipped text in style 4. Other strips show the downloaded
     * text with the check click action in style 1. Non-strip items show the downloaded text in
     * style 4 and get no new click action.
     */
    public void showDownloadedState() {
        if ("strip".equals(item.secondaryType)) {
            if (item.state == 2) {
                actionButton.setContentText(item.buttonEquipedContent)
                        .setStyle(4);
            } else {
                actionButton.setContentText(item.buttonDownloadedContent)
                        .setClickAction(checkClickListener)
                        .setStyle(1);
            }
        } else {
            actionButton.setContentText(item.buttonDownloadedContent)
                    .setStyle(4);
        }
    }


}
