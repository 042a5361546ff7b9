/*
 * Dagger graph for the audio screens, scoped to AudioScope. It creates the view-model bindings
 * from its two modules and takes every other dependency from CoreComponent. Each inject method
 * fills the @Inject fields of one activity or fragment, and AudioUniverseActivity builds the graph
 * with the core component before injecting itself.
 */
package com.velrotor.reader.audio.universe.di

import com.velrotor.reader.audio.universe.AudioUniverseActivity
import com.velrotor.reader.audio.universe.AudioUniverseFragment
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity
import com.velrotor.reader.audio.universe.overview.PodcastOverviewFragment
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity
import com.velrotor.reader.audio.universe.queue.AudioQueueFragment
import com.velrotor.reader.base.di.CoreComponent
import com.velrotor.reader.base.di.factory.ViewModelFactoryModule
import dagger.Component

/**
 * From CoreComponent, only the types it lists as provision methods are reachable here, so any new
 * core dependency of an audio class must first be exposed there.
 */
@AudioScope
@Component(
    modules = [
        AudioViewModelModule::class,
        ViewModelFactoryModule::class
    ],
    dependencies = [
        CoreComponent::class
    ]
)
interface AudioComponent {
    fun inject(audioUniverseFragment: AudioUniverseFragment)
    fun inject(podcastOverviewFragment: PodcastOverviewFragment)
    fun inject(audioQueueFragment: AudioQueueFragment)

    fun inject(podcastOverviewActivity: PodcastOverviewActivity)
    fun inject(audioUniverseActivity: AudioUniverseActivity)
    fun inject(audioQueueActivity: AudioQueueActivity)
}
