package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the Google IMA SDK's VideoAdPlayer (not served): only the player type and its
 * callback interface.
 */
public interface VideoAdPlayer {

    /** Playback events of an ad. */
    interface VideoAdPlayerCallback {
        void onPlay();

        void onVolumeChanged(int percentage);

        void onPause();

        void onResume();

        void onEnded();

        void onError();
    }
}
