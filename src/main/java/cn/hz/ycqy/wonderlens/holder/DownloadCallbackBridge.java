/*
 * Passes progress reports from the download service to DownloadHolder.onDownloadProgress, so each
 * holder hands the service a ProgressListener bound to itself.
 */
package cn.hz.ycqy.wonderlens.holder;

import cn.hz.ycqy.wonderlens.service.ProgressListener;

final class DownloadCallbackBridge implements ProgressListener {
  private final DownloadHolder holder;

  private DownloadCallbackBridge(DownloadHolder holder) {
    this.holder = holder;
  }

  public static ProgressListener create(DownloadHolder holder) {
    return new DownloadCallbackBridge(holder);
  }

  @Override
  public void onProgress(long now, long total, boolean done) {
    holder.onDownloadProgress(now,total,done);
  }
}
