/*
 * Holds one parsed teaser and derives what a list cell needs: the date part of the published
 * string, one shown image chosen by shape with its medium URL and size, and the read flag kept in
 * preferences. The comparators order teasers by priority and then page, or by page alone.
 */
package com.velrotor.reader.base.model

import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities
import java.io.Serializable

/**
 * An article teaser of a catalog: {"customer","catalog","refID","title" (HTML),"blurb","category",
 * "page","priority" (lower comes first),"published":"yyyy-MM-dd","images":[Image]}.
 */
class Teaser(
    val customer: String = "",
    val catalog: Int = 0,
    val refID: String = "",
    val title: String = "",
    val blurb: String? = null,
    val category: String = "",
    val page: Int = 0,
    val priority: Int = 0,
    val published: String = "",
    val images: List<Image> = emptyList()
) : Serializable {

    /**
     * Keeps the first ten characters, the yyyy-MM-dd part; a shorter string comes back whole.
     */
    val publishedDate: String
        get() = published.take(10)

    val landscapeImage: Image?
        get() = Image.ofShape(images, Image.LANDSCAPE).firstOrNull()

    val squareImages: List<Image>?
        get() = Image.ofShape(images, Image.SQUARE).ifEmpty { null }

    val portraitImage: Image?
        get() = Image.ofShape(images, Image.PORTRAIT).firstOrNull()

    /**
     * A landscape image comes first, then the first square one, then a portrait one; the result is
     * null when there are no images.
     */
    private val shownImage: Image?
        get() = landscapeImage ?: squareImages?.first() ?: portraitImage

    val imageURL: String?
        get() = shownImage?.getImageURL(false)

    val imageWidth: Int
        get() = shownImage?.width ?: 0

    val imageHeight: Int
        get() = shownImage?.height ?: 0

    fun hasImage(): Boolean = !imageURL.isNullOrEmpty()

    /** Read once the article screen set the preference [readKey] of this article. */
    fun isRead(): Boolean = ReaderPreferenceUtilities.getPreferenceBoolean(readKey(customer, catalog, refID), false)

    class PriorityComparator : Comparator<Teaser> {
        // Sorts by priority ascending with ties broken by page, so (1, page 7) sorts before (2,
        // page 1), and (1, page 5) sorts before (1, page 7).
        override fun compare(a: Teaser, b: Teaser) = compareValuesBy(a, b, { it.priority }, { it.page })
    }

    class PageComparator : Comparator<Teaser> {
        override fun compare(a: Teaser, b: Teaser) = a.page.compareTo(b.page)
    }

    companion object {
        /**
         * JvmStatic lets Java call Teaser.readKey. Customer "abc", catalog 3 and refID "x1" give
         * "article_read_abc_3_x1".
         */
        @JvmStatic
        fun readKey(customer: String, catalog: Int, refID: String) = "article_read_${customer}_${catalog}_$refID"
    }
}
