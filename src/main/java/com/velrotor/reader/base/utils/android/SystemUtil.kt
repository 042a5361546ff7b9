package com.velrotor.reader.base.utils.android

import android.app.ActivityManager
import android.content.Context
import com.velrotor.reader.Application

object SystemUtil {

    /** Memory class (MB) below which the app counts as a low-memory device. */
    private const val LARGE_HEAP_MB = 192

    /**
     * True on devices whose app heap is small, where big images are left out.
     */
    @JvmStatic
    fun isBelowLargeHeap(): Boolean {
        val manager = Application.getAppContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return manager.memoryClass < LARGE_HEAP_MB
    }
}
