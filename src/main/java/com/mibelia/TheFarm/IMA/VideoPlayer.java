package com.mibelia.TheFarm.IMA;

/**
 * Playback control used by the IMA code; seekTo takes milliseconds.
 */
public interface VideoPlayer {

    /**
     * A registered callback receives play, pause, resume, error and completion events until it is
     * removed.
     */
    public void addPlayerCallback(PlayerCallback callback);

    public void removePlayerCallback(PlayerCallback callback);

    public void setVideoPath(String videoPath);

    public void seekTo(int millis);

    public void play();

    public void pause();

    public void disablePlaybackControls();

    public void enablePlaybackControls();

    public int getDuration();

    public int getCurrentPosition();

    public void stopPlayback();

    /**
     * Reports play-/pause state changes as well as error and completed events
     * for the video being played.
     */
    public interface PlayerCallback {

        public void onPlay();

        public void onPause();

        public void onResume();

        public void onError();

        public void onCompleted();
    }

}
