/*
 * Defers VideoSharePanel.showThumbnail for one video path. showPanel posts it to the container
 * with a two-second delay, so the thumbnail and duration fill in afterwards.
 */
package cn.hz.ycqy.wonderlens.download;

final class ShowThumbnailRunnable implements Runnable {
  private final VideoSharePanel panel;

  private final String path;

  private ShowThumbnailRunnable(VideoSharePanel panel, String path) {
    this.panel = panel;
    this.path = path;
  }

  public static Runnable create(VideoSharePanel panel, String path) {
    return new ShowThumbnailRunnable(panel, path);
  }

  @Override
  public void run() {
    panel.showThumbnail(path);
  }
}
