/*
 * Shows the library of stored catalogs. A list fragment and a search fragment share one
 * placeholder, and the screen switches between normal, searching and deleting states. On first
 * creation, loadData fills the LibraryViewModel on a background pool with catalogs, top-story
 * covers and a has-articles flag, then installs the list fragment. After recreation, setupViews
 * rebuilds the screen from the ViewModel instead of reloading. setStateOfLibrary keeps the
 * fragment's deleting mode, the delete toolbar and the stored state in step, while typed queries
 * start cancellable background searches whose results flow through the ViewModel into the search
 * fragment.
 */
package com.velrotor.reader.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.AbstractCatalogData;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.notification.NotificationHelper;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.fragment.LibraryFragment;
import com.velrotor.reader.ui.fragment.LibrarySearchFragment;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.LibraryViewModel;
import com.velrotor.reader.ui.librarycontent.TopStoryCoverData;
import com.velrotor.reader.utilities.ActivityUtility;
import com.velrotor.reader.utilities.android.ResourcesUtilities;

import java.util.ArrayList;
import java.util.List;

public class LibraryActivity extends BaseActivity implements LibraryItemAdapter.LibraryCallBackInterface, FragmentManager.OnBackStackChangedListener {

    private static final String TAG = "LibraryActivity";
    /**
     * Sort clause for getCatalogs so the most recently published catalogs come first.
     */
    private static final String ORDER_BY_PUBLISHED_DESC = "published DESC";
    /**
     * Filter clause keeping only rows whose partialcontent column equals the name of the Full
     * constant, so partially stored catalogs never reach the library list.
     */
    private static final String SELECT_FULL_CONTENT = "partialcontent = '" + AbstractCatalogData.PartialContent.Full.name() + "'";
    /**
     * Intent extra key; when onCreate finds it, the text is shown once in an info dialog and the
     * extra is removed so reading the same intent again does not repeat it.
     */
    public static final String INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY = "com.velrotor.areader.info.message.to.display.in.kiosk";
    private ProgressBar mProgressbar;
    private LibraryFragment mLibraryFragment;
    private LibrarySearchFragment mSearchFragment;
    private SearchView mSearchView;
    /**
     * Tags let setupViews find both fragments again after the activity is recreated with its
     * fragment manager state.
     */
    private final String SEARCH_FRAGMENT_TAG = "com.velrotor.areader.SEARCH_FRAGMENT_TAG";
    private final String LIBRARY_FRAGMENT_TAG = "com.velrotor.areader.LIBRARY_FRAGMENT_TAG";
    /**
     * Query of the last finished search; set in the search task's onPostExecute and cleared by the
     * focus listener once tracked, so each completed query is tracked at most once.
     */
    private String mLastQuery;

    /**
     * Both deleting states show the delete toolbar and put the list fragment into deleting mode;
     * only DELETING falls back to NORMAL when the selection becomes empty.
     */
    public enum StateOfLibrary {
        NORMAL, SEARCHING, DELETING, LOCKED_DELETING
    }

    private DrawerLayout mDrawerLayout;
    /**
     * At most one load is kept: loadData cancels the previous task, onDestroy cancels the current
     * one, and onPostExecute checks isCancelled before touching views.
     */
    private AsyncTask<Void, Void, Void> mLoadTask;
    /**
     * Kept so a newer query, or leaving search, can cancel the search still running or pending.
     */
    private AsyncTask mSearchTask;
    private Toolbar mNormalToolbar;
    private Toolbar mToolbarOfDeletingState;

    /**
     * Auto-delete preference as read when this instance was constructed; onResume compares the
     * current value against it to detect a change.
     */
    private String mPreviousAutoDeleteValue = ReaderPreferenceUtilities.getPreferencesString(
            "auto_delete",
            Application.getVR().getString(R.string.auto_delete_default_value));

    /**
     * Holds catalogs, top stories, search query and results, library state and the has-articles
     * flag; obtained from ViewModelProvider so it outlives configuration changes, which setupViews
     * relies on.
     */
    private LibraryViewModel mViewModel;

    @Override
    public void injectDaggerComponent() {
        GenericComponentWrapper.Companion.getGenericComponent(getApplication()).inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);
        // Zero enter and exit animations make the screen switch instantly; onBackPressed does the
        // same when leaving.
        overridePendingTransition(0, 0);

