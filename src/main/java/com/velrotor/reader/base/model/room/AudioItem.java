/*
 * Stores one playable item as a Room row keyed by mediaId, and player code reads it through
 * NarratedArticle. Its offline image lives in Storage under a name derived from the mediaId hash,
 * and absolutePathToLocaleImage reports that file only once it exists. Identity rests on mediaId
 * plus the exact class. toAudioItem turns any subclass instance into a plain base row with the
 * same shared columns.
 */
package com.velrotor.reader.base.model.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.velrotor.reader.base.model.NarratedArticle;
import com.velrotor.reader.base.utils.storage.Storage;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Something the player can play: a narrated article or (as subclass) a podcast episode. Rows of
 * this table are the items the player knows, with their last position and their place in the
 * play queue (-1 = not queued).
 */
@Entity(tableName = "audio_item")
public class AudioItem implements NarratedArticle {
    /**
     * This is the primary key. equals and hashCode use only this value and the class, so two rows
     * of one class with the same mediaId are one item.
     */
    @PrimaryKey
    @NonNull
    private String mediaId = "";
    private String url;
    private String title;
    private String author;
    private String category;
    private int page = -1;
    private String imageUrl;
    /**
     * Measured in durationUnit, which is seconds unless it is set otherwise.
     */
    private long duration;
    @NonNull
    private TimeUnit durationUnit = TimeUnit.SECONDS;
    private long lastKnowPositionInMillis;
    private int queuePosition = -1;
    private String customer;
    private int catalog = -1;

    /** Name of the image saved for offline use, relative to the storage root. */
    public static String localImageName(String mediaId) {
        // Uses the String hash, which may be negative. For example, mediaId "a" gives
        // "audio/97.img", while a negative hash adds a minus sign to the name.
        return "audio/" + mediaId.hashCode() + ".img";
    }

    @Override
    public String absolutePathToLocaleImage() {
        File file = Storage.getInstance().getFile(localImageName(mediaId));
        // Returns null both when Storage gives no file for the name and when the image has not
        // been downloaded yet.
        return file != null && file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Room reads and writes the private columns through these getter and setter pairs.
     */
    @NonNull
    @Override
    public String getMediaId() { return mediaId; }
    public void setMediaId(@NonNull String mediaId) { this.mediaId = mediaId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    @Override
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    @Override
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    @Override
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    @Override
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    @Override
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    @Override
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    @NonNull
    @Override
    public TimeUnit getDurationUnit() { return durationUnit; }
    public void setDurationUnit(@NonNull TimeUnit durationUnit) { this.durationUnit = durationUnit; }
    public long getLastKnowPositionInMillis() { return lastKnowPositionInMillis; }
    public void setLastKnowPositionInMillis(long position) { this.lastKnowPositionInMillis = position; }
    public int getQueuePosition() { return queuePosition; }
    public void setQueuePosition(int queuePosition) { this.queuePosition = queuePosition; }
    public String getCustomer() { return customer; }
    public void setCustomer(String customer) { this.customer = customer; }
    public int getCatalog() { return catalog; }
    public void setCatalog(int catalog) { this.catalog = catalog; }

    /** A plain AudioItem with this item's fields, as stored in the player's table. */
    public AudioItem toAudioItem() {
        AudioItem item = new AudioItem();
        item.mediaId = mediaId;
        item.url = url;
        item.title = title;
        item.author = author;
        item.category = category;
        item.page = page;
        item.imageUrl = imageUrl;
        item.duration = duration;
        item.durationUnit = durationUnit;
        item.lastKnowPositionInMillis = lastKnowPositionInMillis;
        item.queuePosition = queuePosition;
        item.customer = customer;
        item.catalog = catalog;
        return item;
    }

    @Override
    public boolean equals(Object o) {
        // Requires the same runtime class, so an AudioItem and a PodcastEpisode that share one
        // mediaId are not equal.
        return o instanceof AudioItem && o.getClass() == getClass() && mediaId.equals(((AudioItem) o).mediaId);
    }

    @Override
    public int hashCode() {
        return mediaId.hashCode();
    }
}
