package com.velrotor.reader.base.network.repository

import android.net.Uri
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.network.api.TitlesResult
import com.velrotor.reader.base.utils.Replace
import io.reactivex.rxjava3.core.Single
import javax.inject.Inject

/**
 * The issues ("provisionals") the server offers. Titles are "customer/folderId"; dates are
 * yyyy-MM-dd, or "tomorrow" for the newest ones. A limit of 0 leaves the count to the server.
 */
class KioskRepository @Inject constructor(
    private val contentApi: ContentApi,
    private val databaseHelper: DatabaseHelper,
    private val teaserRepository: TeaserRepository,
    private val appResources: AppResources
) {
    /** The newest issues up to [date], with a few after it when [date] lies in the past. */
    fun getProvisionals(titles: Array<String>?, date: String, limit: Int): Single<ProvisionalKt> =
        getProvisionals(titles, date, limit, "", 0)

    /** A page of issues on one side ([direction] "past" or "future") of [date], skipping [offset] issues of that date. */
    fun getProvisionals(titles: Array<String>?, date: String, limit: Int, direction: String, offset: Int): Single<ProvisionalKt> =
        provisionals(url(R.string.url_provisionals)
            .replace("TITLES", join(titles))
            .replace("DATE", Uri.encode(date))
            .replace("LIMIT", limit)
            .replace("DIRECTION", direction)
            .replace("OFFSET", offset), date == "tomorrow" && direction.isEmpty())

    fun getRelated(titles: Array<String>?, tags: String?, matchTags: String?, tagsMode: String?): Single<ProvisionalKt> =
        getRelated(titles, null, tags, matchTags, tagsMode, 0, null)

    fun getRelated(titles: Array<String>?, excludes: Array<String>?, tags: String?, matchTags: String?,
                   tagsMode: String?, limit: Int): Single<ProvisionalKt> =
        getRelated(titles, excludes, tags, matchTags, tagsMode, limit, null)

    /** Issues of [titles] tagged like asked, without the [excludes] ("customer/catalog"). */
    fun getRelated(titles: Array<String>?, excludes: Array<String>?, tags: String?, matchTags: String?,
                   tagsMode: String?, limit: Int, relatedDates: String?): Single<ProvisionalKt> =
        provisionals(url(R.string.url_related)
            .replace("TITLES", join(titles))
            .replace("EXCLUDE", join(excludes))
            .replace("TAGS", Uri.encode(tags.orEmpty()))
            .replace("MATCH_TAGS", Uri.encode(matchTags.orEmpty()))
            .replace("TAGS_MODE", Uri.encode(tagsMode.orEmpty()))
            .replace("LIMIT", limit)
            .replace("DATES", Uri.encode(relatedDates.orEmpty())))

    /** The one issue, or none when the server does not know it. */
    fun getSingleProvisional(customer: String, catalog: Int): Single<ProvisionalKt> =
        provisionals(url(R.string.url_provisional).replace("CUSTOMER", Uri.encode(customer)).replace("CATALOG", catalog))

    /** The free sample issues of a title. */
    fun getDemoProvisional(title: String): Single<ProvisionalKt> =
        provisionals(url(R.string.url_demo_provisional).replace("TITLE", Uri.encode(title)))

    /** The newest issue of each title. */
    fun getTiles(titles: List<String>): Single<TitlesResult> =
        contentApi.getTitles(url(R.string.url_tiles).replace("TITLES", join(titles.toTypedArray())).format().toString())

    /** [newest]: the newest issues were asked for (no date, no page), so the answer begins with the newest. */
    private fun provisionals(url: Replace, newest: Boolean = false): Single<ProvisionalKt> =
        contentApi.getProvisionals(url.format().toString()).map { markAgainstLibrary(it, newest) }

    /**
     * The newest issue gets the "new" badge unless it is downloaded, and an issue not downloaded
     * that replaces a downloaded one says so.
     */
    private fun markAgainstLibrary(result: ProvisionalKt, newest: Boolean): ProvisionalKt {
        result.provisionalItems.forEachIndexed { index, item ->
            val stored = databaseHelper.getCatalog(item.customer, item.catalog) != null
            item.showNewBadge = newest && index == 0 && !stored
            item.canThisReplaceAnExistingCatalog = !stored &&
                item.replaceList.orEmpty().any { databaseHelper.getCatalog(it.customer, it.catalog) != null }
        }
        return result
    }

    private fun url(template: Int): Replace = URLHelper.enrichUrl(Replace.`in`(appResources.getString(template)))

    private fun join(values: Array<String>?): String = Uri.encode(values.orEmpty().joinToString(","))
}
