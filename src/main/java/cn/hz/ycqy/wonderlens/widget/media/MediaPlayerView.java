package cn.hz.ycqy.wonderlens.widget.media;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.hz.ycqy.wonderlens.model.MediaHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Base of the page's audio and video players. A player that starts announces itself with a
 * MediaHolder on the default EventBus, so the others pause; only one plays at a time.
 */
public abstract class MediaPlayerView extends FrameLayout {

    /**
     * Set when the user paused this player, or when another player took over; a paused player
     * set so is not resumed on its own.
     */
    protected boolean isUserPause;

    public MediaPlayerView(Context context) {
        super(context);
    }

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsUserPause(boolean isUserPause) {
        this.isUserPause = isUserPause;
    }

    /**
     * Tells the other players that this one is starting.
     */
    protected void announcePlaying() {
        EventBus.getDefault().post(new MediaHolder(this));
    }

    public abstract void pause();

    public abstract void stop();

    public abstract void suspend();

    public abstract void release();

    /**
     * Seconds as m:ss, e.g. 75 gives "1:15".
     */
    protected static String formatDuration(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
