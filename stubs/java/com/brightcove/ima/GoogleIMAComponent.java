package com.brightcove.ima;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.SeamlessVideoView;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Brightcove IMA plugin's GoogleIMAComponent (not served). It requests and
 * plays no ads: it offers a plain ad player and keeps the callbacks added to it.
 */
public class GoogleIMAComponent {

    private final VideoAdPlayer videoAdPlayer = new VideoAdPlayer() {
    };
    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<>();

    public GoogleIMAComponent(SeamlessVideoView videoView, EventEmitter eventEmitter) {
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }
}
