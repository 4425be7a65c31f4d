/*
 * Click listener that passes the clicked view to DownloadItemHolder.startDownload, which shows 0%
 * and then either reuses the service binder or binds to DownloadService.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class DownloadClickListener implements View.OnClickListener {
    private final DownloadItemHolder owner;

    private DownloadClickListener(DownloadItemHolder owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(DownloadItemHolder owner) {
        return new DownloadClickListener(owner);
    }

    @Override
    public void onClick(View p1) {
        owner.startDownload(p1);
    }
}
