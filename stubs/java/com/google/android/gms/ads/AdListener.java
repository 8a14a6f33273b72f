package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener (not served): only the load callback the app overrides.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
