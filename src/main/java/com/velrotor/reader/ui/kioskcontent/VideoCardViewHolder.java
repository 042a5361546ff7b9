/*
 * Holds the views of a YouTube video card, finding the player, title and description inside the
 * card view rather than across the whole item view.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.velrotor.reader.R;

public class VideoCardViewHolder extends ViewHolder {
        public final YouTubePlayerView youTubePlayerView;
        public final TextView titleView;
        public final TextView descriptionView;
        public final CardView mYoutubeCardViewPlaceHolder;


        public VideoCardViewHolder(View v) {
            super(v);
            // The later lookups search only this card view, so the item layout must contain
            // youtube_content_cardview or the next line throws NullPointerException.
            mYoutubeCardViewPlaceHolder = v.findViewById(R.id.youtube_content_cardview);
            youTubePlayerView = mYoutubeCardViewPlaceHolder.findViewById(R.id.youtube_player_view);
            titleView = mYoutubeCardViewPlaceHolder.findViewById(R.id.youtube_content_title);
            descriptionView = mYoutubeCardViewPlaceHolder.findViewById(R.id.video_description_text);
        }
}
