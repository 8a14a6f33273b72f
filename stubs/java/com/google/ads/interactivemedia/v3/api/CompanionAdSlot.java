package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

/**
 * Stand-in for the Google IMA SDK's CompanionAdSlot (not served): no companion ad is ever
 * placed in it.
 */
public class CompanionAdSlot {

    public void setContainer(ViewGroup container) {
    }

    public void setSize(int width, int height) {
    }
}
