package com.brightcove.player.media;

/**
 * Stand-in for the Brightcove player's DeliveryType (not served): only HLS.
 */
public enum DeliveryType {
    HLS
}
