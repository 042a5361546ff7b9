package com.velrotor.reader.audio.universe

import androidx.core.os.bundleOf
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseFragment
import com.velrotor.reader.base.di.CoreComponentWrapper

/** Injection target of AudioComponent; the screen itself is finished in its own issue. */
open class AudioUniverseFragment : BaseFragment() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(requireActivity().application))
            .build()
            .inject(this)
    }

    companion object {
        fun newInstance(directory: String?, fileName: String): AudioUniverseFragment = AudioUniverseFragment().apply {
            arguments = bundleOf("audio_universe_directory_key" to directory, "audio_universe_file_name_key" to fileName)
        }

        fun newInstance(showMyAudioInList: Boolean): AudioUniverseFragment = AudioUniverseFragment().apply {
            arguments = bundleOf("audio_universe_show_my_audio_in_list" to showMyAudioInList)
        }
    }
}
