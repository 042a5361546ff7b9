package com.velrotor.reader.base.model

import java.io.Serializable

/** One front page of a provisional, with its image in several resolutions. */
data class ProvisionalSectionFrontPage(
    val pageNumber: Int = 0,
    val images: List<ProvisionalImage> = emptyList()
) : Serializable {
    fun findImageWithHighestResolution(): ProvisionalImage? = images.maxByOrNull { it.width.toLong() * it.height }
}
