/*
 * Hosts the audio universe screen. Once injection sets the navigator, onCreate inflates the
 * layout, wires the back and play-queue buttons, sets the title and adds one AudioUniverseFragment
 * unless one already exists under its tag. A non-blank podcast file name in the intent selects the
 * podcast form of the fragment.
 */
package com.velrotor.reader.audio.universe

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.base.navigator.Navigator
import javax.inject.Inject

class AudioUniverseActivity : BaseKtActivity() {

    @Inject
    lateinit var navigator: Navigator

    private val audioUniverseFragmentTag = "AudioUniverseFragment"

    /**
     * Builds the audio graph on top of the shared core graph from CoreComponentWrapper; navigator
     * stays unset until this has run.
     */
    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(application))
            .build()
            .inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audio_universe_activity)
        (findViewById<View>(R.id.back_button_audio) as? ImageView)?.setOnClickListener {
            finish()
        }
        (findViewById<View>(R.id.iv_audio_go_to_play_queue) as? ImageView)?.setOnClickListener {
            navigator.startAudioQueueActivity()
        }
        (findViewById<View>(R.id.title_of_audio_universe) as? TextView)?.text = getAppResources().getString(R.string.audio_universe_title)
        // After recreation the fragment manager restores the earlier fragment under this tag, so a
        // second one is added only when none is found.
        if (supportFragmentManager.findFragmentByTag(audioUniverseFragmentTag) == null) {
            val podcastFileName = intent.extras?.getString("podcast_filename_key")
            val podcastDirectory = intent.extras?.getString("podcast_directory_key")
            // A null or blank file name falls through to newInstance(true), and the directory is
            // passed on even when it is null.
            val audioFragment = podcastFileName.takeIf { !it.isNullOrBlank() }?.let {
                return@let AudioUniverseFragment.newInstance(podcastDirectory, it)
            } ?: AudioUniverseFragment.newInstance(true)
            audioFragment.let {
                supportFragmentManager.beginTransaction().apply {
                    add(R.id.audio_universe_fragment_container, it, audioUniverseFragmentTag)
                    commit()
                }
            }
        }
    }
}
