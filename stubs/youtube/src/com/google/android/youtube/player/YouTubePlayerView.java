// Stand-in for the YouTube Android Player API jar (not published on any Maven repository).
// The player renders nothing: it keeps the loaded video's position on a clock while playing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * Hands any non-empty key a clock-driven player through a posted callback, whereas the real view
 * validates the key with the YouTube service.
 */
public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        post(() -> {
            if (TextUtils.isEmpty(developerKey)) {
                listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
            } else {
                listener.onInitializationSuccess(this, new ClockPlayer(), false);
            }
        });
    }

    private static final class ClockPlayer implements YouTubePlayer {
        private boolean fullscreen;
        private OnFullscreenListener fullscreenListener;
        private int positionMillis;
        private long playingSince = -1;
        private boolean released;

        @Override
        public void setFullscreen(boolean fullscreen) {
            checkReleased();
            boolean changed = this.fullscreen != fullscreen;
            this.fullscreen = fullscreen;
            if (changed && fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        /**
         * Flags have no effect here.
         */
        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        /**
         * Ignores the video id, which the real player loads and plays.
         */
        @Override
        public void loadVideo(String videoId, int timeMillis) {
            checkReleased();
            positionMillis = timeMillis;
            playingSince = SystemClock.uptimeMillis();
        }

        @Override
        public int getCurrentTimeMillis() {
            checkReleased();
            return playingSince < 0 ? positionMillis : positionMillis + (int) (SystemClock.uptimeMillis() - playingSince);
        }

        @Override
        public boolean isPlaying() {
            checkReleased();
            return playingSince >= 0;
        }

        @Override
        public void release() {
            released = true;
        }

        private void checkReleased() {
            if (released) {
                throw new IllegalStateException("This YouTubePlayer has been released");
            }
        }
    }
}
