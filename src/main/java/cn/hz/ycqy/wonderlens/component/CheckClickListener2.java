/*
 * Click listener that hands each click, with the clicked view, to its owning DownloadItemHolder's
 * checkDownload; instances come only from the static create factory.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class CheckClickListener2 implements View.OnClickListener {
    private final DownloadItemHolder owner;

    private CheckClickListener2(DownloadItemHolder owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(DownloadItemHolder owner) {
        return new CheckClickListener2(owner);
    }

    @Override
    public void onClick(View p1) {
        owner.checkDownload(p1);
    }
}
