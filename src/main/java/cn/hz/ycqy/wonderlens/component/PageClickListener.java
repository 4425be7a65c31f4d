/*
 * Click listener set on a strip item's whole row; it forwards the click to
 * DownloadItemHolder.openPage, which opens the detail page only when pageUrl is non-empty.
 */
package cn.hz.ycqy.wonderlens.component;

import android.view.View;

final class PageClickListener implements View.OnClickListener {
    private final DownloadItemHolder owner;

    private PageClickListener(DownloadItemHolder owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(DownloadItemHolder owner) {
        return new PageClickListener(owner);
    }

    @Override
    public void onClick(View p1) {
        owner.openPage(p1);
    }
}
