/*
 * Stores one episode as its own Room row. The inherited AudioItem fields, including the mediaId
 * key, become columns next to the podcast link, the date and the progress.
 */
package com.velrotor.reader.base.model.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;

import java.util.Date;

/** One episode of a podcast feed; playing it stores it as an AudioItem too. */
@Entity(tableName = "podcast_episode",
        foreignKeys = @ForeignKey(entity = Podcast.class, parentColumns = "id", childColumns = "podcastId",
                onDelete = ForeignKey.CASCADE),
        indices = @Index("podcastId"))
public class PodcastEpisode extends AudioItem {
    /**
     * Must hold the id of a stored Podcast. The index on this column serves the foreign-key
     * lookups and the query for episodes by podcast.
     */
    @NonNull
    private String podcastId = "";
    private Date date;
    /** Share listened to, in percent. */
    private int songProgress;

    @NonNull
    public String getPodcastId() { return podcastId; }
    public void setPodcastId(@NonNull String podcastId) { this.podcastId = podcastId; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public int getSongProgress() { return songProgress; }
    public void setSongProgress(int songProgress) { this.songProgress = songProgress; }
}
