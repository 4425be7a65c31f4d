package cn.hz.ycqy.wonderlens.widget.media;

import android.view.View;

/**
 * Click listener that passes the clicked view to the video view it was created for
 * (WlVideoView.onViewClick).
 */
final class WlVideoViewClickListener implements View.OnClickListener {
    private final WlVideoView videoView;

    private WlVideoViewClickListener(WlVideoView videoView) {
        this.videoView = videoView;
    }

    public static View.OnClickListener create(WlVideoView videoView) {
        return new WlVideoViewClickListener(videoView);
    }

    @Override
    public void onClick(View v) {
        videoView.onViewClick(v);
    }
}
