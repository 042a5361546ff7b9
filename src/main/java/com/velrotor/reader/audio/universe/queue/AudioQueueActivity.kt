/*
 * Hosts the play queue screen. It injects itself through the audio component and sets the fragment
 * container layout. On first creation only it adds an AudioQueueFragment, since after recreation
 * the fragment manager restores the one already added.
 */
package com.velrotor.reader.audio.universe.queue

import android.os.Bundle
import com.velrotor.reader.R
import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper

/** The play queue (see [AudioQueueFragment]). */
class AudioQueueActivity : BaseKtActivity() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(application))
            .build()
            .inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.audio_fragment_activity)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.audio_fragment_container, AudioQueueFragment()).commit()
        }
    }
}
