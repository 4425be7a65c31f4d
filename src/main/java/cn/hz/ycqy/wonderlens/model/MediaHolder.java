/*
 * Wraps one media player view in a public field set by the constructor.
 */
package cn.hz.ycqy.wonderlens.model;

import cn.hz.ycqy.wonderlens.widget.media.MediaPlayerView;

public class MediaHolder {
    public MediaPlayerView media;

    public MediaHolder(MediaPlayerView media) {
        this.media = media;
    }
}
