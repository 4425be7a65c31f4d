package cn.hz.ycqy.wonderlens.component;

import android.view.View;

/**
 * Click listener bound to one ImageButtonComponent; each click starts its expiry check.
 * Bound to a DownloadItemHolder instead (button of an item not in state 2), it runs
 * owner.checkDownload.
 */
final class CheckClickListener implements View.OnClickListener {
  private final ImageButtonComponent owner;
  private final DownloadItemHolder downloadOwner;

  private CheckClickListener(ImageButtonComponent owner) {
    this.owner = owner;
    this.downloadOwner = null;
  }

  private CheckClickListener(DownloadItemHolder downloadOwner) {
    this.owner = null;
    this.downloadOwner = downloadOwner;
  }

  public static View.OnClickListener create(ImageButtonComponent owner) {
    return new CheckClickListener(owner);
  }

  public static View.OnClickListener create(DownloadItemHolder owner) {
    return new CheckClickListener(owner);
  }

  @Override
  public void onClick(final android.view.View view) {
    if (downloadOwner != null) {
      downloadOwner.checkDownload(view);
      return;
    }
    owner.checkExpired(view);
  }
}
