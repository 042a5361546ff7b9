package com.velrotor.reader.base.model

import java.util.concurrent.TimeUnit

/** An article read aloud; every instance is an AudioItem. */
interface NarratedArticle {
    val mediaId: String
    val title: String?
    val author: String?
    val category: String?
    val page: Int
    val duration: Long
    val durationUnit: TimeUnit
    val imageUrl: String?
    fun absolutePathToLocaleImage(): String?
}
