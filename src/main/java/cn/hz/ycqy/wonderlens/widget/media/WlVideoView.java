package cn.hz.ycqy.wonderlens.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.hz.ycqy.wonderlens.model.IntPair;

import com.bumptech.glide.Glide;

/**
 * Video player of a page section, over Android's VideoView. Until played it shows the snapshot
 * with a play button and the duration; a tap plays or pauses. Its height follows the video's
 * width and height.
 */
public class WlVideoView extends MediaPlayerView {

    private final VideoView videoView;
    private final ImageView snapshotView;
    private final ImageView playButton;
    private final TextView durationView;

    private String url;
    private int videoWidth;
    private int videoHeight;
    /**
     * Where playback starts, in milliseconds; also keeps the position while the player is
     * suspended.
     */
    private int initialPosition;
    private boolean prepared;
    /**
     * Set when play was asked for before the video was ready; runPendingAction then starts it.
     */
    private boolean pendingStart;

    public WlVideoView(Context context) {
        super(context);
        videoView = new VideoView(context);
        snapshotView = new ImageView(context);
        playButton = new ImageView(context);
        durationView = new TextView(context);
        init();
    }

    public WlVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        snapshotView = new ImageView(context);
        playButton = new ImageView(context);
        durationView = new TextView(context);
        init();
    }

    private void init() {
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        snapshotView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(snapshotView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playButton.setImageResource(android.R.drawable.ic_media_play);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        durationView.setTextColor(Color.WHITE);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        durationView.setPadding(padding, padding, padding, padding);
        addView(durationView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                post(WlVideoViewRunnable.create(WlVideoView.this));
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                initialPosition = 0;
                showCover();
            }
        });
        setOnClickListener(WlVideoViewClickListener.create(this));
    }

    /**
     * Colours the play button and the duration.
     */
    public void setThemeColor(int color) {
        playButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        durationView.setTextColor(color);
    }

    /**
     * duration is in seconds; width and height give the video's shape.
     */
    public void setup(String url, String snapshot, int duration, int width, int height) {
        if (this.url != null && !this.url.equals(url)) {
            stop();
        }
        this.url = url;
        this.videoWidth = width;
        this.videoHeight = height;
        durationView.setText(formatDuration(duration));
        Glide.with(getContext()).load(snapshot).into(snapshotView);
        showCover();
        requestLayout();
    }

    public void setInitialPosition(int position) {
        initialPosition = position;
    }

    public int getCurrentPosition() {
        return prepared ? videoView.getCurrentPosition() : initialPosition;
    }

    /**
     * A tap plays a stopped or paused video and pauses a playing one.
     */
    void onViewClick(View view) {
        if (videoView.isPlaying()) {
            setIsUserPause(true);
            pause();
        } else {
            play();
        }
    }

    private void play() {
        if (url == null) {
            return;
        }
        setIsUserPause(false);
        announcePlaying();
        playButton.setVisibility(View.GONE);
        pendingStart = true;
        if (prepared) {
            runPendingAction();
        } else {
            videoView.setVideoURI(Uri.parse(url));
        }
    }

    /**
     * Starts the playback that waited for the video to be ready, from initialPosition.
     */
    void runPendingAction() {
        if (!pendingStart || !prepared) {
            return;
        }
        pendingStart = false;
        if (initialPosition > 0) {
            videoView.seekTo(initialPosition);
            initialPosition = 0;
        }
        snapshotView.setVisibility(View.GONE);
        durationView.setVisibility(View.GONE);
        videoView.start();
    }

    @Override
    public void pause() {
        pendingStart = false;
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        playButton.setVisibility(View.VISIBLE);
    }

    /**
     * Ends playback; the next play starts from the beginning.
     */
    @Override
    public void stop() {
        videoView.stopPlayback();
        prepared = false;
        initialPosition = 0;
        showCover();
    }

    /**
     * Frees the player but keeps the position, so the next play goes on from there.
     */
    @Override
    public void suspend() {
        initialPosition = getCurrentPosition();
        videoView.stopPlayback();
        prepared = false;
        showCover();
    }

    @Override
    public void release() {
        videoView.stopPlayback();
        prepared = false;
        pendingStart = false;
    }

    /**
     * Called as the page scrolls; a playing video that has left the screen pauses.
     */
    public void onScrollChange(IntPair offset) {
        if (videoView.isPlaying() && !getLocalVisibleRect(new Rect())) {
            pause();
        }
    }

    private void showCover() {
        pendingStart = false;
        snapshotView.setVisibility(View.VISIBLE);
        durationView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth > 0 && videoHeight > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * videoHeight / videoWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
