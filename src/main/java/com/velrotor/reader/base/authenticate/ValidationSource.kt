package com.velrotor.reader.base.authenticate

/** What a validation of the saved user is for, as sent to the server. */
sealed class ValidationSource(val source: String) {
    object Rss : ValidationSource("rss")
}
