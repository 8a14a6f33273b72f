package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdRequest (not served): an empty request made by its Builder.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
