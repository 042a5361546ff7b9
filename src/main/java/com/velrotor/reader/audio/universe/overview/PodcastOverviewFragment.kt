/*
 * Shows one podcast's episodes as a list, newest first. BaseFragment injects in onAttach, so
 * viewModelFactory is set before onViewCreated builds the view model. The adapter is set up first,
 * with title and date text, one callback that queues an episode and one that plays it. The podcast
 * is then read off the main thread and, if found, fills the title and the list.
 */
package com.velrotor.reader.audio.universe.overview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.AudioListAdapter
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.room.PodcastEpisode
import com.velrotor.reader.mvvm.core.viewmodel.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The episodes of one podcast, newest first; a tap plays or pauses one, its button downloads it. */
class PodcastOverviewFragment : BaseFragment() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(requireActivity().application))
            .build()
            .inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.audio_screen_activity, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(this, viewModelFactory).get(PodcastOverviewViewModel::class.java)
        // An episode without a date shows no date text; otherwise a fresh day.month.year formatter
        // gives text such as 17.12.2026.
        val adapter = AudioListAdapter<PodcastEpisode>({ it.title }, { episode -> episode.date?.let { getFormatterPattern().format(it) } }, {
            // This runs on the fragment's lifecycleScope, so the call is cancelled only when the
            // fragment itself is destroyed, not its view.
            lifecycleScope.launch {
                viewModel.audioPlayerManager.queueAudioItem(it, AudioTrackingSource.AudioUniverse, activity as? DialogHelper)
            }
        }) {
            lifecycleScope.launch {
                viewModel.audioPlayerManager.playAudioItem(it, AudioTrackingSource.AudioUniverse, activity as? DialogHelper, true)
            }
        }
        view.findViewById<RecyclerView>(R.id.audio_screen_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // If the arguments hold no id, the title stays unset and the list stays empty.
        val podcastId = requireArguments().getString(PODCAST_ID) ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            // The database read runs on the IO dispatcher. An unknown id yields null and the
            // screen stays empty.
            val podcast = withContext(Dispatchers.IO) { viewModel.podcastDaoHelper.getPodcast(podcastId) } ?: return@launch
            view.findViewById<TextView>(R.id.audio_screen_title).text = podcast.podcast.title
            // Dated episodes sort newest first, and episodes whose date is null compare as
            // smallest, so they come last.
            adapter.items = podcast.episodes.sortedByDescending { it.date }
        }
    }

    companion object {
        private const val PODCAST_ID = "podcast_id"

        /**
         * The arguments bundle keeps the id across recreation of the fragment, and a null id is
         * stored as given.
         */
        fun newInstance(podcastId: String?) = PodcastOverviewFragment().apply { arguments = bundleOf(PODCAST_ID to podcastId) }
    }
}
