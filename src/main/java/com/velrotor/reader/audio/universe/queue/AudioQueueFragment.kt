/*
 * Lists what AudioRepository reports as the queue, showing title and author. The screen title
 * comes from a string resource through appResources, which BaseFragment injects in onAttach before
 * this view is created. Tapping an item hands the whole queue to AudioPlayerHelper, starting at
 * that item.
 */
package com.velrotor.reader.audio.universe.queue

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.AudioListAdapter
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.model.room.AudioItem
import kotlinx.coroutines.launch
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.audio.AudioPlayerHelper
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.di.CoreComponentWrapper
import javax.inject.Inject

/** What the player has queued, in order; a tap plays the queue from that item on. */
class AudioQueueFragment : BaseFragment() {

    @Inject
    lateinit var audioRepository: AudioRepository

    @Inject
    lateinit var audioPlayerHelper: AudioPlayerHelper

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
        view.findViewById<TextView>(R.id.audio_screen_title).text = appResources.getString(R.string.audio_queue_title)
        val adapter = AudioListAdapter<AudioItem>({ it.title }, { it.author }) { item ->
            lifecycleScope.launch {
                // The queue is read again at tap time, so playback follows the repository's
                // current list rather than the one on screen.
                val queue = audioRepository.getQueue()
                // If the tapped item is no longer in the queue, indexOfFirst gives -1 and
                // coerceAtLeast(0) turns it into 0. For example, tapping a removed item of a
                // three-item queue plays from the first item.
                audioPlayerHelper.playItems(queue, queue.indexOfFirst { it.mediaId == item.mediaId }.coerceAtLeast(0))
            }
        }
        view.findViewById<RecyclerView>(R.id.audio_screen_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        // The queue is loaded once per view, so later queue changes do not refresh the list.
        viewLifecycleOwner.lifecycleScope.launch { adapter.items = audioRepository.getQueue() }
    }
}
