package com.velrotor.reader.audio.ui

import com.velrotor.reader.base.model.NarratedArticle

/** Clicks on the narrated-articles list: one article's play/pause, and "play all". */
interface NarratedArticlesItemCallback {
    fun onPlayPauseAudioItemClicked(narratedArticle: NarratedArticle)
    fun onPlayAllButtonClick()
}