        mProgressbar = findViewById(R.id.library_progress_bar);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView = findViewById(R.id.search_button_library);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        mNormalToolbar = getActionBarToolbar();
        mToolbarOfDeletingState = findViewById(R.id.toolbar_library_delete);
        ImageButton doneButton = findViewById(R.id.library_done_with_edit);
        ImageButton deleteButton = findViewById(R.id.library_delete_icon);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        setToolbarTitle(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.library));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStateOfLibrary(StateOfLibrary.NORMAL);
            }
        });

        // The spinner and orientation lock set here are released in deleteListOfSelectedCatalogs'
        // onPostExecute, which keeps rotation from recreating the screen mid-deletion.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSpinnerState(true);
                disableOrientationChanges();
                mLibraryFragment.deleteSelectedCatalogs();
            }
        });

        // Must exist before setupViews, which reads the saved query, state and has-articles flag
        // from it.
        mViewModel = new ViewModelProvider(this).get(LibraryViewModel.class);

        setupViews();
        // onPostCreate calls onBackStackChanged once as well, because a back stack restored with
        // the activity produces no change event.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        setupSearchListener();

        // Extras are checked for null first, since getExtras returns null when the intent carries
        // none.
        if (getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().getExtras().containsKey(INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY)) {
            showInfoMessage(getIntent().getStringExtra(INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY));
            getIntent().removeExtra(INFO_MESSAGE_TO_DISPLAY_IN_LIBRARY);
        }

        // The download service is started on every creation of this activity.
        DownloadManager downloadManager = new DownloadManager();
        downloadManager.startService();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After recreation the search entry may already be on the back stack, so the up or drawer
        // icon is synced here.
        onBackStackChanged();
    }

    /**
     * Sets the flag true as soon as any catalog has articles in the database and stops there; an
     * empty list leaves it false. Called from background tasks because each catalog costs a
     * database query.
     */
    private void updateHasArticles(List<Catalog> catalogs) {
        mViewModel.setHasArticles(false);
        for (Catalog catalog : catalogs) {
            boolean hasArticles = DatabaseHelper.getDatabaseHelper().hasArticles(catalog, null);

            if (hasArticles) {
                mViewModel.setHasArticles(true);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingUtilities.INSTANCE.trackScreenOpening("Library");

        String currentAutoDeleteValue = ReaderPreferenceUtilities.getPreferencesString(
                "auto_delete",
                appResources.getString(R.string.auto_delete_default_value));

        // Refreshes the list only when the preference changed since the last check. The stored
        // value is updated only when a list fragment exists, so a change seen before loading
        // finishes is detected again on a later resume.
        if(!mPreviousAutoDeleteValue.equals(currentAutoDeleteValue)) {
            if(mLibraryFragment != null) {
                mLibraryFragment.notifyDataSetChanged();

                mPreviousAutoDeleteValue = ReaderPreferenceUtilities.getPreferencesString(
                        "auto_delete",
                        appResources.getString(R.string.auto_delete_default_value));
            }
        }
    }

    @Override
    public void setSpinnerState(boolean spinning) {
        // GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        mProgressbar.setVisibility(spinning ? View.VISIBLE : View.GONE);
    }

    /**
     * Finding the list fragment by tag means the activity was recreated with its fragments and
     * ViewModel intact, so the screen is restored without a database reload; otherwise loadData
     * builds it.
     */
    private void setupViews() {
        mLibraryFragment = (LibraryFragment) getSupportFragmentManager().findFragmentByTag(LIBRARY_FRAGMENT_TAG);
        if (mLibraryFragment != null) {
            // A non-null saved query means search was open: the SearchView is expanded and
            // refilled without submitting, and the title is hidden so the search field fills the
            // toolbar.
            if(mViewModel.getSearchQuery() != null) {
                mSearchFragment = (LibrarySearchFragment) getSupportFragmentManager().findFragmentByTag(SEARCH_FRAGMENT_TAG);
                mSearchView.onActionViewExpanded();
                mSearchView.setQuery(mViewModel.getSearchQuery(), false);

                setStateOfLibrary(StateOfLibrary.SEARCHING);
                setToolbarTitle("");
            }

            // When the search branch ran, setStateOfLibrary has just stored SEARCHING, so that is
            // reapplied; otherwise the state saved before recreation, such as DELETING, brings
            // back the delete toolbar and deleting mode.
            setStateOfLibrary(mViewModel.getStateOfLibrary());
            mSearchView.setVisibility(mViewModel.getHasArticles() ? View.VISIBLE : View.GONE);
            setSpinnerState(false);
        } else {
            loadData();
        }
    }

    /**
     * Reads catalogs and top stories on the thread pool and installs a fresh list fragment on the
     * main thread.
     */
    private void loadData() {
        if (mLoadTask != null) {
            mLoadTask.cancel(false);
        }
        mLoadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                DatabaseHelper databaseHelper = DatabaseHelper.getDatabaseHelper();

                // The ViewModel's list is cleared and refilled in place rather than replaced.
                mViewModel.getCatalogs().clear();
                mViewModel.getCatalogs().addAll(databaseHelper.getCatalogs(null, ORDER_BY_PUBLISHED_DESC, SELECT_FULL_CONTENT));
                mViewModel.setHasArticles(false);

                // On the mobile edition each catalog gets a top-story cover: its highest-priority
                // article with an image, used only if it has at least one image and a non-empty
                // title. The cover is keyed by the catalog's database ID and uses the first image;
                // any cover found also marks the library as having articles.
                if (Application.isMobileEdition()) {
                    mViewModel.getTopStories().clear();
                    for (Catalog catalog : mViewModel.getCatalogs()) {

                        Article article = DatabaseHelper.getDatabaseHelper().getTopPriorityArticleWithImage(catalog);
                        if (article != null && article.getImages().size() > 0 && !TextUtils.isEmpty(article.getTitle())) {

                            mViewModel.getTopStories().put(catalog.getDatabaseID(), new TopStoryCoverData(article.getCustomer(),
                                    article.getCatalogNumber(), article.getRefID(), article.getTitle(),
                                    article.getImages().get(0)));
                            mViewModel.setHasArticles(true);
                        }
                    }
                }

                // Runs only when no cover set the flag, for example on every non-mobile edition,
                // falling back to a per-catalog database check.
                if (!mViewModel.getHasArticles()) {
                    updateHasArticles(mViewModel.getCatalogs());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The task may finish after being cancelled or while the activity is going away; a
                // fragment transaction then is skipped.
                if (isCancelled() || LibraryActivity.this.isFinishing() || LibraryActivity.this.isDestroyed()) {
                    return;
                }

                // A new fragment always replaces whatever sits in the placeholder, under the
                // library tag that setupViews looks up after recreation.
                mLibraryFragment = LibraryFragment.newInstance();

                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.replace(R.id.library_fragment_placeholder, mLibraryFragment, LIBRARY_FRAGMENT_TAG);
                trans.commit();
                // Search is offered only when there are articles to search.
                mSearchView.setVisibility(mViewModel.getHasArticles() ? View.VISIBLE : View.GONE);
                setSpinnerState(false);
            }
        };
        mLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // Cancelled without interrupting; the guard in onPostExecute keeps a late result from
        // building the fragment.
        if (mLoadTask != null) {
            mLoadTask.cancel(false);
        }
        super.onDestroy();
    }

    /**
     * Cancelable dialog whose OK button only dismisses it.
     */
    public void showInfoMessage(String msg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(appResources.getString(R.string.info));
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(true);
        alertDialog.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    private void setupSearchListener() {
        // When SearchView is clicked, go to search mode
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setToolbarTitle("");
                mSearchView.setQueryHint(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.search_in_library));

                mViewModel.setSearchQuery("");
                if (mSearchFragment == null) {
                    mSearchFragment = LibrarySearchFragment.newInstance();
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.library_fragment_placeholder, mSearchFragment, SEARCH_FRAGMENT_TAG).addToBackStack(SEARCH_FRAGMENT_TAG)
                        .commit();
                setStateOfLibrary(StateOfLibrary.SEARCHING);
            }
        });

        // Clearing the query to empty keeps search marked as open; returning true takes over the
        // SearchView's default close handling.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                mViewModel.setSearchQuery("");
                return true;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Searching already happens as the text changes, so submit only clears focus,
                // which hides the keyboard.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // The query is stored only while a search fragment exists.
                // goBackToNormalLibraryState relies on this order, since its setQuery call lands
                // here before the fragment is dropped.
                if (mSearchFragment != null) {
                    mViewModel.setSearchQuery(query);
                }
                // Needs at least three characters: "abc" starts a search after cancelling any
                // running or pending one with interruption, while "ab" clears results and the
                // result view if the library is in SEARCHING.
                if (query.length() >= 3) {
                    setSpinnerState(true);
                    if (mSearchTask != null) {
                        AsyncTask.Status status = mSearchTask.getStatus();
                        if ((status == AsyncTask.Status.RUNNING) || (status == AsyncTask.Status.PENDING)) {
                            mSearchTask.cancel(true);
                        }
                    }
                    mSearchTask = new AsyncTask<Void, Void, ArrayList<Article>>() {
                        @Override
                        protected ArrayList<Article> doInBackground(Void... voids) {
                            // Without a list fragment the catalogs are not treated as loaded, so
                            // the search yields an empty list.
                            if (mLibraryFragment != null) {
                                return SearchHelper.searchLocal(mViewModel.getCatalogs(), query, mSearchTask);
                            } else {
                                return new ArrayList<>();
                            }
                        }

                        @Override
                        protected void onPostExecute(ArrayList<Article> articles) {
                            // Results replace the ViewModel's list and the fragment is told to
                            // redraw; the query is kept so the focus listener can track it.
                            mViewModel.getSearchResults().clear();
                            mViewModel.getSearchResults().addAll(articles);
                            mSearchFragment.updateSearchResults();
                            mLastQuery = query;
                            setSpinnerState(false);
                        }
                    };
                    // An empty Void[], the argument type doInBackground(Void...) takes.
                    mSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    return true;
                } else if (mViewModel.getStateOfLibrary() == StateOfLibrary.SEARCHING) {
                    mViewModel.getSearchResults().clear();
                    mSearchFragment.removeSearchResultsFromView();
                }
                return false;
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus, including through onPause, reports the last finished query with
                // its current result count, then clears it so it is not reported twice.
                if (!hasFocus && mLastQuery != null) {
                    TrackingUtilities.INSTANCE.trackSearch(null, mLastQuery, AbstractTracker.Action.Local, mViewModel.getSearchResults().size());
                    mLastQuery = null;
                }
            }
        });
    }

    /**
     * An up arrow is shown while the back stack holds the search entry and leaves search when
     * tapped; otherwise the drawer icon opens the drawer from the start edge.
     */
    protected void setupUpNavigation(boolean enabled) {
        if (enabled) {
            mNormalToolbar.setNavigationIcon(R.drawable.ic_menu_up);
            mNormalToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBackToNormalLibraryState(true);
                }
            });
        } else {
            mNormalToolbar.setNavigationIcon(R.drawable.ic_drawer);
            mNormalToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            });
        }
    }

    public StateOfLibrary getStateOfLibrary() {
        return mViewModel.getStateOfLibrary();
    }

    /**
     * Single place that keeps fragment mode, delete toolbar and ViewModel state in step; when the
     * list fragment is not yet created, the state is still stored so setupViews can reapply it.
     */
    @Override
    public void setStateOfLibrary(StateOfLibrary state) {
        if (mLibraryFragment != null) {
            mLibraryFragment.setDeletingMode(state == StateOfLibrary.DELETING || state == StateOfLibrary.LOCKED_DELETING);
        }

        showDeletingModeToolbar(state == StateOfLibrary.DELETING || state == StateOfLibrary.LOCKED_DELETING);
        mViewModel.setStateOfLibrary(state);
    }

    @Override
    public void onNoItemsSelectedToDelete() {
        // LOCKED_DELETING stays in deleting mode even when the selection becomes empty.
        if (mViewModel.getStateOfLibrary() == StateOfLibrary.DELETING) {
            setStateOfLibrary(StateOfLibrary.NORMAL);
        }
    }

    /**
     * Opens a new instance of this activity from the given activity.
     */
    public static void start(Activity context, Intent intent) {
        context.startActivity(new Intent(context, LibraryActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search, then leaves deleting mode, and only from NORMAL performs the
        // default back action.
        if (mViewModel.getStateOfLibrary() == StateOfLibrary.SEARCHING) {
            goBackToNormalLibraryState(true);
        } else if (mViewModel.getStateOfLibrary() == StateOfLibrary.DELETING || mViewModel.getStateOfLibrary() == StateOfLibrary.LOCKED_DELETING) {
            setStateOfLibrary(StateOfLibrary.NORMAL);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(0, 0);
    }

    /**
     * Both callers here pass true, so the SearchView is always collapsed on this path.
     */
    private void goBackToNormalLibraryState(boolean isActionViewCollapsedRequired) {
        if (isActionViewCollapsedRequired)
            mSearchView.onActionViewCollapsed();

        setToolbarTitle(ResourcesUtilities.getStringWithDefaultPublicationsTerm(R.string.library));
        setStateOfLibrary(StateOfLibrary.NORMAL);

        mSearchView.setQuery("", false);
        // Set after setQuery, whose text-change callback stores an empty query, so null is what
        // remains; null tells setupViews that no search is open.
        mViewModel.setSearchQuery(null);
        // Dropped so the next search click creates a new fragment. A search still running is
        // cancelled, as its results would go to the dropped fragment.
        if (mSearchTask != null) {
            mSearchTask.cancel(true);
            setSpinnerState(false);
        }
        // Dropped so the next search click creates a new fragment, with the running search already
        // cancelled above.
        mSearchFragment = null;

        // Popping the search entry brings back the list fragment and fires onBackStackChanged,
        // which restores the drawer icon.
        getSupportFragmentManager().popBackStack();
    }

    /**
     * An empty title hides the title view and lets the SearchView fill the toolbar width; a
     * non-empty title shrinks the SearchView to its content width.
     */
    private void setToolbarTitle(String title) {
        TextView toolbarTitle = mNormalToolbar.findViewById(R.id.library_toolbar_title);
        toolbarTitle.setText(title);
        if (TextUtils.isEmpty(title)) {
            toolbarTitle.setVisibility(View.GONE);
            mSearchView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            toolbarTitle.setVisibility(View.VISIBLE);
            mSearchView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Showing acts only from INVISIBLE and hiding only from VISIBLE, so repeated calls do not
     * restart the slide. Each slide runs 250 ms: with a 56 px toolbar, showing animates
     * translationY from -56 to 0 after becoming visible at the start, and hiding runs 0 to -56,
     * then sets INVISIBLE at the end. A GONE toolbar is never shown by this method.
     */
    public void showDeletingModeToolbar(boolean isVisible) {
        if(isVisible) {
            if(mToolbarOfDeletingState.getVisibility() == View.INVISIBLE) {
                ValueAnimator slideAnim = ValueAnimator.ofFloat(-mToolbarOfDeletingState.getHeight(), 0);
                slideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mToolbarOfDeletingState.setTranslationY((float) animation.getAnimatedValue());
                    }
                });
                slideAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        mToolbarOfDeletingState.setVisibility(View.VISIBLE);
                    }
                });
                slideAnim.setDuration(250);
                slideAnim.start();
            }
        } else {
            if(mToolbarOfDeletingState.getVisibility() == View.VISIBLE) {
                ValueAnimator slideAnim = ValueAnimator.ofFloat(0, -mToolbarOfDeletingState.getHeight());
                slideAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        mToolbarOfDeletingState.setTranslationY((float) animation.getAnimatedValue());
                    }
                });
                slideAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mToolbarOfDeletingState.setVisibility(View.INVISIBLE);
                    }
                });
                slideAnim.setDuration(250);
                slideAnim.start();
            }
        }
    }

    /**
     * Deletes each catalog's download on the thread pool, tracking successes and logging failures
     * with the catalog title, then removes notifications for the whole list and recomputes the
     * has-articles flag. On the main thread it hides the spinner, shows the watermark and
     * refreshes the menu when no catalogs remain, updates search visibility, returns to NORMAL and
     * releases the orientation lock set by the delete button.
     */
    @Override
    public void deleteListOfSelectedCatalogs(ArrayList<Catalog> catalogs) {
        new AsyncTask<List<Catalog>, Void, Void>() {
            @Override
            protected Void doInBackground(List<Catalog>... lists) {
                DownloadManager dlManager = new DownloadManager();
                for (Catalog catalog : lists[0]) {
                    if (dlManager.deleteDownload(catalog)) {
                        TrackingUtilities.INSTANCE.trackDeletePublication(catalog, false);
                    } else {
                        L.d(TAG,
                                getApplicationContext().getString(R.string.error_deleting_catalog, catalog.getTitle()));
                    }
                }
                NotificationHelper.removeNotification(lists[0]);
                if (mLibraryFragment != null) {
                    updateHasArticles(mViewModel.getCatalogs());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (ActivityUtility.isDestroyed(LibraryActivity.this)) {
                    return;
                }

                setSpinnerState(false);
                if (mLibraryFragment != null && mViewModel.getCatalogs().size() == 0) {
                    mLibraryFragment.toggleWaterMarkOverlay(true);
                    invalidateOptionsMenu();
                }
                mSearchView.setVisibility(mViewModel.getHasArticles() ? View.VISIBLE : View.GONE);

                setStateOfLibrary(StateOfLibrary.NORMAL);
                allowOrientationChanges();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, catalogs);
    }

    /**
     * Re-reads the catalog by customer and catalog number off the main thread; if it is still
     * stored, SpreadActivity opens with it and this class name as extras, otherwise a toast
     * appears and the library reloads because its list is out of date.
     */
    @Override
    public void openSpreadWithTransition(final Catalog catalog, final ImageView coverImage) {
        new AsyncTask<Void, Void, Catalog>() {
            @Override
            protected Catalog doInBackground(Void... params) {
                return DatabaseHelper.getDatabaseHelper().getCatalog(catalog.getCustomer(), catalog.getCatalog());
            }
            @Override
            protected void onPostExecute(Catalog catalog) {
                if (ActivityUtility.isDestroyed(LibraryActivity.this)) {
                    return;
                }
                if (catalog != null) {
                    Intent intent = new Intent(LibraryActivity.this, SpreadActivity.class);
                    intent.putExtra("com.velrotor.reader.catalog", catalog);
                    intent.putExtra("com.velrotor.reader.class_name", LibraryActivity.class.toString());
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(LibraryActivity.this, ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.unable_to_open), Toast.LENGTH_SHORT).show();
                    loadData();
                }
            }
        }.execute();
    }

    /**
     * Same database check as openSpreadWithTransition, but a found catalog opens the article given
     * by refId through an intent built by LibraryCoverImageCardHelper.
     */
    @Override
    public void openArticle(final Catalog catalog, final String refId) {
        new AsyncTask<Void, Void, Catalog>() {
            @Override
            protected Catalog doInBackground(Void... params) {
                return DatabaseHelper.getDatabaseHelper().getCatalog(catalog.getCustomer(), catalog.getCatalog());
            }
            @Override
            protected void onPostExecute(Catalog catalog) {
                if (ActivityUtility.isDestroyed(LibraryActivity.this)) {
                    return;
                }
                if (catalog != null) {
                    Intent intent = LibraryCoverImageCardHelper.getDynamicArticleIntent(LibraryActivity.this, catalog.getCustomer(), catalog.getCatalog(), refId);
                    startActivity(intent);
                } else {
                    Toast.makeText(LibraryActivity.this, ResourcesUtilities.getStringWithDefaultPublicationTerm(R.string.unable_to_open), Toast.LENGTH_SHORT).show();
                    loadData();
                }
            }
        }.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing focus also fires the focus listener, so a finished query is tracked when the
        // screen is left.
        clearSearchViewFocus();
    }

    public void clearSearchViewFocus() {
        if(mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    @Override
    public void onBackStackChanged() {
        // A non-empty back stack means the search fragment is showing, which calls for the up
        // arrow instead of the drawer icon.
        setupUpNavigation(getSupportFragmentManager().getBackStackEntryCount() > 0);
    }

    @Override
    protected String getSelfNavDrawerItem() {
        return "nav_drawer_item_library";
    }
}
