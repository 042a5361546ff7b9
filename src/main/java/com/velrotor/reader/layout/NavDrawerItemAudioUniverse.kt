/*
 * Drawer item that opens either a single podcast's overview or the audio universe, depending on
 * how many podcasts are stored.
 */
package com.velrotor.reader.layout

import android.content.Context
import android.util.AttributeSet
import com.velrotor.reader.base.database.dao.PodcastDaoHelper
import com.velrotor.reader.base.navigator.Navigator
import com.velrotor.reader.base.utils.Logging
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NavDrawerItemAudioUniverse(context: Context, attrs: AttributeSet) : NavDrawerItemLayout(context, attrs) {

    var podcastDao: PodcastDaoHelper? = null

    var navigator: Navigator? = null

    override fun startActivity() {
        // Runs on an IO coroutine in GlobalScope, so navigation is also started from that
        // background thread and the work is not tied to the view's lifetime.
        GlobalScope.launch(Dispatchers.IO) {
            Logging.info(this, "Trying to get all podcasts to start universe")
            val podcastCount = podcastDao?.getCountOfPodcasts()
            Logging.info(this, "Found podcasts, opening universe")
            // Exactly one podcast opens its overview; zero, several, or a null count (no dao set)
            // opens the universe.
            if (podcastCount != null && podcastCount == 1) {
                // A missing id along this chain becomes an empty string.
                navigator?.startPodcastOverviewActivity(podcastDao?.getAllPodcasts()?.first()?.podcast?.id ?: "")
            } else {
                navigator?.startAudioUniverse()
            }
        }
    }
}
