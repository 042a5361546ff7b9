package com.velrotor.reader.base.network.api

import com.velrotor.reader.base.model.room.AudioItem
import io.reactivex.rxjava3.core.Single
import retrofit2.http.GET
import retrofit2.http.Url

/** Files the app keeps: podcast lists and feeds (as text) and the narrated articles of a catalog. */
interface CacheApi {
    @GET
    fun getFile(@Url url: String): Single<String>

    @GET
    fun getNarratedArticles(@Url url: String): Single<NarratedArticlesResult>
}

/** {"articles":[{"mediaId","url","title","author","category","page","imageUrl","duration","durationUnit","customer","catalog"}]} */
class NarratedArticlesResult(val articles: List<AudioItem> = emptyList())
