/*
 * Shows the newest episodes of a configured podcast feed inside a kiosk card and handles the
 * card's clicks. setupPodcastModule fills in the card's texts and works out the feed's directory
 * and file name from the module, the selected region or the kiosk. It then collects the
 * repository's podcast flow, and each emission is merged, trimmed and passed to updateUI, which
 * shows or hides the card and submits rows to the shared adapter. After each submit, a one-second
 * polling job refreshes the progress of the listed episode that is playing. The resolved directory
 * and file name stay in fields that the show-all listener reads later, and both background jobs
 * are cancelled before being replaced, so only one of each runs.
 */
package com.velrotor.reader.ui.kioskcontent.podcastmodule

import android.view.View
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.exception.InvalidConfigurationException
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.config.JSONHelper
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.base.utils.UserConfig
import com.velrotor.reader.base.utils.android.getAudioDirectory
import com.velrotor.reader.base.utils.android.getAudioFileName
import com.velrotor.reader.base.utils.android.getId
import com.velrotor.reader.base.utils.android.getRegionId
import com.velrotor.reader.base.utils.android.getRegions
import com.velrotor.reader.base.utils.extensions.setMargin
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Updates the podcast module view holder so that it shows the podcasts latest episodes
@Suppress("UNCHECKED_CAST")
class PodcastModuleViewModel @Inject constructor(
    val appResources: AppResources,
    private val podcastDao: PodcastDaoHelper,
    private val audioRepository: AudioRepository,
    private val audioPlayerHelper: AudioPlayerHelper,
    private val audioPlayerManager: AudioPlayerManager,
    private val navigator: Navigator
) :
    BaseViewModel<Any>(), KioskPodcastCardCallback {
    /**
     * One adapter serves every setup; each call to setupPodcastModule attaches this same instance
     * to the holder's list.
     */
    val adapter: PodcastModuleListAdapter = PodcastModuleListAdapter()
    /**
     * Written by setupPodcastModule once the feed is resolved, and read by the show-all listener
     * to build the feed path, so the listener uses the values of the most recent setup.
     */
    var audioFileName : String? = null
    var audioDirectory : String? = null

    /**
     * Handles only the show-all button; any other view id falls through the when and does nothing.
     */
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.podcast_card_show_all -> {
                // With this flag set, only feeds stored for this module's source path
                // "directory/file" are counted; otherwise every stored podcast is.
                if (appResources.getBoolean(R.bool.show_single_feed_in_audio_universe)) {
                    viewModelScope.launch(Dispatchers.IO) {
                        val podcastFeeds = podcastDao.getPodcastsFromSource("$audioDirectory/$audioFileName")
                        // Exactly one feed opens that podcast's overview directly; zero or several
                        // feeds open the audio universe. For example, a source with two stored
                        // feeds goes to the audio universe.
                        if(podcastFeeds.size == 1) {
                            navigator.startPodcastOverviewActivity(podcastFeeds.first().podcast.id)
                        } else {
                            navigator.startAudioUniverse()
                        }
                    }
                } else {
                    viewModelScope.launch(Dispatchers.IO) {
                        val podcastFeeds = podcastDao.getAllPodcasts()
                        if(podcastFeeds.size == 1) {
                            navigator.startPodcastOverviewActivity(podcastFeeds.first().podcast.id)
                        } else {
                            navigator.startAudioUniverse()
                        }
                    }
                }
            }
        }
    }
    /**
     * Stable ids are needed by findViewHolderForItemId in the progress poller, which returns null
     * when the adapter has none.
     */
    init {
        adapter.setHasStableIds(true)
    }

    /**
     * Sets the title, using the default string only when moduleTitle is null, so an empty title
     * stays empty. It also wires the show-all button and starts the episode collection.
     */
    fun setupPodcastModule(
        tempAudioFileName: String?,
        tempAudioDirectory: String?,
        moduleTitle: String?,
        viewHolder: PodcastModuleViewHolder
    ) {

        if (moduleTitle != null) {
            viewHolder.getModuleTitleTextView()?.text = moduleTitle
        } else {
            viewHolder.getModuleTitleTextView()?.text = appResources.getString(R.string.kiosk_podcast_card_title)
        }

        viewHolder.getShowAllButton()?.text = appResources.getString(R.string.kiosk_podcast_card_show_all)
        viewHolder.getShowAllButton()?.setOnClickListener(clickListener)

        viewHolder.getPodcastModuleRecyclerView()?.adapter = this.adapter

        // The module's own arguments come first; they are replaced from the region or kiosk config
        // only when the directory is blank.
        this.audioDirectory = tempAudioDirectory
        this.audioFileName = tempAudioFileName
        val kiosk = AppConfig.getConfig().getNavigation().getSelectedKiosk()
        // Only supports regions if no audio directory was set in the config for the module we are setting up
        if(audioDirectory.isNullOrBlank()) {
            // Example: if a region is selected and its entry has an "audio" object, both values
            // come from that object; a region without one leaves them unchanged.
            val selectedRegion = UserConfig.getSelectedRegion(kiosk.getId())
            if(selectedRegion != UserConfig.NO_REGION) {
                JSONHelper.iterator(kiosk.getRegions()).forEach { region ->
                    if(region.getRegionId() == selectedRegion) {
                        (region.opt("audio") as JSONObject?)?.let {
                            audioFileName = it.getAudioFileName()
                            audioDirectory = it.getAudioDirectory()
                        }
                    }
                }
            }
            // The kiosk-wide audio object is used when no region is selected, or when the region
            // lookup left both values blank; if exactly one value is set, this fallback is skipped
            // and the check below decides.
            if(selectedRegion == UserConfig.NO_REGION || (audioDirectory.isNullOrBlank() && audioFileName.isNullOrBlank())) {
                (kiosk.opt("audio") as JSONObject?)?.let {
                    audioFileName = it.getAudioFileName()
                    audioDirectory = it.getAudioDirectory()

                }
            }
        }
        // Both values must be non-blank. Debug builds throw so the misconfiguration shows at once,
        // while other builds return and the module gets no new collection.
        if(audioFileName.isNullOrBlank() || audioDirectory.isNullOrBlank()) {
            if(appResources.isDebug()) {
                throw InvalidConfigurationException("Podcast module for kiosk with id '${kiosk.getId()}' is invalid. Maybe you have setup a module which tries to use the general AudioObject, but the kiosk doesn't contain one? See the README (Use the kiosk/region feed) in the audio feature module for help.")
            }
            return
        }
        // These are mutable properties, so there is no smart cast; the check above has already
        // excluded null. A new setup replaces the collection an earlier one started.
        podcastsCollector?.cancel()
        // catch only sees failures from the repository flow upstream of it, not from the onEach
        // block below; a caught error hides the module through updateUI.
        podcastsCollector = audioRepository.getPodcasts(audioDirectory!!, audioFileName!!).catch {
            Logging.error(this, "Failed to setup podcast card in kiosk with configuration $audioDirectory/$audioFileName", it)
            updateUI(viewHolder, error = it)
        }.onEach { episodes ->
            Logging.info(this@PodcastModuleViewModel, "Setting podcasts feed for $audioDirectory/$audioFileName. Found ${episodes.map { it.podcast.title }}")

            // Episodes of all feeds are merged, newest first, and cut to the configured count.
            // Example: with a count of 2, and dates of day 5 and day 1 in one feed and day 4 in
            // another, days 5 and 4 remain; if there are fewer episodes than the count, all are
            // kept.
            val amountOfWantedEpisodes = appResources.getInteger(R.integer.amount_of_podcast_episodes_in_kiosk_card)
            val episodeList = episodes.flatMap { it.episodes }.sortedByDescending{
                it.date
            }.take(amountOfWantedEpisodes)
            updateUI(viewHolder, episodeList)
        }.launchIn(viewModelScope)
    }

    /**
     * Switches to the main thread because it touches views and the adapter; an error or an empty
     * list hides the whole module.
     */
    private suspend fun updateUI(holder: PodcastModuleViewHolder, episodes: List<PodcastEpisode> = emptyList(), error: Throwable? = null) {
        withContext(Dispatchers.Main) {
            if (episodes.isEmpty() || error != null) {
                adapter.submitList(emptyList())

                holder.getPodcastModuleContainer()?.visibility = View.GONE
                // A zero margin keeps the hidden card from leaving a gap; the visible branch
                // restores card_margin.
                holder.getPodcastModuleCard()?.setMargin(0)
            } else {
                holder.getPodcastModuleContainer()?.visibility = View.VISIBLE
                val margin = appResources.getDimensionPixelSize(R.dimen.card_margin)
                holder.getPodcastModuleCard()?.setMargin(margin)

                Logging.info(this, "Found these episodes to show ${episodes.map { it.title }}")
                // Each row looks up its podcast by the episode's podcastId; a missing podcast is
                // passed on as null.
                val items = episodes.map {
                    val podcast = audioRepository.getPodcastForId(it.podcastId)
                    PodcastKioskItem(it, podcast?.podcast, appResources, audioPlayerHelper, this@PodcastModuleViewModel)
                }
                adapter.submitList(items)
                setupObserverForProgress(items, holder)
            }
        }
    }

    /**
     * The running collection of the repository's podcast flow and the running progress poller,
     * held so that the next setup or item list can cancel them.
     */
    private var podcastsCollector: Job? = null
    private var audioProgressUpdater: Job? = null
    private fun setupObserverForProgress(
        items: List<PodcastKioskItem>,
        holder: PodcastModuleViewHolder,
    ) {
        // Cancelling first keeps a single poller even though updateUI runs for every flow
        // emission.
        audioProgressUpdater?.cancel()
        // Polls the currently playing episode every second and updates its progress in the list
        audioProgressUpdater = viewModelScope.launch {
            // The loop ends only when the job is cancelled or the view model's scope is cleared;
            // delay is where cancellation takes effect.
            var currentPlayingSong = audioPlayerHelper.currentPlayingSong()

            while (true) {
                items.firstOrNull{ it.podcastEpisode.mediaId == currentPlayingSong?.mediaId }?.let { currentPlayingAudio ->
                    withContext(Dispatchers.Main) {
                        // The row is found using the episode's hashCode as its item id; a row out
                        // of view yields null or another holder type, and that tick is skipped.
                        val viewHolder = holder.getPodcastModuleRecyclerView()?.findViewHolderForItemId(currentPlayingAudio.podcastEpisode.hashCode().toLong())
                        // Progress comes from the position stored with the repository's audio
                        // item, not from the player directly.
                        audioRepository.getAudioItemForMediaId(currentPlayingAudio.podcastEpisode.mediaId)?.let {
                            if (viewHolder is PodcastModuleListAdapter.PodcastModuleItemViewHolder) {
                                currentPlayingAudio.updateProgress(viewHolder, it.lastKnowPositionInMillis)
                            }
                        }
                    }
                }
                // The playing episode is read again after each one-second pause, so a track change
                // is picked up on the next tick.
                delay(1000L)
                currentPlayingSong = audioPlayerHelper.currentPlayingSong()
            }
        }
    }

    /**
     * Hands playback to the player manager within viewModelScope, with AudioUniverse as the
     * tracking source, so the work is cancelled if the view model is cleared.
     */
    override fun onPlayClick(audioItem: AudioItem) {
        viewModelScope.launch {
            audioPlayerManager.playAudioItem(audioItem, AudioTrackingSource.AudioUniverse, dialogHelper, true)
        }
    }

    /**
     * Queues the episode for download with the same tracking source and dialog helper as playback.
     */
    override fun onDownloadClicked(episode: PodcastEpisode) {
        viewModelScope.launch {
            audioPlayerManager.queueAudioItem(episode, AudioTrackingSource.AudioUniverse, dialogHelper)
        }
    }

    /**
     * Stopping a running download and removing a finished one both go through the same queue
     * removal.
     */
    override fun onStopDownloadClicked(episode: PodcastEpisode) {
        audioPlayerManager.removeAudioItemFromQueue(episode)
    }

    override fun onRemoveDownloadClicked(episode: PodcastEpisode) {
        audioPlayerManager.removeAudioItemFromQueue(episode)
    }
}
