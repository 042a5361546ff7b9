/*
 * Room queries over the podcast and podcast_episode tables. Feeds are grouped by their source, so
 * all the feeds of one source can be read or deleted together. Episodes are tied to their feed
 * through podcastId.
 */
package com.velrotor.reader.base.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.velrotor.reader.base.model.room.Podcast;
import com.velrotor.reader.base.model.room.PodcastEpisode;
import com.velrotor.reader.base.model.room.PodcastWithEpisodes;

import java.util.List;

@Dao
public interface PodcastDao {
    /**
     * Replacing on conflict lets a refreshed feed overwrite the stored one with the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPodcasts(List<Podcast> podcasts);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertEpisodes(List<PodcastEpisode> episodes);

    @Query("DELETE FROM podcast WHERE source = :source")
    void deletePodcastsOfSource(String source);

    @Query("SELECT COUNT(*) FROM podcast")
    int countPodcasts();

    @Transaction
    @Query("SELECT * FROM podcast ORDER BY title")
    List<PodcastWithEpisodes> getAllPodcasts();

    @Transaction
    @Query("SELECT * FROM podcast WHERE source = :source ORDER BY title")
    List<PodcastWithEpisodes> getPodcastsFromSource(String source);

    @Transaction
    @Query("SELECT * FROM podcast WHERE id = :id")
    PodcastWithEpisodes getPodcast(String id);

    /**
     * The feed that holds the episode with this mediaId, or null when no episode has it.
     */
    @Query("SELECT podcast.* FROM podcast JOIN podcast_episode ON podcast.id = podcast_episode.podcastId"
            + " WHERE podcast_episode.mediaId = :mediaId")
    Podcast getPodcastOfEpisode(String mediaId);

    /**
     * Episodes of every feed of the source, chosen through the podcast table.
     */
    @Query("SELECT * FROM podcast_episode WHERE podcastId IN (SELECT id FROM podcast WHERE source = :source)")
    List<PodcastEpisode> getEpisodesOfSource(String source);
}
