/*
 * Binds a YouTube card: it sets the title and description, cues the item's video and toggles play
 * and pause on card taps. Players are cached in the adapter's mYouTubePlayers map, keyed by video
 * id, once a player view reports ready. currentVideoId, currentVideoSeconds and playing are fields
 * shared by every card bound through this helper; listeners and click handlers read them when they
 * run.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.velrotor.reader.R;
import com.velrotor.reader.base.BaseKtActivity;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.ui.YoutubeContentItem;

public class YouTubeCardHelper {

    AudioPlayerHelper audioPlayerHelper;
    KioskContentAdapter kioskContentAdapter;
    String currentVideoId = null;
    Float currentVideoSeconds = 0f;
    boolean playing = false;

    public YouTubeCardHelper(BaseKtActivity activity, KioskContentAdapter kioskContentAdapter) {
        this.audioPlayerHelper = activity.audioPlayerHelper;
        this.kioskContentAdapter = kioskContentAdapter;

    }

    public void setupYoutubeCard(YoutubeContentItem item, VideoCardViewHolder holder){
        // Set before cueVideo, which looks the cached player up by currentVideoId.
        currentVideoId = item.getVideoId();

        // This cues only a player already in the map; on a first bind the player is not ready yet,
        // and onReady does the cueing instead.
        cueVideo(item.getVideoId());
        holder.titleView.setText(item.getTitle());

        if(holder.descriptionView != null) {
            String description = item.getDescription();
            // A null or empty description hides the view instead of leaving stale text from a
            // recycled holder.
            if (description != null && description.length() > 0) {
                holder.descriptionView.setText(description);
                holder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }
        }

        AbstractYouTubePlayerListener youTubePlayerListener = new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // The ready player is cached under the current id, so later binds and taps can
                // reach it without waiting for onReady again.
                kioskContentAdapter.mYouTubePlayers.put(currentVideoId, youTubePlayer);
                youTubePlayer.cueVideo(currentVideoId, 0);

            }

            @Override
            public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
                super.onCurrentSecond(youTubePlayer, second);
                currentVideoSeconds = second;
            }
        };

        // The listener of the holder's previous bind is kept in the view's tag and replaced.
        Object previousListener = holder.youTubePlayerView.getTag(R.id.youtube_player_view);
        if (previousListener != null) {
            holder.youTubePlayerView.removeYouTubePlayerListener((AbstractYouTubePlayerListener) previousListener);
        }
        holder.youTubePlayerView.setTag(R.id.youtube_player_view, youTubePlayerListener);
        holder.youTubePlayerView.addYouTubePlayerListener(youTubePlayerListener);
        holder.mYoutubeCardViewPlaceHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Audio playback stops first, so audio and video never play together from this
                // tap.
                if(audioPlayerHelper != null) {
                    audioPlayerHelper.stop();
                }
                if(kioskContentAdapter.mYouTubePlayers.get(currentVideoId) != null) {
                    // The playing flag flips on every tap and is not read back from the player, so
                    // a video paused or ended inside the player needs an extra tap.
                    if (playing == false) {
                        kioskContentAdapter.mYouTubePlayers.get(currentVideoId).play();
                        playing = true;
                    } else {
                        kioskContentAdapter.mYouTubePlayers.get(currentVideoId).pause();
                        playing = false;
                    }
                }
            }
        });

    }

    private void cueVideo(String videoId) {
        // Nothing happens until a player for the current id is in the adapter's map.
        if(kioskContentAdapter.mYouTubePlayers.get(currentVideoId) != null) {
            kioskContentAdapter.mYouTubePlayers.get(currentVideoId).cueVideo(videoId, 0);
        }
    }
}
