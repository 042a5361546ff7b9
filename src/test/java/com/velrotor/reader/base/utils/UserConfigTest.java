/*
 * Reads kiosks, regions, tabs and navigation items from the app's config, and checks how
 * selections saved through UserConfig change what UserConfig and AppConfig return. Each test
 * expects no saved selection at its start.
 */
package com.velrotor.reader.base.utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The shipped app config as AppConfig and UserConfig read it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UserConfigTest {

    /**
     * Navigation item ids of the two kiosks used below.
     */
    private static final String START = "nav_drawer_item_start";
    private static final String REGIONAL = "nav_drawer_item_regional";
    /**
     * The titles both kiosks show while no region is selected.
     */
    private static final String[] BOTH_TITLES = {"velrotor/1", "velrotor/2"};

    private static JSONObject selectedKiosk() {
        return AppConfig.getConfig().getNavigation().getSelectedKiosk();
    }

    @Test
    public void kioskTitlesGiveWayToThoseOfItsSelectedRegion() {
        assertArrayEquals(BOTH_TITLES, UserConfig.getTitles(START));
        assertArrayEquals(BOTH_TITLES, UserConfig.getTitles(REGIONAL));
        // No region is selected yet, so there are no region titles and the kiosk's own titles are
        // used.
        assertNull(UserConfig.getTitlesFromSelectedRegion(REGIONAL));

        // Selects region 2 of the regional kiosk only.
        UserConfig.saveSelectedRegion(2, REGIONAL);

        assertEquals(2, UserConfig.getSelectedRegion(REGIONAL));
        assertArrayEquals(new String[]{"velrotor/2"}, UserConfig.getTitles(REGIONAL));
        assertArrayEquals(new String[]{"velrotor/2"}, UserConfig.getTitlesFromSelectedRegion(REGIONAL));
        // The start kiosk is unaffected, because regions are kept per kiosk.
        assertArrayEquals(BOTH_TITLES, UserConfig.getTitles(START));
    }

    @Test
    public void aRegionMissingFromTheConfigLeavesTheKioskTitles() {
        // Region 9 is not in the config, so there are no region titles and getTitles falls back to
        // both titles.
        UserConfig.saveSelectedRegion(9, REGIONAL);

        assertNull(UserConfig.getTitlesFromSelectedRegion(REGIONAL));
        assertArrayEquals(BOTH_TITLES, UserConfig.getTitles(REGIONAL));
    }

    @Test
    public void selectedKioskIsTheFirstKioskUntilAnotherOneIsOpened() {
        // With no saved kiosk, the first navigation item is the selected one.
        assertEquals(START, UserConfig.getSelectedKiosk());
        assertEquals(START, selectedKiosk().optString("id"));
        assertEquals(START, AppConfig.getConfig().getNavigation().getItem(0).optString("id"));

        UserConfig.saveSelectedKiosk(REGIONAL);
        assertEquals(REGIONAL, selectedKiosk().optString("id"));

        // A saved id that no navigation item has falls back to the first kiosk.
        UserConfig.saveSelectedKiosk("nav_drawer_item_gone");
        assertEquals(START, selectedKiosk().optString("id"));
    }

    @Test
    public void selectedTabIsKeptPerKiosk() {
        // The second argument is the default returned while nothing is saved for that kiosk.
        assertEquals(1, UserConfig.getSelectedTab(START, 1));

        UserConfig.saveSelectedTab(2, START);

        assertEquals(2, UserConfig.getSelectedTab(START, 1));
        // The tab saved for START does not apply to REGIONAL.
        assertEquals(1, UserConfig.getSelectedTab(REGIONAL, 1));
    }

    @Test
    public void navigationFindsItemsByIdOnly() {
        assertEquals("library", AppConfig.getConfig().getNavigation().getItem("nav_drawer_item_library").optString("type"));
        // An unknown id gives null.
        assertNull(AppConfig.getConfig().getNavigation().getItem("nav_drawer_item_gone"));
    }
}
