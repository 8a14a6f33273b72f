package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdSize (not served): only the BANNER constant.
 */
public class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
