/*
 * Binds a video section (source, snapshot, duration, width, height) to a WlVideoView and starts it
 * at the position the section holds. Like the audio holder, it pauses its player when the event
 * bus announces a different media view. onStop also writes the current playback position into the
 * section's child map under "position", so the section keeps where playback stopped.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;

import org.greenrobot.eventbus.Subscribe;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.model.MediaHolder;
import cn.hz.ycqy.wonderlens.widget.media.WlVideoView;

public class VideoViewHolder extends BaseViewHolder {

    private WlVideoView videoView;

    public VideoViewHolder(View itemView) {
        super(itemView);
        videoView = (WlVideoView) itemView.findViewById(R.id.video);
        videoView.setThemeColor(context.getResources().getColor(R.color.text_black));
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterBus();
        videoView.suspend();

    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterBus();
        videoView.suspend();

        // Stores the position on the section itself, which outlives this holder's view binding.
        section.getChild().put("position", videoView.getCurrentPosition());
    }

    @Override
    public void onDestroy() {
        unregisterBus();
        videoView.release();
    }

    @Subscribe
    public void onNewMedia(MediaHolder mediaHolder) {
        // Reference comparison ignores the holder's own announcement; the pause is marked as
        // user-initiated.
        if (mediaHolder.media != videoView) {
            videoView.pause();
            videoView.setIsUserPause(true);
        }
    }

    @Override
    protected void bindContent() {
        videoView.setup(section.contentAsString(),
                section.getSnapshot(),
                section.getDuration(),
                section.getWidth(),
                section.getHeight());
        // Restores the start position from the section, after setup has loaded the source.
        videoView.setInitialPosition(section.getPosition());
        registerBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBus();
    }
}
