/*
 * Wraps a framework VideoView that plays the added video's URL on start(); unlike Brightcove's
 * view, it emits no player events and ignores setMediaController.
 */
package com.brightcove.player.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.brightcove.player.analytics.Analytics;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.mediacontroller.BrightcoveMediaController;
import com.brightcove.player.model.Video;

/**
 * Stand-in for the Brightcove player's SeamlessVideoView (not served): a FrameLayout around a
 * framework VideoView, which plays the added video's URL on start(). It emits no player events.
 */
public class SeamlessVideoView extends FrameLayout {

    private final VideoView videoView;
    private final EventEmitter eventEmitter = new EventEmitter();
    private final Analytics analytics = new Analytics();
    private Video video;

    public SeamlessVideoView(Context context) {
        this(context, null);
    }

    public SeamlessVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMediaController(BrightcoveMediaController mediaController) {
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void add(Video video) {
        this.video = video;
    }

    public void start() {
        if (video != null && video.getUrl() != null) {
            videoView.setVideoURI(Uri.parse(video.getUrl()));
            videoView.start();
        }
    }
}
