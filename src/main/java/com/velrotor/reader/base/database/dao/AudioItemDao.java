/*
 * Reads and writes the audio_item table. An item is in the play queue while its queuePosition is 0
 * or more, and the item's saved playback position is kept in its own column.
 */
package com.velrotor.reader.base.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.velrotor.reader.base.model.room.AudioItem;

import java.util.List;

@Dao
public interface AudioItemDao {
    /**
     * A row with a conflicting key is replaced as a whole.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<AudioItem> items);

    @Query("SELECT * FROM audio_item WHERE mediaId = :mediaId")
    AudioItem getAudioItem(String mediaId);

    @Query("SELECT * FROM audio_item WHERE queuePosition >= 0 ORDER BY queuePosition")
    List<AudioItem> getQueue();

    /**
     * Setting -1 takes every item out of getQueue while keeping its row and saved position.
     */
    @Query("UPDATE audio_item SET queuePosition = -1")
    void clearQueue();

    @Query("UPDATE audio_item SET lastKnowPositionInMillis = :position WHERE mediaId = :mediaId")
    void updatePosition(String mediaId, long position);

    @Query("DELETE FROM audio_item WHERE mediaId = :mediaId")
    void delete(String mediaId);
}
