/*
 * Adapts the audio universe screen for the kiosk. It implements both kiosk notifications as no-ops
 * and shows a kiosk-specific layout. newInstance puts the directory, the file name and a flag to
 * show the user's audio in the list into the fragment arguments.
 */
package com.velrotor.reader.audio.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.AudioUniverseFragment
import com.velrotor.reader.ui.kioskcontent.NotifyKioskContent

class KioskAudioUniverseFragment : AudioUniverseFragment(), NotifyKioskContent {
    override fun notifyKioskFragmentReset() {}

    override fun notifyKioskFragmentSelected() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The superclass result is ignored and the kiosk layout is returned instead. It is
        // inflated without attaching, so the fragment manager does the attaching.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.kiosk_audio_universe_fragment, container, false)
    }

    companion object {
        fun newInstance(directory: String, fileName: String): KioskAudioUniverseFragment {
            val fragment = KioskAudioUniverseFragment()
            fragment.arguments = bundleOf(
                "audio_universe_directory_key" to directory,
                "audio_universe_file_name_key" to fileName,
                "audio_universe_show_my_audio_in_list" to true
            )
            return fragment
        }
    }
}
