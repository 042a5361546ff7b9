/*
 * Runs the kiosk screen against ServerRule's content and checks the narrated-articles tab, the
 * podcast card, the floating player, the player bottom sheet and the screens they open. Tests
 * start KioskActivity on the start drawer item, pick a pager page with awaitPage and wait for rows
 * with rows. They then click views and observe AudioPlayerHelper's state stream on the main
 * thread. There are two waiting loops: await lets the main looper run freely for 20 ms per round.
 * runTasksUntil runs one main task at a time and moves the clock by a millisecond, so clicks made
 * inside state observers happen before the player's thread moves on. Each test that starts
 * playback stops the player at its end.
 */
package com.velrotor.reader.audio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.audio.universe.AudioUniverseActivity;
import com.velrotor.reader.audio.universe.overview.PodcastOverviewActivity;
import com.velrotor.reader.audio.universe.queue.AudioQueueActivity;
import com.velrotor.reader.base.audio.AudioPlayerHelper;
import com.velrotor.reader.base.audio.FloatingAudioPlayerViewModel;
import com.velrotor.reader.base.audio.download.AudioDownloadQueueService;
import com.velrotor.reader.base.audio.player.AudioPlayerUIBottomSheet;
import com.velrotor.reader.base.database.dao.PodcastDaoHelper;
import com.velrotor.reader.base.di.CoreComponentWrapper;
import com.velrotor.reader.base.model.NarratedArticle;
import com.velrotor.reader.base.model.room.AudioItem;
import com.velrotor.reader.base.navigator.Navigator;
import com.velrotor.reader.testutil.ServerRule;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.ui.kioskcontent.KioskFragmentAdapter;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastKioskItem;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleListAdapter;
import com.velrotor.reader.ui.kioskcontent.podcastmodule.PodcastModuleViewHolder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

