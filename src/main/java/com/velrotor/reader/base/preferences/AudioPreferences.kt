package com.velrotor.reader.base.preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * Settings and state of the audio player, in their own file.
 */
class AudioPreferences(context: Context) {

    internal val preferences: SharedPreferences =
        context.getSharedPreferences("audio_preferences", Context.MODE_PRIVATE)
}
