package com.brightcove.player.model;

import java.util.Map;

/**
 * Stand-in for the Brightcove player's CuePoint (not served): built and passed on, never acted
 * on, since no ads play.
 */
public class CuePoint {

    /** Where the cue point sits relative to the video. */
    public enum PositionType {
        BEFORE
    }

    public CuePoint(PositionType positionType, String type, Map<String, Object> properties) {
    }
}
