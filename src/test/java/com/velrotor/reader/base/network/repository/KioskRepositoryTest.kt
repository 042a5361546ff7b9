package com.velrotor.reader.base.network.repository

import com.velrotor.reader.base.network.ApiDateDirections
import com.velrotor.reader.core.di.app.GenericComponentWrapper
import com.velrotor.reader.testutil.ServerRule
import java.time.LocalDate
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class KioskRepositoryTest {
    @get:Rule
    val server = ServerRule()

    /**
     * lazy delays building the repository until a test body runs. That is after ServerRule's
     * before() has reset the graph and pointed the app at the server; a plain initializer would
     * run at construction, before the rule.
     */
    private val repository by lazy {
        GenericComponentWrapper.getGenericComponent(RuntimeEnvironment.getApplication()).kioskRepository()
    }
    private val titles = arrayOf("velrotor/1", "velrotor/2")
    private val daily = arrayOf("velrotor/1")

    /**
     * An offset of -1, for example, gives yesterday as yyyy-MM-dd.
     */
    private fun day(offset: Long) = LocalDate.now(ZoneId.of("Europe/Copenhagen")).plusDays(offset).toString()

    @Test
    fun newestIssuesOfTheTitlesComeFirst() {
        // "tomorrow" with a limit of 3 gives the three newest issues across both titles.
        val items = repository.getProvisionals(titles, "tomorrow", 3).blockingGet().provisionalItems

        assertEquals(listOf(1004, 2003, 1003), items.map { it.catalog })
        // 1004 is from today; 2003 and 1003 are both from yesterday.
        assertEquals(listOf(day(0), day(-1), day(-1)), items.map { it.publicationDate })
        assertEquals("Velrotor Daily", items[0].titleWithNoDate)
        assertEquals(server.url + "/content/velrotor/1004/pages/1.png", items[0].coverImageUrl)
        // Only the first, newest issue carries the new badge.
        assertTrue(items[0].showNewBadge)
        assertFalse(items[1].showNewBadge)
    }

    @Test
    fun aChosenDateBringsTheIssuesAroundIt() {
        val items = repository.getProvisionals(titles, day(-2), 4).blockingGet().provisionalItems

        // Around two days ago, with a limit of 4, the issues run in descending order from
        // yesterday's 2003 down to 1001.
        assertEquals(listOf(2003, 1003, 1002, 1001), items.map { it.catalog })
    }

    @Test
    fun pagesByDateInBothDirectionsSkipTheIssuesHeld() {
        val past = repository.getProvisionals(daily, day(-1), 14, ApiDateDirections.PAST.direction, 1).blockingGet()
        val future = repository.getProvisionals(daily, day(-2), 1, ApiDateDirections.FUTURE.direction, 1).blockingGet()

        // One page into the past from yesterday gives 1002 and 1001. One page into the future from
        // two days ago, limited to 1, gives only 1003.
        assertEquals(listOf(1002, 1001), past.provisionalItems.map { it.catalog })
        assertEquals(listOf(1003), future.provisionalItems.map { it.catalog })
    }

    @Test
    fun relatedIssuesShareATagAndLeaveOutTheExcluded() {
        // "any" matches issues tagged harbour, with velrotor/1004 left out.
        val any = repository.getRelated(titles, arrayOf("velrotor/1004"), "harbour", "", "any", 0).blockingGet()
        // "all" needs both harbour and city, which only 1004 has.
        val all = repository.getRelated(titles, "harbour,city", "", "all").blockingGet()

        assertEquals(listOf(2003, 1001), any.provisionalItems.map { it.catalog })
        assertEquals(listOf(1004), all.provisionalItems.map { it.catalog })
    }

    @Test
    fun anUnknownCatalogGivesNoIssue() {
        // An unknown catalog gives an empty list, not an error.
        assertTrue(repository.getSingleProvisional("velrotor", 9999).blockingGet().provisionalItems.isEmpty())
        assertEquals(listOf(1002), repository.getSingleProvisional("velrotor", 1002).blockingGet().provisionalItems.map { it.catalog })
    }

    @Test
    fun demoIssueAndTheNewestIssueOfEachTitle() {
        val demo = repository.getDemoProvisional("velrotor/2").blockingGet().provisionalItems
        // nobody/1, which the server does not know, still gets a tile, but one without a
        // provisional.
        val tiles = repository.getTiles(listOf("velrotor/1", "velrotor/2", "nobody/1")).blockingGet().titles

        assertEquals(listOf(2001), demo.map { it.catalog })
        assertEquals(listOf(1004, 2003), tiles.take(2).map { it.getProvisional()!!.catalog })
        assertTrue(tiles[0].getProvisional()!!.isFromTitles)
        assertNull(tiles[2].getProvisional())
    }
}
