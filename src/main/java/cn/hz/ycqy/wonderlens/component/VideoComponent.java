/*
 * Plays one video item in a WlVideoView set up from the item's URL, snapshot, duration and size.
 * While registered on the event bus, it pauses itself when a MediaHolder event names a different
 * player, and passes scroll offsets on to the player.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.model.IntPair;
import cn.hz.ycqy.wonderlens.model.MediaHolder;
import cn.hz.ycqy.wonderlens.widget.media.WlVideoView;

import org.greenrobot.eventbus.Subscribe;

public class VideoComponent extends BaseComponent<NodeData.Item> {
    WlVideoView videoView;

    public VideoComponent(Context context) {
        super(context);
    }

    @Override
    protected void bind() {
        videoView.setup(item.contentAsString(),
                item.snapshot,
                item.duration,
                item.width,
                item.height);
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_video, null);
        videoView = (WlVideoView) rootView.findViewById(R.id.video);
        videoView.setThemeColor(context.getResources().getColor(R.color.text_black));
        // Registers when the view is built, so events arrive before the first onStart;
        // registerEventBus skips a second registration.
        registerEventBus();
    }

    @Override
    public void onStart() {
        registerEventBus();
    }

    @Override
    public void onStop() {
        // Unregisters first so no media or scroll event reaches the player while it is being
        // stopped.
        unregisterEventBus();
        videoView.stop();
    }

    @Override
    public void onDestroy() {
        videoView.release();
    }

    @Subscribe
    public void onNewMedia(MediaHolder media) {
        // Compares by reference, so only an event naming another player pauses this one, and the
        // pause counts as a user pause.
        if (media.media != videoView) {
            videoView.pause();
            videoView.setIsUserPause(true);
        }
    }

    @Subscribe
    public void onScrollChange(IntPair offset) {
        videoView.onScrollChange(offset);
    }
}
