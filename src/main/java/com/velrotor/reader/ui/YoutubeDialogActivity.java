/*
 * Plays one YouTube video full screen from a given start time and hands the playback position and
 * playing state back to the caller. onCreate reads the video id and start time from the launching
 * intent and initializes the player view with the API key. onInitializationSuccess then forces
 * full screen and loads the video. Leaving full screen and pressing back both go through
 * finishWithResponse, which records position and state, releases the player and finishes with
 * RESULT_OK. The resume, pause and destroy callbacks report app start, stop and destruction to the
 * tracker.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.velrotor.reader.R;
import com.velrotor.reader.base.AppResources;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.utilities.ApplicationTrackerHelper;

public class YoutubeDialogActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener,YouTubePlayer.OnFullscreenListener {
    /**
     * Request code for the recovery dialog shown on a user-recoverable initialization error.
     */
    private static final int YOUTUBE_RECOVERY_RESULT = 1;
    public static final String YOUTUBE_VIDEO_ID_DIALOG = "YOUTUBE_VIDEO_ID_DIALOG";
    /**
     * Carries the incoming start offset and the outgoing current position, both in milliseconds as
     * loadVideo and getCurrentTimeMillis use them.
     */
    public static final String YOUTUBE_TIMESTAMP_DIALOG = "YOUTUBE_TIMESTAMP_DIALOG";
    public static final String YOUTUBE_VIDEO_PLAYING_STATE = "YOUTUBE_VIDEO_PLAYING_STATE";
    private String mYouTubeVideoId;
    private int mTimeStamp;
    /**
     * Null until initialization succeeds; finishWithResponse checks it, so a back press before
     * then returns an intent without extras.
     */
    private YouTubePlayer mYouTubePlayer;
    private AppResources mResources;

    @Override
    public void onBackPressed() {
        finishWithResponse();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mResources = ContextHolder.Companion.getInstance().appResources;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.youtube_dialog);
        overridePendingTransition(0,0);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras; a missing timestamp reads as 0, so playback
        // starts at the beginning.
        mYouTubeVideoId = bundle.getString(YOUTUBE_VIDEO_ID_DIALOG);
        mTimeStamp = bundle.getInt(YOUTUBE_TIMESTAMP_DIALOG);

        final String API_KEY = mResources.getString(R.string.google_developer_api_key);
        YouTubePlayerView youtubeView = findViewById(R.id.youtube_player_view);
        // Initialization is asynchronous and reports back through this activity's
        // OnInitializedListener callbacks.
        youtubeView.initialize(API_KEY, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationTrackerHelper.getInstance().applicationStarted(AbstractTracker.StartingMethods.User);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationTrackerHelper.getInstance().applicationStopped();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ApplicationTrackerHelper.getInstance().applicationDestroyed();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        mYouTubePlayer = youTubePlayer;
        mYouTubePlayer.setFullscreen(true);
        // This listener is what turns leaving full screen into closing the activity.
        mYouTubePlayer.setOnFullscreenListener(this);
        mYouTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
        // Without an id the player is set up but loads nothing.
        if (!TextUtils.isEmpty(mYouTubeVideoId)) {
            mYouTubePlayer.loadVideo(mYouTubeVideoId, mTimeStamp);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Recoverable errors get the library's own error dialog; any other error shows a toast
        // with the result's text.
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(this, YOUTUBE_RECOVERY_RESULT).show();
        } else {
            Toast.makeText(this, mResources.getString(R.string.session_livestream_error_init, youTubeInitializationResult.toString()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
       // Only leaving full screen closes the activity; entering it changes nothing.
       if(!isFullscreen){
           finishWithResponse();
       }
    }

    /**
     * Position and playing state are read before release(), because the player must not be used
     * after it.
     */
    private void finishWithResponse() {
        Intent returnIntent = new Intent();
        if (mYouTubePlayer != null) {
            returnIntent.putExtra(YOUTUBE_TIMESTAMP_DIALOG, mYouTubePlayer.getCurrentTimeMillis());
            returnIntent.putExtra(YOUTUBE_VIDEO_PLAYING_STATE, mYouTubePlayer.isPlaying());
            mYouTubePlayer.release();
        }
        setResult(RESULT_OK,returnIntent);
        finish();
    }
}
