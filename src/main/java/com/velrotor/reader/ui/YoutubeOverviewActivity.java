/*
 * Shows the videos of one YouTube playlist in a grid, with a progress bar while they load.
 * onCreate sets up the grid with one or two columns, the toolbar and the top padding, and reads an
 * optional playlist id from the intent. It then starts a background task that calls
 * YoutubeContentLoader. On the main thread the result goes to a new YoutubeAdapter, and the grid's
 * span lookup is installed. The top padding is the action bar height and is saved across
 * recreation. Each resume tracks the screen opening.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;

import java.util.ArrayList;

public class YoutubeOverviewActivity extends BaseActivity {

    /**
     * Intent extra key for the playlist id; when the id is absent or empty, the loader falls back
     * to its default playlist.
     */
    public static final String YOUTUBE_PLAYLIST_ID = "com.velrotor.areader.youtube.playlist.id";
    /**
     * Saved-state key for mTopClearance.
     */
    public static final String TOP_CLEARANCE = "top_clearance";
    private String mYoutubePlaylistId;
    /**
     * Replaced by the loader's result, which is a list even when loading failed and is then empty.
     */
    private ArrayList<YoutubeContentItem> mListOfYoutubeItems = new ArrayList<>();
    private ProgressBar mProgressbar;
    private GridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    YoutubeOverviewActivity youtubeOverviewActivity;
    private YoutubeAdapter adapter;
    private int mTopClearance;

    private final String VIDEO_ID_INTENT_KEY = "videoId";
    private final String SECONDS_INTENT_KEY = "startSeconds";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0,0);
        setContentView(R.layout.activity_youtubeplayer);
        mProgressbar = findViewById(R.id.youtube_player_progressbar);
        mRecyclerView = findViewById(R.id.youtube_player_recycler_view);
        youtubeOverviewActivity = this;
        int amountOfGridSpans;
        // Two columns on a big screen or in landscape, otherwise one; the same count is the span
        // the top video gets below.
        if(Screen.isBigScreen() || Screen.isInLandscape()){
            amountOfGridSpans = 2;
        } else {
            amountOfGridSpans = 1;
        }
        mLayoutManager = new GridLayoutManager(getApplicationContext(), amountOfGridSpans);
        mRecyclerView.setLayoutManager(mLayoutManager);
        getActionBarToolbar();
        getSupportActionBar().setTitle(R.string.webtv_title);
        // Must run after mRecyclerView is found, because it pads that view.
        setContentTopClearance(savedInstanceState);
        mRecyclerView.setHasFixedSize(true);
        mAnimateStatusBarColorWhenHidingToolBar = false;
        registerHideableHeaderView(findViewById(R.id.headerbar));
        enableToolBarAutoHide(mRecyclerView);
        // The spinner stays visible until onPostExecute hides it; a failed load still hides it and
        // leaves an empty grid.
        setSpinnerState(true);
        // mYoutubePlaylistId stays null when the intent has no extras; the loader treats null and
        // "" alike.
        if(getIntent()!=null){
            Intent intent = getIntent();
            Bundle bundle;
            if(intent.getExtras()!=null) {
                bundle = intent.getExtras();
                mYoutubePlaylistId = bundle.getString(YOUTUBE_PLAYLIST_ID, "");
            }
        }

        // The loader makes a blocking network call, so it runs on the thread pool, which lets it
        // run alongside other tasks rather than queuing behind them; onPostExecute then touches
        // the views on the main thread.
        new AsyncTask<Void, Void, ArrayList<YoutubeContentItem>>() {
            @Override
            protected ArrayList<YoutubeContentItem> doInBackground(Void... params) {
                YoutubeContentLoader youtubeContentLoader = new YoutubeContentLoader();
                return youtubeContentLoader.getYouTubeItems(mYoutubePlaylistId);
            }

            @Override
            protected void onPostExecute(ArrayList<YoutubeContentItem> youtubeItems) {
                mListOfYoutubeItems = youtubeItems;
                adapter = new YoutubeAdapter();
                mRecyclerView.setAdapter(adapter);
                adapter.submitList(mListOfYoutubeItems);
                // amountOfGridSpans is captured from onCreate, so in a one-column grid both view
                // types span 1.
                mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // The top video takes the whole row and every other video takes one column.
                        switch (adapter.getItemViewType(position)) {
                            case YoutubeAdapter.TOP_VIDEO_TYPE:
                                return amountOfGridSpans;
                            case YoutubeAdapter.NORMAL_VIDEO_TYPE:
                                return 1;
                            default:
                                return -1;
                        }

                    }
                });
                setSpinnerState(false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_youtube";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the player dialog tracks the screen again.
        TrackingUtilities.INSTANCE.trackScreenOpening("Videos");
    }

    @Override
    public void setSpinnerState(boolean busy) {
        mProgressbar.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A saved value wins over a fresh measurement, so the padding stays the same after recreation;
     * a first launch uses the action bar height.
     */
    protected void setContentTopClearance(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mTopClearance = savedInstanceState.getInt(YoutubeOverviewActivity.TOP_CLEARANCE, 0);
        } else {
            mTopClearance = UIHelper.calculateActionBarSize(this);
        }

        // Only the top padding changes; the other sides keep their current values.
        mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mTopClearance, mRecyclerView.getPaddingRight(), mRecyclerView.getPaddingBottom());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // setContentTopClearance reads this key back on recreation.
        outState.putInt(YoutubeOverviewActivity.TOP_CLEARANCE, mTopClearance);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Turning off the exit animation matches the one turned off in onCreate, so the screen
        // leaves without a transition.
        overridePendingTransition(0,0);
    }

    @Override
    public void injectDaggerComponent() {
        // Injects this activity's dependencies through the generic component.
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
