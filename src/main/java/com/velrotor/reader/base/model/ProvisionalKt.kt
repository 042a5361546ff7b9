package com.velrotor.reader.base.model

import com.squareup.moshi.Json
import java.io.Serializable

/**
 * The server's provisional answer: {"provisionalItems":[{"customer","catalog","folderId","title",
 * "publicationDate":"yyyy-MM-dd","articlesImported","contentVersion","spreadVersion",
 * "frontPages":[{"pageNumber","images":[{"url","width","height"}]}],"replaceList":[{"customer","catalog"}]}]}
 */
class ProvisionalKt(val provisionalItems: MutableList<ProvisionalItem> = ArrayList()) : Serializable {

    /** Equal when the server sent the same data; the flags set by the app are left out. */
    data class ProvisionalItem(
        val customer: String = "",
        val catalog: Int = 0,
        val folderId: Long = 0,
        val title: String = "",
        val publicationDate: String = "",
        @param:Json(name = "articlesImported") val isArticlesImported: Boolean = false,
        val contentVersion: Int? = null,
        val spreadVersion: Int = 0,
        val frontPages: List<ProvisionalSectionFrontPage> = emptyList(),
        val replaceList: List<ProvisionalReplace>? = null
    ) : Serializable {
        var topStory: Teaser? = null
        var showNewBadge = false
        var canThisReplaceAnExistingCatalog = false
        var isFromTitles = false

        val largestFrontPage: ProvisionalImage?
            get() = frontPages.firstOrNull()?.findImageWithHighestResolution()

        val coverImageUrl: String?
            get() = largestFrontPage?.url

        /** The title without a trailing date such as "2024-05-01" or "01.05.2024". */
        val titleWithNoDate: String
            get() = title.replace(TRAILING_DATE, "")

        private companion object {
            val TRAILING_DATE = Regex("[\\s,-]*\\d{1,4}[-./]\\d{1,2}[-./]\\d{1,4}\\s*$")
        }
    }
}
