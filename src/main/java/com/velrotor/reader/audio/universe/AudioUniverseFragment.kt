/*
 * onViewCreated builds the view model, a podcast list adapter and the empty view. It then resolves
 * the feed list location and collects the repository's podcasts into the adapter while the view
 * lives. Directory and file name are each taken from the arguments first, and each falls back to
 * the config's audio section on its own. The two newInstance factories fill different argument
 * keys.
 */
package com.velrotor.reader.audio.universe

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
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.model.room.PodcastWithEpisodes
import com.velrotor.reader.base.utils.AppConfig
import com.velrotor.reader.base.utils.android.getAudioConfiguration
import com.velrotor.reader.base.utils.android.getAudioDirectory
import com.velrotor.reader.base.utils.android.getAudioFileName
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The podcasts of a feed list file (the one in the arguments, else the config's audio section);
 * a tap on one opens its overview. Its views are wired in onViewCreated, so a subclass may
 * return a layout of its own that holds the same ids.
 */
open class AudioUniverseFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.audio_universe_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the fragment, so the view model outlives a recreation of the view.
        val viewModel = ViewModelProvider(this, viewModelFactory).get(AudioUniverseViewModel::class.java)
        val empty = view.findViewById<TextView>(R.id.audio_universe_empty)
        // Title and author come from each podcast. No download lambda is given, so rows show no
        // download button.
        val adapter = AudioListAdapter<PodcastWithEpisodes>({ it.podcast.title }, { it.podcast.author }) {
            viewModel.navigator.startPodcastOverviewActivity(it.podcast.id)
        }
        view.findViewById<RecyclerView>(R.id.audio_universe_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        val audio = AppConfig.getConfig().getAudioConfiguration()
        // Example: arguments with a file name but no directory take the directory from the config
        // and the file name from the arguments. A fragment built by newInstance(Boolean) has
        // neither key and uses the config for both.
        val directory = arguments?.getString("audio_universe_directory_key") ?: audio?.getAudioDirectory()
        val fileName = arguments?.getString("audio_universe_file_name_key") ?: audio?.getAudioFileName()
        // Without a location the list stays empty and no flow is collected.
        if (directory == null || fileName == null) {
            empty.visibility = View.VISIBLE
            return
        }
        // Collected in the view's lifecycle scope, so collection stops when the view is destroyed
        // and starts again with the next onViewCreated. Each emission replaces the whole list, and
        // an error ends the flow and shows the empty view.
        viewModel.audioRepository.getPodcasts(directory, fileName)
            .onEach {
                adapter.items = it
                empty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            }
            .catch { empty.visibility = View.VISIBLE }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(requireActivity().application))
            .build()
            .inject(this)
    }

    companion object {
        fun newInstance(directory: String?, fileName: String): AudioUniverseFragment = AudioUniverseFragment().apply {
            // A null directory is stored as a null value, which getString returns as null, so the
            // config's directory is used.
            arguments = bundleOf("audio_universe_directory_key" to directory, "audio_universe_file_name_key" to fileName)
        }

        fun newInstance(showMyAudioInList: Boolean): AudioUniverseFragment = AudioUniverseFragment().apply {
            // Sets neither location key, so onViewCreated falls back to the config's audio section
            // for both.
            arguments = bundleOf("audio_universe_show_my_audio_in_list" to showMyAudioInList)
        }
    }
}
