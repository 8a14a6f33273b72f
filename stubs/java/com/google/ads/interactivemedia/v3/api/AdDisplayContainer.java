package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.Collection;

/**
 * Stand-in for the Google IMA SDK's AdDisplayContainer (not served): accepts its settings and
 * does nothing with them, since no ad is shown.
 */
public class AdDisplayContainer {

    public void setPlayer(VideoAdPlayer player) {
    }

    public void setAdContainer(ViewGroup container) {
    }

    public void setCompanionSlots(Collection<CompanionAdSlot> slots) {
    }
}
