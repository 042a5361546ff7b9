/*
 * Logs through L with a tag taken from the source's class, or from the source itself when it is a
 * Class.
 */
package com.velrotor.reader.base.utils

import android.util.Log

object Logging {

    /**
     * Anonymous classes have an empty simple name, so they log as Logging.
     */
    private fun tag(source: Any): String =
        (if (source is Class<*>) source else source.javaClass).simpleName.ifEmpty { "Logging" }

    fun debug(source: Any, message: String) = L.d(tag(source), message)

    fun info(source: Any, message: String) {
        if (L.isLog()) Log.i(tag(source), message)
    }

    fun error(source: Any, message: String, throwable: Throwable) = L.e(tag(source), message, throwable)

    fun log(throwable: Throwable, source: Class<*>) = L.e(tag(source), throwable.message, throwable)
}
