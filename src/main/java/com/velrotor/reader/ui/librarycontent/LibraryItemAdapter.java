/*
 * Binds a list of library catalogs to RecyclerView cards and runs a multi-select delete mode over
 * them. Each position gets one of three card layouts, chosen by whether the catalog has top-story
 * cover data and by that image's proportions. Binding fills in title, date, read progress, the
 * auto-delete lock and download progress. Thumbnails and undownloaded-page counts load on
 * AsyncTasks, which onViewRecycled cancels. Clicks go to the LibraryCallBackInterface given to
 * setCallbackListener. Long clicks enter deleting mode, and the selected positions in
 * mItemPositionsToDelete drive the grey overlay, the check mark and deleteSelectedCatalogs.
 */
package com.velrotor.reader.ui.librarycontent;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.DownloadInfo;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.LibraryActivity;
import com.velrotor.reader.ui.LibraryCoverImageCardHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LibraryItemAdapter extends RecyclerView.Adapter<LibraryViewHolder> {

    private static final String TAG = "LibraryItemAdapter";

    /**
     * The constructor stores the caller's list itself, so removals in deleteSelectedCatalogs
     * shrink the caller's list too.
     */
    protected final List<Catalog> mListOfCatalogs;
    /**
     * Keyed by catalog database ID; a catalog with an entry is shown as a cover-image card, one
     * without as a front-page card.
     */
    protected final HashMap<Long, TopStoryCoverData> mListOfTopStories;
    /**
     * Holds adapter positions, and a position is added only when absent, so each appears once.
     * resetAllViewItemsToNormalState and deleteSelectedCatalogs replace this list instead of
     * clearing it, so a list fetched earlier stops tracking later changes.
     */
    protected ArrayList<Integer> mItemPositionsToDelete = new ArrayList<>();
    protected LibraryCallBackInterface mCallBack;
    protected Storage mStorage;

    private String mLastErrorMessage;
    /**
     * While true, taps on cards toggle their selection instead of opening content.
     */
    private boolean mDeletingMode;
    private final AuthenticateManager mAuthenticateManager;

    /**
     * Codes returned by getItemViewType and switched on in onCreateViewHolder; any other code
     * falls back to the front-page layout.
     */
    private static final int FRONT_PAGE_TYPE = 1;
    private static final int COVER_IMAGE_OVERLAY_TYPE = 2;
    private static final int COVER_IMAGE_TOP_BOTTOM_TYPE = 3;


    public LibraryItemAdapter(List<Catalog> listOfCatalogs, HashMap<Long, TopStoryCoverData> listOfTopStories, ArrayList<Integer> itemPositionsToDelete, AuthenticateManager authenticateManager) {
        this.mListOfCatalogs = listOfCatalogs;
        this.mListOfTopStories = listOfTopStories;
        this.mStorage = Storage.getInstance();
        this.mItemPositionsToDelete = itemPositionsToDelete;
        // A non-empty list of positions starts the adapter already in deleting mode with those
        // cards marked.
        this.mDeletingMode = itemPositionsToDelete.size() > 0;
        this.mAuthenticateManager = authenticateManager;
        // Stable IDs come from getItemId and let RecyclerView keep holders matched to catalogs
        // across notifyItemRemoved calls.
        setHasStableIds(true);
    }


    @Override
    public void onViewRecycled(final LibraryViewHolder holder) {
        AsyncTask<Void, Void, String> imageLoadTask = holder.mImageLoadTask;
        // cancel(false) does not interrupt a running background step. The onPostExecute methods
        // check isCancelled, so a late result is dropped instead of being written into a holder
        // that now shows another catalog.
        if (imageLoadTask != null && imageLoadTask.getStatus() != AsyncTask.Status.FINISHED && !imageLoadTask.isCancelled()) {
            imageLoadTask.cancel(false);
        }
        AsyncTask<Void, Void, Integer> downloadStatusLoadTask = holder.mDownloadStatusLoadTask;
        if (downloadStatusLoadTask != null && downloadStatusLoadTask.getStatus() != AsyncTask.Status.FINISHED && !downloadStatusLoadTask.isCancelled()) {
            downloadStatusLoadTask.cancel(false);
        }
    }

    @Override
    public LibraryViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View itemView;

        if (viewType == COVER_IMAGE_OVERLAY_TYPE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_cover_image_overlay_cardview, parent, false);
            return new LibraryCoverImageViewHolder(itemView);
        } else if (viewType == COVER_IMAGE_TOP_BOTTOM_TYPE) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_cover_image_top_bottom_cardview, parent, false);
            return new LibraryCoverImageViewHolder(itemView);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_front_page_cardview, parent, false);
            return new LibraryFrontPageViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Without any top stories every card is a front page, and the catalog list is not read.
        if (mListOfTopStories != null && mListOfTopStories.size() != 0) {
            Catalog catalog = mListOfCatalogs.get(position);
            TopStoryCoverData topStoryCoverData = mListOfTopStories.get(catalog.getDatabaseID());

            if (topStoryCoverData != null) {
                Image topStoryCoverImage = topStoryCoverData.getImage();
                // Images taller than 1.2 times their width get the overlay layout. For example,
                // 800 wide by 1000 high gives 1000 > 960, so overlay; 800 by 900 gives 900 < 960,
                // so top-bottom.
                if (topStoryCoverImage.getHeight() > 1.2F * topStoryCoverImage.getWidth()) {
                    return COVER_IMAGE_OVERLAY_TYPE;
                } else {
                    return COVER_IMAGE_TOP_BOTTOM_TYPE;
                }
            } else {
                return FRONT_PAGE_TYPE;
            }
        } else {
            return FRONT_PAGE_TYPE;
        }

    }

    @Override
    public void onBindViewHolder(final LibraryViewHolder holder, int position) {


        final Catalog catalog = mListOfCatalogs.get(position);

        // These are set before any background task starts. The tasks compare holder.mCatalog with
        // their own catalog when they finish to tell whether the holder was rebound in the
        // meantime.
        holder.mCustomer = catalog.getCustomer();
        holder.mCatalog = catalog.getCatalog();
        // Progress is hidden on every bind so a reused holder does not show the previous catalog's
        // download. setupDownloadButtons shows it again only once missing pages are counted.
        setupDownloadVisibile(holder, false);
        setupDownloadButtons(holder, catalog);

        // The auto-delete lock icon is shown only when the auto_delete preference, whose default
        // comes from a string resource, differs from "0".
        if (!"0".equals(ReaderPreferenceUtilities.getPreferencesString("auto_delete", Application.getVR().getString(R.string.auto_delete_default_value)))) {

            holder.mAutoDeletePrevention.setVisibility(View.VISIBLE);
            setPreventAutoDeleteIcon(holder, catalog);

        } else {
            holder.mAutoDeletePrevention.setVisibility(View.GONE);
        }

        if (holder.mReadProgressBar != null) {
            int pages = catalog.getPages();
            holder.mReadProgressBar.setMax(pages);
            int bookmark = catalog.getBookmark(Catalog.Bookmark.Page);
            // Negative bookmark values are clamped to 0 so the bar starts empty.
            holder.mReadProgressBar.setProgress(Math.max(bookmark, 0));
        }

        holder.mTitle.setText(catalog.getNameOfCatalog());
        holder.mDate.setText(DateHelper.convertYYYYMMDD2Format(catalog.getPublished(), Application.getVR().getString(R.string.library_date)));

        setupOnLongClickListener(holder);

        preventAutoDeleteOnClick(holder, catalog);
        handleToDeleteOverlay(holder);

        if (holder instanceof LibraryFrontPageViewHolder) {
            final LibraryFrontPageViewHolder itemHolder = ((LibraryFrontPageViewHolder) holder);
            loadFrontPageImage(itemHolder, catalog);
            // In deleting mode a tap toggles this card's selection instead of opening the spread.
            holder.mFrontPageFeedbackOverlay.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(final View clickedView) {
                                                        if (!mDeletingMode) {
                                                            mCallBack.openSpreadWithTransition(catalog, itemHolder.mFrontPageImageView);
                                                        } else {
                                                            markSelectedItemForDeleting(itemHolder);
                                                        }
                                                    }
                                                });


        } else if (holder instanceof LibraryCoverImageViewHolder) {
            final LibraryCoverImageViewHolder coverImageHolder = ((LibraryCoverImageViewHolder) holder);

            LibraryCoverImageCardHelper coverImageCardHelper = new LibraryCoverImageCardHelper(catalog);

            // This is the same lookup that chose the card type in getItemViewType; the click
            // listener below still checks for null, and a tap without a top story does nothing
            // outside deleting mode.
            final TopStoryCoverData topStory = mListOfTopStories.get(catalog.getDatabaseID());
            coverImageCardHelper.setupCoverImageCardView(topStory, coverImageHolder);

            holder.mFrontPageFeedbackOverlay.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(final View clickedView) {
                                                        if (!mDeletingMode) {
                                                            if(topStory != null) {
                                                                mCallBack.openArticle(catalog, topStory.getRefId());
                                                            }

                                                        } else {
                                                            markSelectedItemForDeleting(holder);
                                                        }
                                                    }
                                                });

            if(coverImageHolder.mCoverImage != null) {

                coverImageHolder.mCoverImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View clickedView) {
                        if (!mDeletingMode) {
                            mCallBack.openSpreadWithTransition(catalog, coverImageHolder.mCoverImage);

                        } else {
                            markSelectedItemForDeleting(holder);
                        }
                    }
                });

                // Unlike the overlay's long click, this one also toggles selection when deleting
                // mode is already on.
                coverImageHolder.mCoverImage.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!mDeletingMode) {
                            toggleDeletingModeActive(false);
                        }
                        markSelectedItemForDeleting(holder);
                        return true;
                    }
                });

            }
        }
    }


    protected void handleToDeleteOverlay(LibraryViewHolder holder) {
        // The holder's current adapter position is compared, matching how
        // markSelectedItemForDeleting stores positions.
        if (mItemPositionsToDelete.contains(holder.getAdapterPosition())) {
            holder.mOverlayForDeleting.setForeground(new ColorDrawable(Application.getVR().getColor(R.color.light_grey_transparent)));
            holder.mCheckMarkImageView.setVisibility(View.VISIBLE);
        } else {
            holder.mOverlayForDeleting.setForeground(null);
            holder.mCheckMarkImageView.setVisibility(View.GONE);
        }
    }

    public void setupDownloadButtons(final LibraryViewHolder holder, final Catalog catalog) {

        // Without download info no progress task starts, but the pause/resume click handler is
        // still attached below.
        DownloadInfo di = new DownloadManager().getDownloadInfo(catalog.getCustomer(), catalog.getCatalog());

        if (di != null) {
            // 192: downloading, 200: complete
            holder.mIsDownloading = (di.mStatus == DownloadInfo.STATUS_RUNNING);

            if (di.mStatus != DownloadInfo.STATUS_SUCCESS) {
                // Counts missing pages off the main thread; the serial executor runs these
                // counting tasks one after another in the order they are submitted.
                holder.mDownloadStatusLoadTask = new AsyncTask<Void, Void, Integer>() {

                    @Override
                    protected Integer doInBackground(Void... params) {
                        return catalog.getUndownloadedPages().size();
                    }

                    @Override
                    protected void onPostExecute(Integer undownloadedPagesSize) {
                        if (!isCancelled()) {
                            // Progress shows only if the holder still holds this catalog and pages
                            // remain. For example, 40 pages with 10 undownloaded sets the bar to
                            // 30 of 40.
                            if (holder.mCatalog == catalog.getCatalog() && undownloadedPagesSize > 0) {
                                final int pagesInCatalog = catalog.getPages();
                                setupDownloadProgress(holder, pagesInCatalog - (undownloadedPagesSize) , pagesInCatalog);
                                setupDownloadVisibile(holder, true);
                                holder.setupDownloadButton();
                            }
                        }
                    }
                };

                holder.mDownloadStatusLoadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        }

        setPauseResumeDownloadOnClick(holder, catalog);
    }

    private void setupDownloadProgress(final LibraryViewHolder holder, int downloadedPages, int totalPages) {
        holder.mDownloadProgressBar.setMax(totalPages);
        holder.mDownloadProgressBar.setProgress(downloadedPages);
    }

    private void setupDownloadVisibile(final LibraryViewHolder holder, boolean showDownloadProgressBar) {
        holder.mProgressBarContainer.setVisibility(showDownloadProgressBar ? View.VISIBLE : View.GONE);
    }

    void loadFrontPageImage(final LibraryFrontPageViewHolder holder, final Catalog catalog) {
        // Size and placeholder are set at once so a recycled view takes the right shape and drops
        // its old cover while the thumbnail loads.
        holder.mFrontPageImageView.setAspectRatio(catalog.getWidth(), catalog.getHeight());
        holder.mFrontPageImageView.setImageResource(R.drawable.card_front_page_placeholder);

        holder.mImageLoadTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                if (!isCancelled()) {
                    // The thumbnail of page 1 is resolved through Storage to an absolute path,
                    // which is formatted with the file path string resource into the string Glide
                    // loads.
                    String thumbnail = catalog.getThumbnailForPage(1);
                    return Application.getVR().getString(R.string.file_absolute_path, mStorage.getFile(thumbnail).getAbsolutePath());
                }
                return null;
            }

            @Override
            protected void onPostExecute(String imagePath) {
                // The path is ignored if onViewRecycled cancelled the task or the holder was
                // rebound to another catalog number.
                if (!isCancelled() && holder.mCatalog == catalog.getCatalog()) {
                    Glide
                            .with(Application.getAppContext())
                            .load(imagePath)
                            .transition(new DrawableTransitionOptions().crossFade(400))
                            .into(holder.mFrontPageImageView);
                }
            }
        };

        // Thumbnail lookups use the thread pool, so several can run in parallel, unlike the serial
        // download-status tasks.
        holder.mImageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    void setupOnLongClickListener(final LibraryViewHolder holder) {
        holder.mFrontPageFeedbackOverlay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View clickedView) {
                // Only starts deleting mode and selects this card. Once deleting mode is active it
                // does nothing, and returning true still consumes the long press.
                if (!mDeletingMode) {
                    toggleDeletingModeActive(false);
                    markSelectedItemForDeleting(holder);
                }
                return true;
            }
        });
    }

    public void toggleDeletingModeActive(boolean selectAllActive) {
        // Always sets the flag. The argument picks LOCKED_DELETING for select-all and DELETING
        // otherwise, and the state is reported to the callback.
        mDeletingMode = true;
        mCallBack.setStateOfLibrary(selectAllActive ? LibraryActivity.StateOfLibrary.LOCKED_DELETING : LibraryActivity.StateOfLibrary.DELETING);
    }

    public void deleteSelectedCatalogs() {
        ArrayList<Catalog> catalogsToDelete = new ArrayList<>();

        // For example, a selection made in the order [4, 1] sorts to [1, 4], so position 4 is
        // removed first and position 1 still refers to the card that was selected.
        Collections.sort(mItemPositionsToDelete);

        // Remove from the highest position down so earlier positions stay valid
        for (int i = mItemPositionsToDelete.size() - 1; i >= 0; --i) {
            int catalogPositionToDelete = mItemPositionsToDelete.get(i);
            catalogsToDelete.add(mListOfCatalogs.remove(catalogPositionToDelete));
            notifyItemRemoved(catalogPositionToDelete);
        }

        mCallBack.deleteListOfSelectedCatalogs(catalogsToDelete);

        // Only the selection is replaced; mDeletingMode keeps its value.
        mItemPositionsToDelete = new ArrayList<>();
    }

    public void selectAllItems() {
        for (int i = 0; i < mListOfCatalogs.size(); i++) {
            if (!mItemPositionsToDelete.contains(i)) {
                // Catalogs with auto-delete prevention are skipped, so select-all never marks a
                // locked catalog.
                if (!mListOfCatalogs.get(i).getAutoDeletePrevention()) {
                    mItemPositionsToDelete.add(i);
                    notifyItemChanged(i);
                }
            }
        }
    }

    public void resetAllViewItemsToNormalState(){
        // The selection is swapped for an empty list before notifying, so each rebind through
        // handleToDeleteOverlay finds nothing selected and clears the overlay and check mark.
        ArrayList<Integer> listOfItemPositionsToDelete = mItemPositionsToDelete;
        mItemPositionsToDelete = new ArrayList<>();
        for(Integer position: listOfItemPositionsToDelete){
            notifyItemChanged(position);
        }
    }

    void markSelectedItemForDeleting(LibraryViewHolder holder) {
        if (!mItemPositionsToDelete.contains(holder.getAdapterPosition())) {
            mItemPositionsToDelete.add(holder.getAdapterPosition());
        } else {
            // The Integer cast makes this call remove(Object), which removes the position by
            // value; without it, remove(int) would delete by index.
            mItemPositionsToDelete.remove(((Integer) holder.getAdapterPosition()));
        }
        handleToDeleteOverlay(holder);
        // Deselecting the last card tells the callback and resets every card, while mDeletingMode
        // is left as it is.
        if(mItemPositionsToDelete.size()==0){
            mCallBack.onNoItemsSelectedToDelete();
            resetAllViewItemsToNormalState();
        }
    }

    private void setPauseResumeDownloadOnClick(final LibraryViewHolder holder, final Catalog catalog) {
        holder.mToggleDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing or resuming is delegated to LibraryItemPauseResumeHandler's companion,
                // which also gets the authenticate manager.
                LibraryItemPauseResumeHandler.Companion.toggleDownload(holder,catalog,mAuthenticateManager);
            }
        });
    }

    void preventAutoDeleteOnClick(final LibraryViewHolder holder, final Catalog catalog) {
        holder.mAutoDeletePrevention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The flag is flipped in memory first. The icon and toast follow only when the
                // database update returns true; otherwise the flag is flipped back.
                catalog.setAutoDeletePrevention(!catalog.getAutoDeletePrevention());

                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        return DatabaseHelper.getDatabaseHelper().updateCatalogPreventAutoDeleteState(catalog);
                    }

                    @Override
                    protected void onPostExecute(Boolean bool) {
                        super.onPostExecute(bool);
                        if (bool) {
                            setPreventAutoDeleteIcon(holder, catalog);
                            // Only a newly set lock shows a toast; unlocking shows none.
                            if (catalog.getAutoDeletePrevention()) {
                                Toast.makeText(v.getContext(), R.string.autoDeletePrevented, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            catalog.setAutoDeletePrevention(!catalog.getAutoDeletePrevention());
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    void setPreventAutoDeleteIcon(final LibraryViewHolder holder, final Catalog catalog) {
        holder.mAutoDeletePrevention.setImageResource(catalog.getAutoDeletePrevention() ? R.drawable.ic_lock_white_24dp : R.drawable.ic_lock_open_white_24dp);
        // Tinting follows setImageResource because it applies to the drawable just set.
        UIHelper.paintDrawableWithAccentColor(holder.mAutoDeletePrevention.getDrawable());
    }

    @Override
    public int getItemCount() {
        return mListOfCatalogs.size();
    }

    @Override
    public long getItemId(int position) {
        final Catalog catalog = mListOfCatalogs.get(position);
        final String customer = catalog.getCustomer();
        // Mixes catalog number and customer hash. For example, catalog 5 with a customer whose
        // hash is 100 gives 5 * 31 + 100 = 255.
        return catalog.getCatalog() * 31 + customer.hashCode();
    }

    public void setDeletingMode(boolean deletingMode) {
        mDeletingMode = deletingMode;
        // Leaving deleting mode clears the selection and redraws the cards that were marked;
        // entering it keeps the current selection.
        if(!deletingMode){
            resetAllViewItemsToNormalState();
        }
    }

    public ArrayList<Integer> getListOfPositionsToRestoreDeletingState() {
        // Returns the adapter's own list, which the adapter later replaces with a new one.
        return mItemPositionsToDelete;
    }

    /**
     * Receives every navigation and deletion event. The adapter calls it without null checks, so
     * setCallbackListener must run before any click or toggleDeletingModeActive.
     */
    public interface LibraryCallBackInterface {
        public void openSpreadWithTransition(Catalog catalog, ImageView imageView);
        public void openArticle(Catalog catalog, String refId);
        public void deleteListOfSelectedCatalogs(ArrayList<Catalog> listOfCatalogsToDelete);
        public void setStateOfLibrary(LibraryActivity.StateOfLibrary state);
        public void onNoItemsSelectedToDelete();
    }


    public static class LibraryFrontPageViewHolder extends LibraryViewHolder {

        AspectImageView mFrontPageImageView;

        public LibraryFrontPageViewHolder(View itemView) {
            super(itemView);
            mFrontPageImageView = itemView.findViewById(R.id.library_item_frontpage);
        }
    }


    public static class LibraryCoverImageViewHolder extends LibraryViewHolder {

        public final ImageView mImage;
        public final TextView mHeadline;
        public final AspectImageView mCoverImage;

        public LibraryCoverImageViewHolder(View itemView) {
            super(itemView);

            // onBindViewHolder checks mCoverImage for null before attaching listeners, so a layout
            // without that view still binds.
            mImage = itemView.findViewById(R.id.image);
            mHeadline = itemView.findViewById(R.id.headline);
            mCoverImage = itemView.findViewById(R.id.front_page_image);
        }

    }


    public void setCallbackListener(LibraryCallBackInterface callbackListener) {
        mCallBack = callbackListener;
    }
}
