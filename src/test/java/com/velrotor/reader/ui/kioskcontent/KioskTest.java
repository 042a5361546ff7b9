/*
 * Exercises the kiosk screens under Robolectric against the local test server: the tabbed kiosk of
 * newest issues and its cards, the archive grid paged by date, the title picker, the regional
 * kiosk, the category filter and the progress spinners when requests fail. Each test starts
 * KioskActivity for one navigation item id, then waits through await() for pager, fragment, list
 * and adapter in turn, since content arrives from background requests. Some tests rewrite a copy
 * of the server's data file and restart the server, change the shared app config, or point the app
 * at an unreachable address. dismissMessages runs after every test to drain timed messages and
 * detach windows.
 */
package com.velrotor.reader.ui.kioskcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.AppConfig;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.fragments.dialogs.DatePickerDialogFragment;
import com.velrotor.reader.fragments.dialogs.YearPickerDialogFragment;
import com.velrotor.reader.testutil.ServerRule;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LoginBuyActivity;
import com.velrotor.reader.ui.RegionPickerFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** The kiosk screen against the content server stand-in (see stubs/server/data/content.xml). */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {

    /** A phone screen tall enough to lay out every card of a page. */
    private static final String TALL_SCREEN = "w360dp-h9000dp";

    /**
     * Serves the kiosk data; tests read its URL, restart it on another data folder, or point the
     * app elsewhere through its static pointAppAt.
     */
    @Rule
    public final ServerRule mServer = new ServerRule();

    /**
     * Holds rewritten copies of the server's data file; JUnit deletes the folder after each test.
     */
    @Rule
    public final TemporaryFolder mTemp = new TemporaryFolder();

    /**
     * Lets a shown message time out: the next test's message would otherwise queue behind it. The
     * screens' windows are then closed, so no frame of theirs runs while the next test sets up.
     */
    @After
    public void dismissMessages() {
        // Ten seconds of looper time let timed messages run out; then every activity in any
        // lifecycle stage has its decor view removed from the window manager if still attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (Stage stage : Stage.values()) {
            for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                if (activity.getWindow().getDecorView().isAttachedToWindow()) {
                    activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
                }
            }
        }
    }

    /** Runs the main looper, frames included, until the condition holds; background work runs meanwhile. */
    private static void await(BooleanSupplier condition) {
        // Unlike ScreenTestSupport.await, each round advances the looper clock by 20 ms with
        // idleFor, so delayed messages and frames come due, and the limit is 20 s rather than 10
        // s; the real sleep gives background threads time to work.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The navigation item id chooses which kiosk the screen shows; the tests use the start, grid,
     * titles and regional items.
     */
    private static KioskActivity start(String navItem) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KioskActivity.class)
                .putExtra(BaseActivity.EXTRA_NAV_DRAWER_ITEM_ID, navItem);
        return Robolectric.buildActivity(KioskActivity.class, intent).setup().get();
    }

    private static KioskFragmentAdapter awaitPager(KioskActivity activity) {
        // The pager gets its adapter only once the issue list has loaded, so it is awaited before
        // the cast.
        ViewPager pager = activity.findViewById(R.id.kiosk_view_pager);
        await(() -> pager.getAdapter() != null);
        return (KioskFragmentAdapter) pager.getAdapter();
    }

    private static List<String> titlesOf(KioskFragmentAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i).toString());
        }
        return titles;
    }

    /**
     * A page's fragment is registered when created and gets its view later, so both are awaited
     * before the card list is looked up, and the list's adapter is awaited too.
     */
    private static KioskContentAdapter awaitCards(KioskFragmentAdapter pager, int position) {
        await(() -> pager.getRegisteredFragment(position) != null
                && pager.getRegisteredFragment(position).getView() != null);
        RecyclerView list = pager.getRegisteredFragment(position).getView().findViewById(R.id.kiosk_content_recycler_view);
        await(() -> list.getAdapter() != null);
        return (KioskContentAdapter) list.getAdapter();
    }

    /** Waits until each card of a page is bound (the tests' screen is tall enough for all). */
    private static void bindAll(KioskFragmentAdapter pager, int position) {
        // findViewHolderForAdapterPosition is null for cards not yet laid out, so each position is
        // awaited in turn; under TALL_SCREEN every card fits and gets a holder.
        RecyclerView list = pager.getRegisteredFragment(position).getView().findViewById(R.id.kiosk_content_recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int card = i;
            await(() -> list.findViewHolderForAdapterPosition(card) != null);
        }
    }

    private static List<Integer> typesOf(RecyclerView.Adapter<?> adapter) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    /**
     * Formats today plus the offset as yyyy-MM-dd in Copenhagen time, the form publication dates
     * are compared in; day(-8) is the date eight days back, where the server data holds issue
     * 2002.
     */
    private static String day(int daysFromToday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        Calendar day = Calendar.getInstance(format.getTimeZone());
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return format.format(day.getTime());
    }

    @Test
    @Config(qualifiers = TALL_SCREEN)
    public void showsTheNewestIssuesAsTabsOfCards() {
        // Six issues, the first from today; the tabs are those six followed by "Listen" at index 6
        // and "Podcasts" at 7, eight in all.
        KioskActivity activity = start("nav_drawer_item_start");
        KioskFragmentAdapter pager = awaitPager(activity);

        List<ProvisionalKt.ProvisionalItem> issues = pager.getProvisionals();
        assertEquals(6, issues.size());
        assertEquals(DateHelper.getTodaysDate(), issues.get(0).getPublicationDate());
        List<String> titles = titlesOf(pager);
        assertEquals(List.of("Today", "Listen", "Podcasts"), List.of(titles.get(0), titles.get(6), titles.get(7)));
        assertEquals(8, titles.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kiosk_sliding_tabs).getVisibility());

        List<Integer> cards = typesOf(awaitCards(pager, 0));
        bindAll(pager, 0);
        // The ad stand-in serves no ad, so the ad card stays hidden.
        RecyclerView list = pager.getRegisteredFragment(0).getView().findViewById(R.id.kiosk_content_recycler_view);
        // The ad card is the first position of DFP_AD_CARD_TYPE in the types list; its holder
        // exists because bindAll waited for every card.
        View adCard = list.findViewHolderForAdapterPosition(cards.indexOf(KioskContentAdapter.DFP_AD_CARD_TYPE)).itemView;
        assertEquals(View.GONE, adCard.findViewById(R.id.dfp_card).getVisibility());
        // Each listed card type must occur on the first tab; the message names the missing type
        // and the actual list.
        for (int type : new int[]{KioskContentAdapter.COVER_IMAGE_TOP_BOTTOM_TYPE, KioskContentAdapter.PODCAST_MODULE_CARD_TYPE,
                KioskContentAdapter.DFP_AD_CARD_TYPE, KioskContentAdapter.APPENDIX_CARD_TYPE, KioskContentAdapter.VIDEO_CARD_TYPE,
                KioskContentAdapter.RSS_LIST_CARD_TYPE, KioskContentAdapter.CATEGORY_LIST_CARD_TYPE}) {
            assertTrue("card type " + type + " in " + cards, cards.contains(type));
        }
        // The next issue's tab has its cover and its teasers, but neither RSS, video nor the first tab's extras.
        List<Integer> second = typesOf(awaitCards(pager, 1));
        assertEquals(KioskContentAdapter.COVER_IMAGE_TOP_BOTTOM_TYPE, (int) second.get(0));
        assertTrue(second.contains(KioskContentAdapter.CATEGORY_LIST_CARD_TYPE));
        assertTrue(!second.contains(KioskContentAdapter.RSS_LIST_CARD_TYPE) && !second.contains(KioskContentAdapter.VIDEO_CARD_TYPE)
                && !second.contains(KioskContentAdapter.APPENDIX_CARD_TYPE));
    }

    @Test
    @Config(qualifiers = TALL_SCREEN)
    public void cardsBoundAgainShowTheirOwnRowsUnderOneDivider() throws Exception {
        // Issue 2002 has no pages, and the kiosk's appendix cards begin with an entry that is no card.
        Path data = mTemp.newFolder().toPath();
        // Deletes the two section entries from a copy of the data file, leaving issue 2002 without
        // pages, and restarts the server on that copy.
        Files.writeString(data.resolve("content.xml"), Files.readString(Path.of("stubs/server/data/content.xml"))
                .replace("<section name=\"Front\" page=\"1\"/><section name=\"Food\" page=\"2\"/>\n", "\n"));
        mServer.restart(data.toFile());
        // The navigation item's JSON in the shared app config is changed in place to put "none"
        // before the first appendix entry; the original array goes back in finally, or later tests
        // would see the extra entry.
        JSONObject kiosk = AppConfig.getConfig().getNavigation().getItem("nav_drawer_item_start");
        JSONArray appendix = kiosk.getJSONArray("appendix_cards");
        kiosk.put("appendix_cards", new JSONArray().put("none").put(appendix.get(0)));
        try {
            KioskFragmentAdapter pager = awaitPager(start("nav_drawer_item_start"));
            KioskContentAdapter cards = awaitCards(pager, 0);
            bindAll(pager, 0);
            RecyclerView list = pager.getRegisteredFragment(0).getView().findViewById(R.id.kiosk_content_recycler_view);
            // Uses the last appendix card; its inner list is read through a Supplier so each read
            // fetches the holder currently at that position.
            int last = typesOf(cards).lastIndexOf(KioskContentAdapter.APPENDIX_CARD_TYPE);
            Supplier<RecyclerView> rows = () -> ((AppendixCardViewHolder) list.findViewHolderForAdapterPosition(last)).getAppendixRecyclerView();
            // Three rows must exist and the first be laid out before its title and date are
            // checked.
            await(() -> rows.get().getAdapter().getItemCount() == 3 && rows.get().findViewHolderForAdapterPosition(0) != null);
            assertEquals("Velrotor Weekend", ((AppendixCardViewHolder) list.findViewHolderForAdapterPosition(last)).getTitleView().getText().toString());
            // The first row's holder, bound to issue 2002, shows that issue's date.
            RecyclerView.ViewHolder row = rows.get().findViewHolderForAdapterPosition(0);
            ((RecyclerView.Adapter) rows.get().getAdapter()).bindViewHolder(row, 1);
            assertEquals(DateHelper.convertYYYYMMDD2Format(day(-8), Application.getVR().getString(R.string.cover_card_date)),
                    ((TextView) row.itemView.findViewById(R.id.appendix_date)).getText().toString());

            // Each card holding an inner list, a category list or appendix, is bound once more; a
            // decoration count of one afterwards means binding again adds no second divider.
            for (int i = 0; i < cards.getItemCount(); i++) {
                ViewHolder card = (ViewHolder) list.findViewHolderForAdapterPosition(i);
                RecyclerView inner = card instanceof CategoryListCardViewHolder ? ((CategoryListCardViewHolder) card).mRecyclerView
                        : card instanceof AppendixCardViewHolder ? ((AppendixCardViewHolder) card).getAppendixRecyclerView() : null;
                if (inner != null) {
                    cards.bindViewHolder(card, i);
                    assertEquals("card " + i, 1, inner.getItemDecorationCount());
                }
            }
        } finally {
            kiosk.put("appendix_cards", appendix);
        }
    }

    @Test
    public void spinnersEndWhenAReplacedIssueIsKeptOrARequestFails() {
        KioskActivity activity = start("nav_drawer_item_start");
        KioskFragmentAdapter pager = awaitPager(activity);
        View spinner = activity.findViewById(R.id.kiosk_download_progress_bar);
        // Keeping the stored issue that a tapped cover's issue would replace ends the tap's spinner.
        ProvisionalKt.ProvisionalItem issue = pager.getProvisionals().get(1);
        // Marking the second issue as able to replace a stored catalog makes the cover tap ask
        // whether to keep it; the keep button is found by its text in any shown dialog and
        // captured through a one-element array, as a lambda cannot assign a local.
        issue.setCanThisReplaceAnExistingCatalog(true);
        new FrontPageCardHelper.CoverClickListener(activity, issue, null).onClick(null);
        TextView[] keep = new TextView[1];
        await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> (keep[0] = findTextView(dialog.getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.keep))) != null));
        // The spinner shows while the dialog waits; clicking keep and draining the looper must
        // hide it.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        keep[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());

        // Without the server a tab shows its cards but no teasers, and a grid its watermark.
        ServerRule.pointAppAt("http://127.0.0.1:1");
        ((ViewPager) activity.findViewById(R.id.kiosk_view_pager)).setCurrentItem(5);
        // With requests going to port 1 on the loopback address they fail, so tab 5 shows its
        // cards with the content progress bar INVISIBLE, and a new grid for one title shows its
        // empty state.
        awaitCards(pager, 5);
        assertEquals(View.INVISIBLE, pager.getRegisteredFragment(5).getView().findViewById(R.id.kiosk_content_progress_bar).getVisibility());
        GridActivity issues = Robolectric.buildActivity(GridActivity.class, new Intent(activity, GridActivity.class)
                .putExtra(GridActivity.EXTRA_TITLES, new String[]{"velrotor/2"})).setup().get();
        await(() -> issues.findViewById(R.id.kiosk_empty_state_layout).getVisibility() == View.VISIBLE);

        // A date search that fails ends its spinner.
        ServerRule.pointAppAt(mServer.getUrl());
        // The grid starts against the server so its date interval loads and the archive button
        // works; only the date search then goes to the failing address, and its spinner must show
        // and then go.
        KioskGridFragment grid = startGrid();
        ServerRule.pointAppAt("http://127.0.0.1:1");
        pick(grid, -8);
        View gridSpinner = grid.getActivity().findViewById(R.id.kiosk_download_progress_bar);
        assertEquals(View.VISIBLE, gridSpinner.getVisibility());
        await(() -> gridSpinner.getVisibility() == View.GONE);
    }

    @Test
    public void backFromTheLibraryThroughTheDrawerANewsItemIsOfferedAsARefresh() throws IOException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KioskActivity.class)
                .putExtra(BaseActivity.EXTRA_NAV_DRAWER_ITEM_ID, "nav_drawer_item_start");
        // The controller is kept so the same kiosk instance can be paused, stopped and later
        // restarted beneath the library.
        ActivityController<KioskActivity> kiosk = Robolectric.buildActivity(KioskActivity.class, intent).setup();
        KioskFragmentAdapter pager = awaitPager(kiosk.get());
        awaitCards(pager, 0);
        kiosk.pause().stop();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, new Intent(kiosk.get(), LibraryActivity.class)
                .putExtra(BaseActivity.EXTRA_NAV_DRAWER_ITEM_ID, "nav_drawer_item_library")).setup().get();
        // The server has a news item more, and the stored feed is old enough to be fetched again.
        Path data = mTemp.newFolder().toPath();
        // Adds a news item for today to a copy of the data file and restarts the server; storing
        // "0" as the last download time makes the stored feed count as old, so the kiosk fetches
        // it again when it returns.
        Files.writeString(data.resolve("content.xml"), Files.readString(Path.of("stubs/server/data/content.xml"))
                .replace("<rss>", "<rss><item guid=\"rss-0\" category=\"Local\" day=\"0\" time=\"00:01\"><title>Quay lights</title>"
                        + "<description>New lights on the quay.</description></item>"));
        mServer.restart(data.toFile());
        ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.full_rss_xml_last_downloaded_key", "0");

        drawerItem(library, "Kiosk").performClick();

        // The kiosk below comes back to the top as it is (the library above it cleared), not anew.
        Intent back = shadowOf(library).getNextStartedActivity();
        // Both flags must be present whatever else the intent carries; masking keeps only those
        // two.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        assertEquals(flags, back.getFlags() & flags);
        assertTrue(library.isFinishing());
        // Delivers the drawer's intent to the existing kiosk as a new intent; assertSame then
        // shows the pager adapter survived, so the kiosk was not rebuilt.
        kiosk.restart().newIntent(back).resume();
        String refresh = RuntimeEnvironment.getApplication().getString(R.string.new_rss_available);
        await(() -> findText(kiosk.get().getWindow().getDecorView(), refresh) != null);
        assertSame(pager, ((ViewPager) kiosk.get().findViewById(R.id.kiosk_view_pager)).getAdapter());

        // Its action refreshes the kiosk and takes the offer away, so no later message waits behind it.
        findTextView(kiosk.get().getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.refresh)).performClick();
        // After the refresh action is clicked, the offer's text must be gone from the view tree.
        await(() -> findText(kiosk.get().getWindow().getDecorView(), refresh) == null);
    }

    /**
     * Finds the drawer row whose title equals the given text exactly; contentEquals compares the
     * String with the view's CharSequence, and the AssertionError names a missing row.
     */
    private static View drawerItem(BaseActivity activity, String title) {
        ViewGroup items = activity.findViewById(R.id.navdrawer_items_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.contentEquals(((TextView) items.getChildAt(i).findViewById(R.id.navdrawer_item_title)).getText())) {
                return items.getChildAt(i);
            }
        }
        throw new AssertionError("No drawer item " + title);
    }

    @Test
    public void categoryFilterShowsOneCategoryOrTheNews() {
        KioskActivity activity = start("nav_drawer_item_start");
        KioskFragmentAdapter pager = awaitPager(activity);
        KioskContentAdapter cards = awaitCards(pager, 0);
        KioskContentFragment fragment = (KioskContentFragment) pager.getRegisteredFragment(0);
        int all = cards.getItemCount();
        // Collapsing the RSS list scrolls back to the card found under its name, which no category shares.
        int rssCard = cards.getPositionOfCategoryCard(Application.getVR().getString(R.string.rss));
        assertEquals(KioskContentAdapter.RSS_LIST_CARD_TYPE, cards.getItemViewType(rssCard));
        Menu menu = new MenuBuilder(activity);
        // The options menu is built into a MenuBuilder by hand to reach the filter submenu, whose
        // entries must be All, the RSS entry, then the categories in order.
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        Menu filter = menu.findItem(R.id.menu_filter).getSubMenu();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < filter.size(); i++) {
            entries.add(filter.getItem(i).getTitle().toString());
        }
        assertEquals(List.of("All", Application.getVR().getString(R.string.rss), "News", "Sport", "Culture"), entries);

        // Item 3 is Sport: only its category card remains, at position 0; item 1 leaves only the
        // RSS list; item 0, All, restores the count taken before filtering.
        assertTrue(fragment.onOptionsItemSelected(filter.getItem(3)));
        assertEquals(List.of(KioskContentAdapter.CATEGORY_LIST_CARD_TYPE), typesOf(cards));
        assertEquals(0, cards.getPositionOfCategoryCard("Sport"));

        fragment.onOptionsItemSelected(filter.getItem(1));
        assertEquals(List.of(KioskContentAdapter.RSS_LIST_CARD_TYPE), typesOf(cards));

        fragment.onOptionsItemSelected(filter.getItem(0));
        assertEquals(all, cards.getItemCount());
    }

    /** The "All issues" kiosk's grid, once its archive button shows. */
    private static KioskGridFragment startGrid() {
        KioskActivity activity = start("nav_drawer_item_grid");
        // The grid fragment is looked up by the tag KioskActivity adds it under, once that has
        // happened.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("com.velrotor.areader.KIOSK_FRAGMENT_TAG") != null);
        KioskGridFragment grid = (KioskGridFragment) activity.getSupportFragmentManager().findFragmentByTag("com.velrotor.areader.KIOSK_FRAGMENT_TAG");
        // A view built after the date interval shows the button at once; it opens a picker once
        // the interval's answer has set its listener.
        await(() -> grid.getView().findViewById(R.id.archive_fab).getVisibility() == View.VISIBLE
                && grid.getView().findViewById(R.id.archive_fab).hasOnClickListeners());
        return grid;
    }

    @Test
    public void gridPagesByDateFromThePickedDay() throws InterruptedException {
        KioskGridFragment grid = startGrid();
        RecyclerView list = grid.getView().findViewById(R.id.archive_recycler_view);
        // Before any pick, the grid's first issue is today's and carries the new badge.
        assertTrue(grid.mProvisionals.get(0).getShowNewBadge()); // today's issue, the newest

        // Eight days back holds issue 2002: the grid then holds it, the one older and three newer ones.
        pick(grid, -8);
        // Picking eight days back loads five issues around issue 2002, the newest from yesterday
        // and without the new badge.
        await(() -> grid.mProvisionals.size() == 5);
        assertEquals(day(-1), grid.mProvisionals.get(0).getPublicationDate());
        assertFalse(grid.mProvisionals.get(0).getShowNewBadge());
        // The grid scrolls on down to the picked issue, which may first ask for an older page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> !grid.mAdapter.mIsLoading);

        // Scrolling far up loads the newer page: seven issues, the first today's.
        list.scrollBy(0, -100_000);
        await(() -> grid.mProvisionals.size() == 7);
        assertEquals(day(0), grid.mProvisionals.get(0).getPublicationDate());

        // From yesterday: the six newest; scrolling down brings the oldest one.
        pick(grid, -1);
        // Picking yesterday gives the six newest from yesterday down, the last day(-8); scrolling
        // down then requests the next older page.
        await(() -> grid.mProvisionals.size() == 6 && grid.mProvisionals.get(5).getPublicationDate().equals(day(-8)));
        list.scrollBy(0, 100_000);
        // Scrolling up and down again while that page loads asks for no page twice.
        list.scrollBy(0, -100_000);
        list.scrollBy(0, 100_000);
        await(() -> grid.mProvisionals.size() >= 7);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, grid.mProvisionals.size());
        assertEquals(day(-15), grid.mProvisionals.get(6).getPublicationDate());
    }

    @Test
    public void pickingADayWithoutAnIssueShowsTheNextOne() {
        KioskGridFragment grid = startGrid();

        // Four days back has no issue, so the message must name the next issue shown, two days
        // back, in d MMMM yyyy form.
        pick(grid, -4);

        await(() -> findText(grid.getView(), "Nothing was published on") != null);
        String shown = DateHelper.convertYYYYMMDD2Format(day(-2), "d MMMM yyyy");
        assertTrue(findText(grid.getView(), "Nothing was published on").endsWith("Showing " + shown + "."));
    }

    @Test
    public void pickingAYearWithoutAnIssueNamesItsFirstDay() {
        KioskGridFragment grid = startGrid();
        // Two years back lies inside the range from Date(0) to now; the year's NumberPicker is the
        // custom view's first child, and the message must name the first of January of that year.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 2;
        YearPickerDialogFragment picker = new YearPickerDialogFragment();
        picker.setDates(new Date(0), new Date());
        picker.setTargetFragment(grid, 0);
        picker.show(grid.getParentFragmentManager(), "yearPicker");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = picker.getYearPickerDialog();
        ((NumberPicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setValue(year);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String message = RuntimeEnvironment.getApplication().getString(R.string.publication_not_found, "1 January " + year);
        await(() -> findText(grid.getView(), message) != null);
    }

    @Test
    public void datePickerOffersTheNewestIssuesDayOnADeviceOutsideCopenhagen() {
        TimeZone zone = TimeZone.getDefault();
        // The device zone is set to UTC and restored in finally because the default zone is
        // JVM-wide; the picker's maximum read in that zone must equal today in Copenhagen.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            KioskGridFragment grid = startGrid();
            grid.getView().findViewById(R.id.archive_fab).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The picker greys out the days after its maximum, taken in the device's zone. The
            // start's pull message may show after it, so the picker is looked up among the dialogs.
            DatePicker picker = ShadowDialog.getShownDialogs().stream().filter(DatePickerDialog.class::isInstance)
                    .map(dialog -> ((DatePickerDialog) dialog).getDatePicker()).findFirst().get();
            assertEquals(LocalDate.now(ZoneId.of("Europe/Copenhagen")),
                    Instant.ofEpochMilli(picker.getMaxDate()).atZone(ZoneId.systemDefault()).toLocalDate());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static void pick(KioskGridFragment grid, int daysFromToday) {
        // Takes the day in Copenhagen time and calls onDateSet directly, skipping the dialog;
        // Calendar.MONTH is zero-based, as is the month DatePickerDialog passes to onDateSet.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Europe/Copenhagen"));
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        DatePickerDialogFragment picker = new DatePickerDialogFragment();
        picker.setDates(new Date(0), new Date());
        picker.setTargetFragment(grid, 0);
        picker.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Returns the whole text of the first TextView whose text starts with the given string, or
     * null.
     */
    private static String findText(View view, String start) {
        TextView found = findTextView(view, start);
        return found == null ? null : found.getText().toString();
    }

    private static TextView findTextView(View view, String start) {
        // Searches depth-first, a view before its children and children in index order; a prefix
        // match lets messages be found by their fixed start.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findTextView(((ViewGroup) view).getChildAt(i), start);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = TALL_SCREEN)
    public void demoCardOpensTheDemoIssueBehindTheSignInCheck() {
        ReaderPreferenceUtilities.setPreferenceValue("auto_download_suggestion_shown", true);
        KioskActivity activity = start("nav_drawer_item_start");
        KioskFragmentAdapter pager = awaitPager(activity);
        KioskContentAdapter cards = awaitCards(pager, 0);
        bindAll(pager, 0);
        RecyclerView list = pager.getRegisteredFragment(0).getView().findViewById(R.id.kiosk_content_recycler_view);
        // The demo card is located by the first position of DEMO_CARD_TYPE; bindAll made sure its
        // holder exists.
        View demo = list.findViewHolderForAdapterPosition(typesOf(cards).indexOf(KioskContentAdapter.DEMO_CARD_TYPE)).itemView;

        demo.findViewById(R.id.demo_card_open_button).performClick();

        Intent[] login = new Intent[1];
        // Started activities are drained until one targets LoginBuyActivity, since others may
        // start first; its intent must carry the demo issue, catalog 2001, and the demo card must
        // then leave the list.
        await(() -> (login[0] = shadowOf(activity).getNextStartedActivity()) != null && login[0].getComponent() != null
                && login[0].getComponent().getClassName().equals(LoginBuyActivity.class.getName()));
        assertEquals(2001, ((ProvisionalKt.ProvisionalItem) login[0].getSerializableExtra("loginbuy.provisional_key")).getCatalog());
        await(() -> !typesOf(cards).contains(KioskContentAdapter.DEMO_CARD_TYPE));
    }

    @Test
    public void aTitleOfTheTitlePickerOpensItsIssuesBelowTheToolbar() {
        KioskActivity activity = start("nav_drawer_item_titles");
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("com.velrotor.areader.KIOSK_FRAGMENT_TAG") != null);
        KioskTitleFragment titles = (KioskTitleFragment) activity.getSupportFragmentManager().findFragmentByTag("com.velrotor.areader.KIOSK_FRAGMENT_TAG");
        RecyclerView list = titles.getView().findViewById(R.id.archive_recycler_view);
        await(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(1) != null);
        // The picker's first two issues are catalogs 1004 and 2003.
        assertEquals(List.of(1004, 2003), List.of(titles.mProvisionals.get(0).getCatalog(), titles.mProvisionals.get(1).getCatalog()));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.front_page_card).performClick();
        // Tapping the second title's cover opens GridActivity for that one title.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(List.of("velrotor/2"), List.of(next.getStringArrayExtra(GridActivity.EXTRA_TITLES)));
        GridActivity grid = Robolectric.buildActivity(GridActivity.class, next).setup().get();
        RecyclerView issues = grid.findViewById(R.id.archive_recycler_view);
        await(() -> issues.getChildCount() > 0);

        int[] toolbar = new int[2];
        int[] first = new int[2];
        grid.findViewById(R.id.toolbar_actionbar).getLocationInWindow(toolbar);
        issues.getChildAt(0).getLocationInWindow(first);
        // Gap in window coordinates between the toolbar's bottom and the first grid item's top; 0
        // to 19 px means the item is neither under the toolbar nor pushed far below it.
        int gap = first[1] - toolbar[1] - grid.findViewById(R.id.toolbar_actionbar).getHeight();
        assertTrue("gap " + gap, gap >= 0 && gap < 20);

        // A title picker given no titles lists the first kiosk's.
        KioskTitleFragment untitled = KioskTitleFragment.newInstance(new Bundle());
        // commitNow swaps the fragment in synchronously; given an empty bundle it must still list
        // two issues.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.kiosk_fragment_placeholder, untitled).commitNow();
        await(() -> untitled.mProvisionals.size() == 2);
    }

    @Test
    @Config(qualifiers = TALL_SCREEN)
    public void changingTheRegionReloadsItsTitles() {
        KioskActivity activity = start("nav_drawer_item_regional");
        KioskFragmentAdapter pager = awaitPager(activity);
        // Page 0 is the region picker; its first row's top must not lie above the kiosk header's
        // bottom.
        assertTrue(pager.getItem(0) instanceof RegionPickerFragment);
        // The region rows start below the kiosk header, as the cards do.
        RecyclerView regions = pager.getRegisteredFragment(0).getView().findViewById(R.id.regionpicker_recyclerview);
        await(() -> regions.getChildCount() > 0);
        assertTrue(regions.getChildAt(0).getTop() >= activity.findViewById(R.id.kiosk_header_container).getBottom());
        assertEquals("Daily", pager.getPageTitle(1).toString());
        assertTrue(typesOf(awaitCards(pager, 1)).contains(KioskContentAdapter.WEB_VIEW_CARD_TYPE));
        bindAll(pager, 1);
        // Every issue of the first region must belong to folder 1.
        for (ProvisionalKt.ProvisionalItem issue : pager.getProvisionals()) {
            assertEquals(1L, issue.getFolderId());
        }

        // Selecting region 2, "Weekend", replaces the pager adapter; the test waits for a
        // different adapter object, then expects the new toolbar title, folder 2 for every issue
        // and "Daily", "Weekend" as page titles 1 and 2.
        activity.newRegionSelected(2, "Weekend");

        await(() -> ((ViewPager) activity.findViewById(R.id.kiosk_view_pager)).getAdapter() != pager);
        KioskFragmentAdapter weekend = awaitPager(activity);
        assertEquals("Weekend", activity.getSupportActionBar().getTitle().toString());
        assertTrue(!weekend.getProvisionals().isEmpty());
        for (ProvisionalKt.ProvisionalItem issue : weekend.getProvisionals()) {
            assertEquals(2L, issue.getFolderId());
        }
        assertEquals(List.of("Daily", "Weekend"), titlesOf(weekend).subList(1, 3));
        // The issue handed to page 2's fragment under PROVISIONAL must belong to folder 2 as well.
        ProvisionalKt.ProvisionalItem weekendIssue = (ProvisionalKt.ProvisionalItem) weekend.getItem(2).getArguments()
                .getSerializable(KioskContentFragment.PROVISIONAL);
        assertEquals(2L, weekendIssue.getFolderId());
    }

    @Test
    @Config(qualifiers = TALL_SCREEN)
    public void aRecentRegionTheKioskNoLongerOffersGetsNoRow() {
        // Stores recent regions keyed by id with their use times; region 77 is not offered by this
        // kiosk, so only region 1 may show under "Recent".
        ReaderPreferenceUtilities.setPreferenceValue("com.velrotor.reader.recent_used_regions.nav_drawer_item_regional",
                "{\"1\":{\"id\":1,\"time\":1},\"77\":{\"id\":77,\"time\":2}}");
        KioskFragmentAdapter pager = awaitPager(start("nav_drawer_item_regional"));
        await(() -> pager.getRegisteredFragment(0) != null && pager.getRegisteredFragment(0).getView() != null);
        RecyclerView regions = pager.getRegisteredFragment(0).getView().findViewById(R.id.regionpicker_recyclerview);
        await(() -> regions.getChildCount() > 0);
        List<String> rows = new ArrayList<>();
        // Each row is either a header or an item; the text is read from whichever of the two views
        // the row has.
        for (int i = 0; i < regions.getChildCount(); i++) {
            TextView header = regions.getChildAt(i).findViewById(R.id.region_picker_header_text);
            rows.add((header != null ? header : (TextView) regions.getChildAt(i).findViewById(R.id.region_picker_item_textview)).getText().toString());
        }
        // A "Recent" header with Daily, then an "All" header with every offered region.
        assertEquals(List.of("Recent", "Daily", "All", "Daily", "Weekend"), rows);
    }
}
