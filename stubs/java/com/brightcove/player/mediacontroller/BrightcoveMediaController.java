package com.brightcove.player.mediacontroller;

import com.brightcove.player.view.SeamlessVideoView;

/**
 * Stand-in for the Brightcove player's BrightcoveMediaController (not served): it shows no
 * controls of its own.
 */
public class BrightcoveMediaController {

    public BrightcoveMediaController(SeamlessVideoView videoView) {
    }
}