/** The kiosk's narrated-articles tab and podcast card against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h9000dp")
public class KioskAudioTest {

    /**
     * The source key under which PodcastDaoHelper stores the podcast card's feeds; one test trims
     * it to a single feed.
     */
    private static final String SOURCE = "audio/podcasts.json";

    @Rule
    public final ServerRule mServer = new ServerRule();

    /**
     * Polls for up to 20 seconds of wall time. Each round advances the paused main looper by 20 ms
     * and sleeps 20 ms so background threads can deliver their results.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it; the loop keeps polling.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs the main looper one task at a time until the condition holds between two tasks, so a
     * state seen by the screens and by the test is checked whichever handles it first. The clock
     * moves a millisecond at a time, so the player's own thread, which Robolectric's audio output
     * never holds back, does no more work between two tasks than a device would.
     */
    private static void runTasksUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!condition.getAsBoolean()) {
            assertTrue("Timed out waiting", System.currentTimeMillis() < end);
            // getNextScheduledTaskTime is zero when nothing is queued. A task due after the
            // current uptime cannot run yet either. In both cases the clock moves by one
            // millisecond and the thread sleeps one, instead of the looper jumping ahead.
            Duration next = main.getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                Thread.sleep(1);
            } else {
                // A due task runs on its own, and the condition is checked again before the next
                // one.
                main.runOneTask();
            }
        }
    }

    private static View awaitPage(KioskActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.kiosk_view_pager);
        await(() -> pager.getAdapter() != null);
        KioskFragmentAdapter pages = (KioskFragmentAdapter) pager.getAdapter();
        // A negative position counts from the end: with, say, 5 pages, -2 selects index 3.
        pager.setCurrentItem(position < 0 ? pages.getCount() + position : position);
        int page = pager.getCurrentItem();
        // A page's fragment is registered and its view created only after the page is selected, so
        // both are awaited.
        await(() -> pages.getRegisteredFragment(page) != null && pages.getRegisteredFragment(page).getView() != null);
        return pages.getRegisteredFragment(page).getView();
    }

    /**
     * Waits for exactly count items with the last holder bound. It then joins the given text views
     * of each row with single spaces, e.g. title and time give "New ferry line opens in the
     * harbour 00:14".
     */
    private static List<String> rows(RecyclerView list, int count, int... textIds) {
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(count - 1) != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            StringBuilder row = new StringBuilder();
            for (int id : textIds) {
                row.append(row.length() > 0 ? " " : "").append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static KioskActivity startKiosk() {
        // The drawer item extra tells the kiosk which drawer entry is current.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KioskActivity.class)
                .putExtra(BaseActivity.EXTRA_NAV_DRAWER_ITEM_ID, "nav_drawer_item_start");
        return Robolectric.buildActivity(KioskActivity.class, intent).setup().get();
    }

    @Test
    public void narratedTabPlaysTheTappedArticleAndItsIconFollowsThePlayer() throws InterruptedException {
        KioskActivity activity = startKiosk();
        // -2 selects the second-to-last pager page, where the tests find the narrated-articles
        // grid.
        View page = awaitPage(activity, -2);
        RecyclerView grid = page.findViewById(R.id.audio_grid_view);
        assertEquals(List.of("New ferry line opens in the harbour 00:14", "Council approves budget for bike lanes 00:11",
                "Rowing club wins the harbour regatta 00:09"), rows(grid, 3, R.id.narrated_article_title, R.id.audio_time_text));
        AudioPlayerHelper player = activity.audioPlayerHelper;

        // A tap on the second article plays it; while it plays, its row shows the pause icon.
        NarratedArticle second = ((NarratedArticlesGridAdapter) grid.getAdapter()).getListOfItems().get(1).getNarratedArticle();
        ImageView icon = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.narrated_article_play_pause);
        // The latest state is kept in a one-element array so that the subscriber lambda can write
        // it.
        AudioPlayerHelper.AudioPlayerState[] state = new AudioPlayerHelper.AudioPlayerState[1];
        // observeOn the main thread puts each state into the main looper's queue, so runTasksUntil
        // sees every state as a separate task.
        player.getStateStream().observeOn(AndroidSchedulers.mainThread()).subscribe(next -> state[0] = next);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.narrated_article_holder).performClick();
        // Both must hold between two tasks: the Playing state for the second article's media id,
        // and the pause drawable on that article's row.
        runTasksUntil(() -> new AudioPlayerHelper.AudioPlayerState.Playing(second.getMediaId()).equals(state[0])
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause_audio_card);
        player.stop();
    }

    /**
     * The narrated tab's view is rebuilt while its fragment lives on, and offline its new load
     * fails without an unhandled error; then a row is bound again to an article that has neither a
     * page nor an image.
     */
    @Test
    public void theNarratedTabShowsItsArticlesInARebuiltViewAndARowBoundAgainShowsOnlyItsOwnArticle() {
        // A thread-safe list, because RxJava may call the error handler from background threads.
        List<Throwable> unhandled = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Errors RxJava cannot deliver go to this handler instead of the default; the finally
        // block resets it to null.
        RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            KioskActivity activity = startKiosk();
            Fragment tab = FragmentManager.findFragment(awaitPage(activity, -2));
            rows(tab.requireView().findViewById(R.id.audio_grid_view), 3, R.id.narrated_article_title);
            // Pointing the app at port 1 on localhost makes every new load fail.
            ServerRule.pointAppAt("http://127.0.0.1:1");
            // Detaching and then attaching destroys and rebuilds the tab's view while the fragment
            // object stays; commitNow runs each step at once.
            tab.getParentFragmentManager().beginTransaction().detach(tab).commitNow();
            tab.getParentFragmentManager().beginTransaction().attach(tab).commitNow();
            RecyclerView grid = tab.requireView().findViewById(R.id.audio_grid_view);
            // Offline, the rebuilt rows show page numbers Page 1 to Page 3.
            assertEquals(List.of("New ferry line opens in the harbour Page 1", "Council approves budget for bike lanes Page 2",
                    "Rowing club wins the harbour regatta Page 3"), rows(grid, 3, R.id.narrated_article_title, R.id.audio_page_number));
            // Gives an asynchronous error up to two seconds to arrive; an empty list after that
            // counts as no unhandled error.
            long end = System.currentTimeMillis() + 2_000;
            await(() -> !unhandled.isEmpty() || System.currentTimeMillis() > end);
            assertEquals(List.of(), unhandled);

            View row = grid.findViewHolderForAdapterPosition(0).itemView;
            ImageView image = row.findViewById(R.id.audio_image_view);
            // A drawable is set first, so that a null drawable afterwards shows that the rebind
            // cleared the image.
            image.setImageResource(R.drawable.ic_play_audio_card);
            NarratedArticlesGridAdapter adapter = (NarratedArticlesGridAdapter) grid.getAdapter();
            NarratedArticleItem first = adapter.getListOfItems().get(0);
            // A page of -1 and an empty image URL make an article with neither a page nor an
            // image.
            AudioItem bare = ((AudioItem) first.getNarratedArticle()).toAudioItem();
            bare.setPage(-1);
            bare.setImageUrl("");
            // submitList replaces the three rows with one, so row 0's view is bound again to the
            // bare article.
            adapter.submitList(List.of(new NarratedArticleItem(bare, first.getResources(), first.getCallback())));
            // An article without a page shows an empty page number.
            await(() -> "".contentEquals(((TextView) row.findViewById(R.id.audio_page_number)).getText()));
            assertEquals(null, image.getDrawable());
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /**
     * "Play all" on the narrated tab, then the floating player opens the player sheet. Robolectric's
     * audio output takes a whole article at once, so the user's taps while it plays are made as the
     * player reports each state, before the clock moves on.
     */
    @Test
    public void floatingPlayerOpensTheSheetWhichPausesPlaysSeeksSkipsAndOpensTheQueue() throws InterruptedException {
        KioskActivity activity = startKiosk();
        RecyclerView grid = awaitPage(activity, -2).findViewById(R.id.audio_grid_view);
        rows(grid, 3, R.id.narrated_article_title);
        // The articles in list order, used to build the expected states by media id.
        List<NarratedArticle> articles = new ArrayList<>();
        for (NarratedArticleItem item : ((NarratedArticlesGridAdapter) grid.getAdapter()).getListOfItems()) {
            articles.add(item.getNarratedArticle());
        }
        AudioPlayerHelper player = activity.audioPlayerHelper;
        TextView floating = activity.findViewById(R.id.floating_audio_player);
        List<AudioPlayerHelper.AudioPlayerState> states = new ArrayList<>();
        List<Runnable> onPlaying = new ArrayList<>();
        // Each Playing state runs the next queued onPlaying action, if there is one, as the state
        // is delivered on the main thread. The user's taps therefore land while the article is
        // still playing.
        player.getStateStream().observeOn(AndroidSchedulers.mainThread()).subscribe(state -> {
            states.add(state);
            if (state instanceof AudioPlayerHelper.AudioPlayerState.Playing && !onPlaying.isEmpty()) {
                onPlaying.remove(0).run();
            }
        });
        AudioPlayerUIBottomSheet[] sheet = new AudioPlayerUIBottomSheet[1];
        Function<Integer, View> control = id -> sheet[0].requireView().findViewById(id);

        // While the first article plays, the floating player shows it: open the sheet and pause. The
        // bar is read from its own state, right after it is updated.
        List<String> floatingWhilePlaying = new ArrayList<>();
        // The bar's text is recorded only the first time the view model holds an item, right after
        // the update; null is recorded when the bar is not shown.
        activity.getViewModel(FloatingAudioPlayerViewModel.class).getCurrentItem().observe(activity, item -> {
            if (item != null && floatingWhilePlaying.isEmpty()) {
                floatingWhilePlaying.add(floating.isShown() ? floating.getText().toString() : null);
            }
        });
        onPlaying.add(() -> {
            floating.performClick();
            // Runs the pending transaction so the sheet can be found by its tag at once.
            activity.getSupportFragmentManager().executePendingTransactions();
            sheet[0] = (AudioPlayerUIBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("AudioPlayerUIBottomSheet");
            control.apply(R.id.audio_player_play_pause).performClick();
        });
        // "Play all" starts the list from the first article.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.audio_play_all_button).performClick();
        // The step ends when the first article reaches Pause, caused by the sheet's play/pause tap
        // made in the first Playing report.
        runTasksUntil(() -> states.contains(new AudioPlayerHelper.AudioPlayerState.Pause(articles.get(0).getMediaId())));
        assertEquals(List.of(articles.get(0).getTitle()), floatingWhilePlaying);
        assertTrue(sheet[0].getDialog().isShowing());
        assertEquals(articles.get(0).getTitle(), ((TextView) control.apply(R.id.audio_player_title)).getText().toString());
        assertEquals(R.drawable.ic_play_audio_black,
                shadowOf(((ImageView) control.apply(R.id.audio_player_play_pause)).getDrawable()).getCreatedFromResId());

        // Play; while it plays, skip to the next article of the list and pause it. The pause is made
        // in the player's own report of that article, before its thread can report a later one.
        AudioPlayerHelper.AudioPlayerState secondPlaying = new AudioPlayerHelper.AudioPlayerState.Playing(articles.get(1).getMediaId());
        // No observeOn here: the click runs inside the emitting call itself, and take(1) makes it
        // fire only once.
        player.getStateStream().filter(secondPlaying::equals).take(1).subscribe(state -> control.apply(R.id.audio_player_play_pause).performClick());
        // Queued for the Playing report that follows the play tap, so the skip happens while the
        // first article plays again.
        onPlaying.add(() -> control.apply(R.id.audio_player_next).performClick());
        control.apply(R.id.audio_player_play_pause).performClick();
        runTasksUntil(() -> states.contains(new AudioPlayerHelper.AudioPlayerState.Pause(articles.get(1).getMediaId())));
        // Three Playing states in order: the first article from "play all", the first article
        // again after play, then the second after the skip.
        assertEquals(List.of(new AudioPlayerHelper.AudioPlayerState.Playing(articles.get(0).getMediaId()),
                new AudioPlayerHelper.AudioPlayerState.Playing(articles.get(0).getMediaId()),
                secondPlaying),
                states.stream().filter(state -> state instanceof AudioPlayerHelper.AudioPlayerState.Playing).collect(Collectors.toList()));

        // Seek to 5 s by dragging the bar.
        SeekBar seekBar = (SeekBar) control.apply(R.id.audio_player_seek_bar);
        // The bar's maximum grows once the duration is known; it must exceed 5000 before seeking
        // to 5000.
        runTasksUntil(() -> seekBar.getMax() > 5000);
        // The listener is called by hand around setProgress, in the order a user's drag would call
        // it.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(5000);
        drag.onStopTrackingTouch(seekBar);
        // Progress 5000 on the bar becomes a player position of 5000 ms.
        assertEquals(5000, player.currentPosition());

        // A skip while paused shows the next article in the sheet and the floating player.
        control.apply(R.id.audio_player_next).performClick();
        String third = articles.get(2).getTitle();
        AudioPlayerHelper.AudioPlayerState thirdPaused = new AudioPlayerHelper.AudioPlayerState.Pause(articles.get(2).getMediaId());
        // All three must hold at once: the sheet's title, the bar's text, and Pause on the third
        // article as the latest state.
        runTasksUntil(() -> third.equals(((TextView) control.apply(R.id.audio_player_title)).getText().toString())
                && third.contentEquals(floating.getText()) && thirdPaused.equals(states.get(states.size() - 1)));

        // The queue button opens the play queue.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears earlier started activities, so the next one read is the queue screen.
        app.clearNextStartedActivities();
        control.apply(R.id.audio_player_queue).performClick();
        assertEquals(AudioQueueActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        player.stop();
    }

    /** A tap on an article that has played to its end plays it again. */
    @Test
    public void aTapOnAnArticleThatHasEndedPlaysItAgain() {
        KioskActivity activity = startKiosk();
        RecyclerView grid = awaitPage(activity, -2).findViewById(R.id.audio_grid_view);
        rows(grid, 3, R.id.narrated_article_title);
        AudioPlayerHelper.AudioPlayerState playing = new AudioPlayerHelper.AudioPlayerState.Playing(
                ((NarratedArticlesGridAdapter) grid.getAdapter()).getListOfItems().get(1).getNarratedArticle().getMediaId());
        List<AudioPlayerHelper.AudioPlayerState> states = new ArrayList<>();
        activity.audioPlayerHelper.getStateStream().observeOn(AndroidSchedulers.mainThread()).subscribe(states::add);
        View row = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.narrated_article_holder);
        row.performClick();
        // Played to the end means the Playing state was seen and the last state is Idle. The list
        // is then cleared so the second tap's Playing is not matched against the first.
        await(() -> states.contains(playing) && states.get(states.size() - 1) == AudioPlayerHelper.AudioPlayerState.Idle.INSTANCE);
        states.clear();
        row.performClick();
        await(() -> states.contains(playing));
        activity.audioPlayerHelper.stop();
    }

    /**
     * Bottom edge in window coordinates: the top from getLocationInWindow plus the height.
     */
    private static int bottomOf(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1] + view.getHeight();
    }

    /**
     * While the floating player shows the episode tapped on the kiosk's podcast card, the last card
     * of the list scrolls into view above it; once the player stops, the list reaches the bottom of
     * the screen again. Robolectric's audio output ends an episode at once, so the screen is laid
     * out and read as soon as the bar shows it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theFloatingPlayerLeavesTheEndOfTheKioskListInView() {
        KioskActivity activity = startKiosk();
        RecyclerView cards = awaitPage(activity, 0).findViewById(R.id.kiosk_content_recycler_view);
        await(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 1);
        // Recorded before any playback, to compare against once the bar is gone.
        int listBottom = bottomOf(cards);
        // Scrolls one position further each round until the podcast card has a bound holder, for
        // which cardOf returns non-null.
        for (int position = 0; cardOf(cards) == null; position++) {
            cards.scrollToPosition(position);
            await(() -> !cards.isLayoutRequested());
        }
        TextView floating = activity.findViewById(R.id.floating_audio_player);
        int last = cards.getAdapter().getItemCount() - 1;
        int[] lastCardBottomAndBarTop = new int[2];
        // Runs once, on the first item. It scrolls to the last card and forces a full measure and
        // layout of the window at its current size, so positions read right afterwards reflect the
        // bar.
        activity.getViewModel(FloatingAudioPlayerViewModel.class).getCurrentItem().observe(activity, item -> {
            if (item != null && lastCardBottomAndBarTop[1] == 0) {
                cards.scrollToPosition(last);
                View decor = activity.getWindow().getDecorView();
                decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
                decor.layout(decor.getLeft(), decor.getTop(), decor.getRight(), decor.getBottom());
                lastCardBottomAndBarTop[0] = bottomOf(cards.findViewHolderForAdapterPosition(last).itemView);
                // The bar's top is its bottom minus its height; a nonzero value also marks the
                // measurement as done.
                lastCardBottomAndBarTop[1] = bottomOf(floating) - floating.getHeight();
            }
        });
        RecyclerView episodes = cardOf(cards).itemView.findViewById(R.id.kiosk_podcast_card);
        await(() -> episodes.findViewHolderForAdapterPosition(0) != null);
        episodes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cl_podcast_module_container).performClick();
        await(() -> lastCardBottomAndBarTop[1] > 0);
        // The last card's bottom must not pass below the bar's top; the failure message shows both
        // values.
        assertTrue(lastCardBottomAndBarTop[0] + " > " + lastCardBottomAndBarTop[1], lastCardBottomAndBarTop[0] <= lastCardBottomAndBarTop[1]);

        activity.audioPlayerHelper.stop();
        // Once stopped, the bar hides and the list's bottom returns to its first value.
        await(() -> !floating.isShown() && bottomOf(cards) == listBottom);
    }

    @Test
    public void podcastCardShowsTheNewestEpisodesAndShowAllOpensTheFeeds() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        KioskActivity activity = startKiosk();
        RecyclerView cards = awaitPage(activity, 0).findViewById(R.id.kiosk_content_recycler_view);
        await(() -> cardOf(cards) != null);
        View card = cardOf(cards).itemView;
        RecyclerView list = card.findViewById(R.id.kiosk_podcast_card);
        // Each row joins the title and the formatted duration with a space.
        assertEquals(List.of("The new ferries 3 seconds", "Fish soup tasting 3 seconds", "Storm night 2 seconds"),
                rows(list, 3, R.id.audio_title, R.id.tv_podcast_module_duration));
        // An episode without a duration shows its full length when its progress is updated at 0.
        PodcastKioskItem first = ((PodcastModuleListAdapter) list.getAdapter()).getAllItems().get(0);
        // With the duration set to 0 the full length is 0, so the label reads "0 seconds".
        first.getPodcastEpisode().setDuration(0);
        first.updateProgress((PodcastModuleListAdapter.PodcastModuleItemViewHolder) list.findViewHolderForAdapterPosition(0), 0);
        assertEquals("0 seconds", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_podcast_module_duration)).getText().toString());

        // The card's source holds two feeds: "show all" opens the audio universe.
        app.clearNextStartedActivities();
        card.findViewById(R.id.podcast_card_show_all).performClick();
        await(() -> app.peekNextStartedActivity() != null);
        assertEquals(AudioUniverseActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        // With one feed left, it opens that feed's overview, where a row's button downloads the episode.
        PodcastDaoHelper dao = CoreComponentWrapper.Companion.getCoreComponent(RuntimeEnvironment.getApplication()).podcastDaoHelper();
        // The database work runs off the main thread through supplyAsync and join. Only the first
        // feed is stored back for SOURCE, and its id is returned.
        String feed = CompletableFuture.supplyAsync(() -> {
            dao.storePodcasts(SOURCE, dao.getPodcastsFromSource(SOURCE).subList(0, 1));
            return dao.getPodcastsFromSource(SOURCE).get(0).podcast.getId();
        }).join();
        // With one feed left, "show all" opens that feed's overview, passing its id.
        card.findViewById(R.id.podcast_card_show_all).performClick();
        await(() -> app.peekNextStartedActivity() != null);
        Intent overview = app.getNextStartedActivity();
        assertEquals(PodcastOverviewActivity.class.getName(), overview.getComponent().getClassName());
        assertEquals(feed, overview.getStringExtra(Navigator.PODCAST_ID_KEY));

        PodcastOverviewActivity screen = Robolectric.buildActivity(PodcastOverviewActivity.class, overview).setup().get();
        RecyclerView episodes = screen.findViewById(R.id.audio_screen_list);
        assertEquals("The new ferries", rows(episodes, 2, R.id.audio_row_title).get(0));
        // Cleared so that the next started service read is the download.
        app.clearStartedServices();
        episodes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.audio_row_download).performClick();
        await(() -> app.peekNextStartedService() != null);
        Intent download = app.getNextStartedService();
        assertEquals(AudioDownloadQueueService.class.getName(), download.getComponent().getClassName());
        // The row's media id reaches the download service as an extra.
        assertEquals("harbour-talk-2", download.getStringExtra("audio_download_media_id"));
    }

    /**
     * An episode tapped on the podcast card shows in the floating player as the player takes it up,
     * and a tap on the bar opens the sheet on it. Robolectric's audio output ends an episode at
     * once, so the bar is read and tapped as soon as the player holds the episode.
     */
    @Test
    public void anEpisodePlayingFromThePodcastCardOpensThePlayerSheet() {
        KioskActivity activity = startKiosk();
        RecyclerView cards = awaitPage(activity, 0).findViewById(R.id.kiosk_content_recycler_view);
        await(() -> cardOf(cards) != null);
        RecyclerView episodes = cardOf(cards).itemView.findViewById(R.id.kiosk_podcast_card);
        rows(episodes, 3, R.id.audio_title);
        TextView floating = activity.findViewById(R.id.floating_audio_player);
        List<String> shown = new ArrayList<>();
        AudioPlayerUIBottomSheet[] sheet = new AudioPlayerUIBottomSheet[1];
        // On the first item, the bar's text is recorded, the bar is tapped and the sheet is
        // fetched by its tag; the null check on sheet[0] keeps this to one run.
        activity.getViewModel(FloatingAudioPlayerViewModel.class).getCurrentItem().observe(activity, item -> {
            if (item != null && sheet[0] == null) {
                shown.add(floating.isShown() ? floating.getText().toString() : null);
                floating.performClick();
                activity.getSupportFragmentManager().executePendingTransactions();
                sheet[0] = (AudioPlayerUIBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("AudioPlayerUIBottomSheet");
            }
        });

        episodes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cl_podcast_module_container).performClick();
        // Waits until the sheet exists and its title shows the tapped episode.
        await(() -> sheet[0] != null && "The new ferries".equals(((TextView) sheet[0].requireView().findViewById(R.id.audio_player_title)).getText().toString()));
        assertEquals(List.of("The new ferries"), shown);
        assertTrue(sheet[0].getDialog().isShowing());
        activity.audioPlayerHelper.stop();
    }

    /**
     * Returns the first bound holder in the kiosk list that is a podcast card, or null when none
     * is bound yet; positions without a bound holder give null and are skipped.
     */
    private static RecyclerView.ViewHolder cardOf(RecyclerView cards) {
        for (int i = 0; cards.getAdapter() != null && i < cards.getAdapter().getItemCount(); i++) {
            if (cards.findViewHolderForAdapterPosition(i) instanceof PodcastModuleViewHolder) {
                return cards.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }
}
