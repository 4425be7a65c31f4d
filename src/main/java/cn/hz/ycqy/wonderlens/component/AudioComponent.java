/*
 * Shows one audio item in an inflated player view and keeps only one media playing at a time.
 * createView registers on the event bus, and onNewMedia stops this player and marks it user-paused
 * when a MediaHolder names a different media view. onStart and onStop pair bus registration with
 * resume and pause, and onDestroy releases the player.
 */
package cn.hz.ycqy.wonderlens.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.hz.ycqy.wonderlens.R;
import cn.hz.ycqy.wonderlens.bean.NodeData;
import cn.hz.ycqy.wonderlens.model.MediaHolder;
import cn.hz.ycqy.wonderlens.util.LogUtil;
import cn.hz.ycqy.wonderlens.widget.media.WlAudioView;

import org.greenrobot.eventbus.Subscribe;

public class AudioComponent extends BaseComponent<NodeData.Item> {
    WlAudioView audioView;


    public AudioComponent(Context context) {
        super(context);
    }

    @Override
    protected void bind() {
        audioView.setup("xxx", item.contentAsString(), item.duration);
    }

    @Override
    protected void createView(ViewGroup parent) {
        rootView = (ViewGroup) View.inflate(context, R.layout.component_audio, null);
        audioView = (WlAudioView) rootView.findViewById(R.id.audio);
        registerEventBus();
    }

    @Override
    public void onStart() {
        registerEventBus();
        audioView.resume();
    }

    @Override
    public void onStop() {
        unregisterEventBus();
        audioView.pause();
    }

    @Override
    public void onDestroy() {
        LogUtil.logError(" component onDestroy");
        audioView.release();
    }


    @Subscribe
    public void onNewMedia(MediaHolder mediaHolder) {
        LogUtil.logError("onNewMedia " + mediaHolder.media + ",this=" + audioView);
        // Compared by reference, so a post naming this component's own view leaves playback
        // running.
        if (mediaHolder.media != audioView) {
            // 其他媒体开始播放
            audioView.setIsUserPause(true);
            // stop
            audioView.stop();
        }
    }
}
