// Stand-in for the YouTube Android Player API jar (not published on any Maven repository).
package com.google.android.youtube.player;

/**
 * Lacks many methods of the real interface, such as play, pause and seekToMillis.
 */
public interface YouTubePlayer {
    int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;

    void setFullscreen(boolean fullscreen);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setFullscreenControlFlags(int flags);

    void loadVideo(String videoId, int timeMillis);

    int getCurrentTimeMillis();

    boolean isPlaying();

    void release();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
