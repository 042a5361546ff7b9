/*
 * Builds a TeaserRepository from the core component's content API, app resources and database
 * helper. It is lazy, so ServerRule has already reset the graph and pointed the app at the server.
 * The tests check the teasers and the teaser version read for catalog 1004 and for an unknown
 * catalog.
 */
package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.di.CoreComponentWrapper
import com.velrotor.reader.testutil.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TeaserRepositoryTest {
    @get:Rule
    val server = ServerRule()

    private val repository by lazy {
        val core = CoreComponentWrapper.getCoreComponent(RuntimeEnvironment.getApplication())
        TeaserRepository(core.contentApi(), core.appResources(), core.databaseHelper())
    }

    @Test
    fun teasersOfACatalogByPriorityWithTheirCategories() {
        val teasers = repository.getTeasers("velrotor", 1004).blockingGet()

        assertEquals(listOf("1004-1", "1004-2", "1004-3", "1004-4"), teasers.map { it.refID })
        // Four teasers give three distinct categories.
        assertEquals(listOf("News", "Sport", "Culture"), getCategories(teasers))
        assertEquals(listOf("1004-1", "1004-2"), getTeasersByCategory(teasers, "News").map { it.refID })
        // The image URL is built on the server address, with a w=400 width query added.
        assertEquals(server.url + "/content/velrotor/1004/images/1004-1.png?w=400", teasers[0].imageURL)
    }

    @Test
    fun theServerTellsANewerTeaserVersion() {
        // When the app holds version 1, the server reports 2.
        assertEquals(2, repository.checkForTeaserUpdates("velrotor", 1004, 1).blockingGet())
    }

    @Test
    fun anUnknownCatalogHasNoTeasersAndNoVersion() {
        assertTrue(repository.getTeasers("velrotor", 9999).blockingGet().isEmpty())
        // An unknown catalog gives an empty list and version 0, not an error.
        assertEquals(0, repository.checkForTeaserUpdates("velrotor", 9999, 1).blockingGet())
    }
}
