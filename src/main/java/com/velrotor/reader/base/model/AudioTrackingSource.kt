/*
 * Two-valued enum whose only members are FrontPage and AudioUniverse.
 */
package com.velrotor.reader.base.model

enum class AudioTrackingSource {
    FrontPage,
    AudioUniverse
}
