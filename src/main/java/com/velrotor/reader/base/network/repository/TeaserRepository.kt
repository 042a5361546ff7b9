package com.velrotor.reader.base.network.repository

import android.net.Uri
import com.velrotor.reader.R
import com.velrotor.reader.base.AppResources
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.network.URLHelper
import com.velrotor.reader.base.network.api.ContentApi
import com.velrotor.reader.base.utils.Replace
import io.reactivex.rxjava3.core.Single
import javax.inject.Inject

class TeaserRepository @Inject constructor(
    private val contentApi: ContentApi,
    private val appResources: AppResources,
    private val databaseHelper: DatabaseHelper
) {
    /** The catalog's teasers, highest priority first; none for a catalog the server does not know. */
    fun getTeasers(customer: String, catalog: Int): Single<List<Teaser>> =
        contentApi.getTeasers(url(R.string.url_teasers, customer, catalog).format().toString())
            .map { result -> result.teasers.sortedWith(Teaser.PriorityComparator()) }

    /** The server's teaser version of the catalog (0 when unknown); [version] is the one stored. */
    fun checkForTeaserUpdates(customer: String, catalog: Int, version: Int): Single<Int> =
        contentApi.getTeaserVersion(url(R.string.url_teaser_version, customer, catalog)
            .replace("VERSION", version).format().toString())
            .map { it.version }

    private fun url(template: Int, customer: String, catalog: Int): Replace =
        URLHelper.enrichUrl(Replace.`in`(appResources.getString(template)))
            .replace("CUSTOMER", Uri.encode(customer))
            .replace("CATALOG", catalog)
}

/** The teasers' categories in first-seen order. */
fun getCategories(teasers: List<Teaser>): List<String> =
    teasers.map { it.category }.filter { it.isNotEmpty() }.distinct()

/** The teasers of one category; all of them for a null category. */
fun getTeasersByCategory(teasers: List<Teaser>, category: String?): List<Teaser> =
    if (category == null) teasers else teasers.filter { it.category == category }
