/*
 * Binds an audio section (hint, source string, duration) to a WlAudioView and keeps only one media
 * item playing. While registered on the event bus, it pauses its own player whenever a MediaHolder
 * naming a different media view arrives. It registers on bind and resume, and unregisters on pause
 * and destroy, where it also suspends or releases the player.
 */
package cn.hz.ycqy.wonderlens.holder;

import android.view.View;

import org.greenrobot.eventbus.Subscribe;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.model.MediaHolder;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.widget.media.WlAudioView;

public class AudioViewHolder extends BaseViewHolder {
    private WlAudioView audioView;

    public AudioViewHolder(View itemView) {
        super(itemView);
        audioView = (WlAudioView) itemView.findViewById(R.id.audio);
    }

    @Override
    public void onPause() {
        unregisterBus();
        audioView.suspend();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtil.logError(" component onDestroy");
        unregisterBus();
        audioView.release();
    }

    @Subscribe
    public void onNewMedia(MediaHolder mediaHolder) {
        LogUtil.logError("onNewMedia " + mediaHolder.media + ",this=" + audioView);
        // Reference comparison, so the holder's own announcement is ignored; marking the pause as
        // user-initiated comes before pausing.
        if (mediaHolder.media != audioView) {
            audioView.setIsUserPause(true);
            audioView.pause();
        }
    }

    @Override
    protected void bindContent() {
        audioView.setup(section.getHint(), section.contentAsString(), section.getDuration());
        registerBus();
    }

    @Override
    public void onResume() {
        registerBus();
    }
}
