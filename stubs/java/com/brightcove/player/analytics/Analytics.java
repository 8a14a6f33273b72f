package com.brightcove.player.analytics;

/**
 * Stand-in for the Brightcove player's Analytics (not served): nothing is reported.
 */
public class Analytics {

    public void setAccount(String account) {
    }
}
