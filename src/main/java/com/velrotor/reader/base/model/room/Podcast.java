/*
 * Stores one podcast feed as a Room row with its title, author, image URL and source.
 * PodcastWithEpisodes joins its episodes to it.
 */
package com.velrotor.reader.base.model.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A podcast feed, stored with the source ("directory/fileName") it was listed in. */
@Entity(tableName = "podcast")
public class Podcast {
    /**
     * This is the primary key. PodcastEpisode rows point to it through podcastId, and the cascade
     * deletes them along with it.
     */
    @PrimaryKey
    @NonNull
    private String id = "";
    private String title;
    private String author;
    private String imageUrl;
    private String source;

    @NonNull
    public String getId() { return id; }
    public void setId(@NonNull String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
}
