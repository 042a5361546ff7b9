/*
 * Gives injected code one entry point to resources and a few app facts. Most lookups go to
 * VolatileResources, while plural strings and float dimensions go to its Android resources. It
 * also fetches the notification service, the screen-size check and the debug flag.
 */
package com.velrotor.reader.base

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.util.TypedValue
import com.velrotor.reader.BuildConfig
import com.velrotor.reader.base.utils.Screen
import com.velrotor.reader.base.utils.VolatileResources

class AppResources(private val application: Application, val vlResources: VolatileResources) {

    fun getString(id: Int): String = vlResources.getString(id)

    fun getString(id: Int, vararg args: Any?): String = vlResources.getString(id, *args)

    /**
     * The quantity is narrowed to Int to pick the plural form and is also passed whole as the
     * format argument. For example, 3 picks the plural form and prints 3.
     */
    fun getQuantityString(id: Int, quantity: Long): String =
        vlResources.androidResources.getQuantityString(id, quantity.toInt(), quantity)

    fun getBoolean(id: Int): Boolean = vlResources.getBoolean(id)

    fun getInteger(id: Int): Int = vlResources.getInteger(id)

    fun getColor(id: Int): Int = vlResources.getColor(id)

    fun getDimension(id: Int): Float = vlResources.androidResources.getDimension(id)

    fun getDimensionPixelSize(id: Int): Int = vlResources.getDimensionPixelSize(id)

    fun getValue(id: Int, outValue: TypedValue, resolveRefs: Boolean) = vlResources.getValue(id, outValue, resolveRefs)

    fun getNotificationManager(): NotificationManager? =
        application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

    fun isTablet(): Boolean = Screen.isBigScreen()

    fun isDebug(): Boolean = BuildConfig.DEBUG
}
