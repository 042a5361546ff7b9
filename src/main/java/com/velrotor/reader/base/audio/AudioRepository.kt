package com.velrotor.reader.base.audio

import android.util.Xml
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.Podcast
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.model.room.PodcastWithEpisodes
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.network.api.CacheApi
import com.velrotor.reader.base.network.repository.TeaserRepository
import com.velrotor.reader.base.preferences.AudioPreferences
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.Replace
import com.velrotor.reader.base.utils.storage.Storage
import io.reactivex.rxjava3.core.Observable
import java.io.IOException
import java.io.StringReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * Narrated articles of an issue and podcast feeds, fetched from the server; feeds are stored so
 * they stay readable offline.
 */
class AudioRepository @Inject constructor(
    private val databaseHelper: DatabaseHelper,
    private val podcastDaoHelper: PodcastDaoHelper,
    private val appResources: AppResources,
    private val teaserRepository: TeaserRepository,
    private val cacheApi: CacheApi,
    private val audioPreferences: AudioPreferences
) {

    /** The articles of one issue that can be listened to, in the order. */
    fun getTeasersWithNarratedArticles(customer: String, catalog: Int): Observable<List<NarratedArticle>> =
        cacheApi.getNarratedArticles(url(R.string.url_narrated_articles).replace("CUSTOMER", customer).replace("CATALOG", catalog).format().toString())
            .map<List<NarratedArticle>> { it.articles }
            .toObservable()

    /**
     * The feeds listed in the source file [directory]/[fileName]: first the stored ones, if any,
     * then the ones just fetched. Fails only when neither can be had.
     */
    fun getPodcasts(directory: String, fileName: String): Flow<List<PodcastWithEpisodes>> = flow {
        val source = "$directory/$fileName"
        val stored = podcastDaoHelper.getPodcastsFromSource(source)
        if (stored.isNotEmpty()) emit(stored)
        try {
            podcastDaoHelper.storePodcasts(source, fetchPodcasts(directory, fileName))
        } catch (e: Exception) {
            if (stored.isEmpty()) throw e
            Logging.error(this@AudioRepository, "Keeping the stored feeds of $source", e)
            return@flow
        }
        emit(podcastDaoHelper.getPodcastsFromSource(source))
    }.flowOn(Dispatchers.IO)

    suspend fun getPodcastForId(podcastId: String): PodcastWithEpisodes? =
        withContext(Dispatchers.IO) { podcastDaoHelper.getPodcast(podcastId) }

    suspend fun getAudioItemForMediaId(mediaId: String): AudioItem? =
        withContext(Dispatchers.IO) { podcastDaoHelper.getAudioItem(mediaId) }

    /** The play queue, in its order. */
    suspend fun getQueue(): List<AudioItem> = withContext(Dispatchers.IO) { podcastDaoHelper.getQueue() }

    /** Saves the image of [item] where [AudioItem.absolutePathToLocaleImage] finds it. */
    fun saveImageForOffline(item: AudioItem) {
        val url = item.imageUrl?.takeIf { it.isNotBlank() } ?: return
        val file = Storage.getInstance().getFile(AudioItem.localImageName(item.mediaId)) ?: return
        try {
            URLHelper.getHttpResponse(url).use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code} for $url")
                file.parentFile?.mkdirs()
                file.writeBytes(body.bytes())
            }
        } catch (e: IOException) {
            Logging.error(this, "No offline image for ${item.mediaId}", e)
        }
    }

    private fun fetchPodcasts(directory: String, fileName: String): List<PodcastWithEpisodes> {
        val sourceUrl = url(R.string.url_podcasts).replace("DIRECTORY", directory).replace("FILE_NAME", fileName).format().toString()
        val podcasts = JSONObject(cacheApi.getFile(sourceUrl).blockingGet()).getJSONArray("podcasts")
        return (0 until podcasts.length()).map { index ->
            val entry = podcasts.getJSONObject(index)
            val podcast = Podcast().apply {
                id = entry.getString("id")
                title = entry.optString("title")
                author = entry.optString("author")
                imageUrl = entry.optString("imageUrl")
            }
            PodcastWithEpisodes().apply {
                this.podcast = podcast
                episodes = parseFeed(cacheApi.getFile(entry.getString("feedUrl")).blockingGet(), podcast)
            }
        }
    }

    /** The episodes of an RSS podcast feed; the channel's title and image fill what [podcast] lacks. */
    private fun parseFeed(xml: String, podcast: Podcast): List<PodcastEpisode> {
        val parser = Xml.newPullParser()
        // Names are matched with their prefix (itunes:duration ...).
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        parser.setInput(StringReader(xml))
        val episodes = mutableListOf<PodcastEpisode>()
        var episode: PodcastEpisode? = null
        var text = ""
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            when (parser.eventType) {
                XmlPullParser.START_TAG -> when (parser.name) {
                    "item" -> episode = PodcastEpisode().apply {
                        podcastId = podcast.id
                        setAuthor(podcast.author)
                        setImageUrl(podcast.imageUrl)
                    }
                    "enclosure" -> episode?.url = parser.getAttributeValue(null, "url")
                    "itunes:image" -> {
                        val href = parser.getAttributeValue(null, "href")
                        val item = episode
                        if (item != null) item.setImageUrl(href) else if (podcast.imageUrl.isNullOrEmpty()) podcast.imageUrl = href
                    }
                }
                XmlPullParser.TEXT -> text = parser.text.trim()
                XmlPullParser.END_TAG -> {
                    val item = episode
                    when {
                        parser.name == "item" && item != null -> {
                            if (item.mediaId.isEmpty()) item.setMediaId(item.url.orEmpty())
                            if (item.url != null) episodes.add(item)
                            episode = null
                        }
                        item == null -> if (parser.name == "title" && podcast.title.isNullOrEmpty()) podcast.title = text
                        else -> when (parser.name) {
                            "title" -> item.setTitle(text)
                            "guid" -> item.setMediaId(text)
                            "pubDate" -> item.date = parseDate(text)
                            "itunes:author" -> item.setAuthor(text)
                            "itunes:duration" -> item.setDuration(parseDuration(text))
                        }
                    }
                }
            }
        }
        return episodes
    }

    private fun url(template: Int): Replace = URLHelper.enrichUrl(Replace.`in`(appResources.getString(template)))

    companion object {
        private fun parseDate(text: String): Date? =
            try {
                SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(text)
            } catch (e: java.text.ParseException) {
                null
            }

        /** itunes:duration is either seconds or [[hh:]mm:]ss; the result is in seconds. */
        private fun parseDuration(text: String): Long =
            text.split(":").fold(0L) { total, part -> total * 60 + (part.toLongOrNull() ?: 0L) }
    }
}
