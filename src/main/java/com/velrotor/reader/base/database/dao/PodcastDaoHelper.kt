package com.velrotor.reader.base.database.dao

import com.google.android.exoplayer2.upstream.cache.Cache
import com.velrotor.reader.base.database.VelrotorDatabase
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastWithEpisodes
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.storage.Storage
import javax.inject.Inject
import javax.inject.Singleton

/** Stored podcast feeds. Every call queries the database, so none may run on the main thread. */
@Singleton
class PodcastDaoHelper @Inject constructor(
    private val velrotorDatabase: VelrotorDatabase,
    private val audioPreferences: AudioPreferences,
    private val storage: Storage,
    private val audioCache: Cache
) {
    private val podcastDao get() = velrotorDatabase.podcastDao()

    fun getCountOfPodcasts(): Int = podcastDao.countPodcasts()

    fun getAllPodcasts(): List<PodcastWithEpisodes> = podcastDao.getAllPodcasts()

    fun getPodcastsFromSource(source: String): List<PodcastWithEpisodes> = podcastDao.getPodcastsFromSource(source)

    fun getPodcast(podcastId: String): PodcastWithEpisodes? = podcastDao.getPodcast(podcastId)

    /** The feed an episode belongs to; null for audio that is no podcast episode. */
    fun getPodcastOfEpisode(mediaId: String): Podcast? = podcastDao.getPodcastOfEpisode(mediaId)

    fun getAudioItem(mediaId: String): AudioItem? = velrotorDatabase.audioItemDao().getAudioItem(mediaId)

    fun getQueue(): List<AudioItem> = velrotorDatabase.audioItemDao().getQueue()

    /**
     * Replaces the feeds listed in [source] by [feeds]. Episodes that are gone lose their cached
     * audio and saved image.
     */
    fun storePodcasts(source: String, feeds: List<PodcastWithEpisodes>) {
        val kept = feeds.flatMap { it.episodes }.map { it.mediaId }.toSet()
        val gone = velrotorDatabase.runInTransaction<List<AudioItem>> {
            val old = podcastDao.getEpisodesOfSource(source)
            podcastDao.deletePodcastsOfSource(source)
            podcastDao.insertPodcasts(feeds.map { feed -> feed.podcast.also { it.source = source } })
            podcastDao.insertEpisodes(feeds.flatMap { it.episodes })
            old.filter { it.mediaId !in kept }
        }
        gone.forEach { episode ->
            episode.url?.let { audioCache.removeResource(it) }
            storage.getFile(AudioItem.localImageName(episode.mediaId))?.delete()
        }
    }
}
