/*
 * Runnable that, when run, calls runPendingAction on the video view it was created for, so that
 * view can post it for later.
 */
package cn.hz.ycqy.wonderlens.widget.media;

final class WlVideoViewRunnable implements Runnable {
    private final WlVideoView videoView;

    private WlVideoViewRunnable(WlVideoView videoView) {
        this.videoView = videoView;
    }

    public static Runnable create(WlVideoView videoView) {
        return new WlVideoViewRunnable(videoView);
    }

    @Override
    public void run() {
        videoView.runPendingAction();
    }
}
