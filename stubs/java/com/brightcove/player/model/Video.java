package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

/**
 * Stand-in for the Brightcove player's Video (not served): just the URL to play.
 */
public class Video {

    private final String url;

    private Video(String url) {
        this.url = url;
    }

    public static Video createVideo(String url, DeliveryType deliveryType) {
        return new Video(url);
    }

    public String getUrl() {
        return url;
    }
}
