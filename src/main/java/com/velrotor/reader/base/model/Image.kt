package com.velrotor.reader.base.model

import java.io.Serializable

/**
 * An article or teaser image: {"width","height","medium","large"} (medium and large are URLs).
 * Downloaded copies live in Storage under [getImageLocation].
 */
class Image(
    val width: Int = 0,
    val height: Int = 0,
    val medium: String? = null,
    val large: String? = null
) : Serializable {

    /** The large URL when asked for and present, else the medium one (or large when no medium). */
    fun getImageURL(large: Boolean): String? = if (large && this.large != null) this.large else medium ?: this.large

    /** The Storage path of the downloaded copy of [url]. */
    fun getImageLocation(url: String?): String {
        val name = url.orEmpty().substringBefore('?').substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_")
        return "images/" + Integer.toHexString(url.orEmpty().hashCode()) + "_" + name
    }

    internal val shape: Int
        get() = when {
            width > height * 1.1 -> LANDSCAPE
            height > width * 1.1 -> PORTRAIT
            else -> SQUARE
        }

    internal companion object {
        const val LANDSCAPE = 0
        const val SQUARE = 1
        const val PORTRAIT = 2

        fun ofShape(images: List<Image>, shape: Int): List<Image> = images.filter { it.shape == shape }
    }
}
