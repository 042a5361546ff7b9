package com.velrotor.reader.audio.universe.queue

import com.velrotor.reader.audio.universe.di.DaggerAudioComponent
import com.velrotor.reader.base.BaseKtActivity
import com.velrotor.reader.base.di.CoreComponentWrapper

/** Injection target of AudioComponent; the screen itself is finished in its own issue. */
class AudioQueueActivity : BaseKtActivity() {

    override fun injectDaggerComponent() {
        DaggerAudioComponent.builder()
            .coreComponent(CoreComponentWrapper.getCoreComponent(application))
            .build()
            .inject(this)
    }
}
