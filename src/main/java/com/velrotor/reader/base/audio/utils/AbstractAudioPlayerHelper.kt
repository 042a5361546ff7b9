/*
 * Public stop and skipToNext forward to protected hooks that each subclass implements, together
 * with the playing-state query.
 */
package com.velrotor.reader.base.audio.utils

abstract class AbstractAudioPlayerHelper {
    fun stop() {
        onStop()
    }

    abstract fun isPlaying(): Boolean

    protected abstract fun onPlay()
    protected abstract fun onStop()
    protected abstract fun onPause()

    fun skipToNext() {
        onSkipToNext()
    }

    protected abstract fun onSkipToNext()
}
