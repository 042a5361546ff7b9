package com.velrotor.reader.base.network.api

import com.velrotor.reader.base.model.ProvisionalKt
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.model.TitleItem
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import retrofit2.http.Url

/** The content server's kiosk answers; each URL comes from a url_* string (see URLHelper). */
interface ContentApi {
    @GET
    fun getProvisionals(@Url url: String): Single<ProvisionalKt>

    @GET
    fun getTitles(@Url url: String): Single<TitlesResult>

    @GET
    fun getTeasers(@Url url: String): Single<TeasersResult>

    @GET
    fun getTeaserVersion(@Url url: String): Single<TeasersResult>
}

/** {"titles":[{"title":"customer/folderId","provisional":{...} or null}]} */
class TitlesResult(val titles: List<TitleItem> = emptyList())

/** {"version":n,"teasers":[...]}; the version call leaves the teasers out. */
class TeasersResult(val version: Int = 0, val teasers: List<Teaser> = emptyList())
