/*
 * Loads the narrated articles for one customer and catalog and exposes them as LiveData for the
 * kiosk screen. It also forwards play actions to AudioPlayerManager. Loading runs as an RxJava
 * subscription on an io thread. Playback runs in viewModelScope coroutines, so it stops when the
 * view model is cleared. Both play methods read dialogHelper from BaseViewModel, which must be
 * non-null when they run or the !! throws.
 */
package com.velrotor.reader.audio.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.velrotor.reader.base.audio.AudioRepository
import com.velrotor.reader.base.audio.utils.AudioPlayerManager
import com.velrotor.reader.base.model.AudioTrackingSource
import com.velrotor.reader.base.model.NarratedArticle
import com.velrotor.reader.base.model.room.AudioItem
import com.velrotor.reader.base.utils.Logging
import com.velrotor.reader.mvvm.core.viewmodel.BaseViewModel
import io.reactivex.rxjava3.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.coroutines.launch

class KioskNarratedArticleViewModel @Inject constructor(
        private val audioRepository: AudioRepository,
        private val audioPlayerManager: AudioPlayerManager
) : BaseViewModel<Any>() {

    /**
     * Holds the last successfully loaded list, replaced whole on each load and unset until the
     * first one arrives.
     */
    var streamOfAdapterItems = MutableLiveData<List<NarratedArticle>>()

    /**
     * Plays the whole given list with FrontPage as the tracking source, launched in viewModelScope
     * so playback setup is cancelled with the view model.
     */
    fun onPlayAllButtonClick(listOfSongs: List<NarratedArticle>) {
        viewModelScope.launch {
            audioPlayerManager.playAllSongsCoroutine(
                listOfSongs,
                AudioTrackingSource.FrontPage,
                dialogHelper!!
            )
        }
    }

    fun fetchAudioTracksForCatalog(
            customer: String,
            catalog: Int
    ) {
        // The result arrives on an io thread, so postValue is used rather than setValue; the
        // subscription is kept so it ends on destroy. A failed load is logged and leaves the list
        // as it is.
        val disposable = audioRepository.getTeasersWithNarratedArticles(customer, catalog)
            .subscribeOn(Schedulers.io())
            .subscribe({ listOfNarratedArticles ->
                streamOfAdapterItems.postValue(listOfNarratedArticles)
            }, {
                Logging.error(this, "Failed to load narrated articles for $customer/$catalog", it)
            })

        disposeOnDestroy(disposable)
    }

    /**
     * The article is passed on cast to AudioItem, so the instance must also be an AudioItem or the
     * cast throws inside the coroutine.
     */
    fun onPlayPauseAudioItemClicked(narratedArticle: NarratedArticle) {
        viewModelScope.launch {
            audioPlayerManager.playAudioItem(
                narratedArticle as AudioItem,
                AudioTrackingSource.FrontPage,
                dialogHelper!!,
                true
            )
        }
    }
}
