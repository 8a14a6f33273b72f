package com.brightcove.player.model;

/**
 * Stand-in for the Brightcove player's Source (not served): only the type, which the app reads
 * from a "didSetSource" event.
 */
public class Source {
}
