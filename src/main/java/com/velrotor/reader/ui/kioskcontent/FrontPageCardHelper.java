/*
 * Binds a cover card for one provisional item and decides what a tap on it does. setupCardView
 * sets the aspect ratio, title, date and new badge, loads the cover image, and attaches
 * CoverClickListener plus an optional ArticlesClickListener. CoverClickListener opens a grid for
 * title-based items. Otherwise it looks the catalog up in the database on a background thread and
 * then opens the stored spread, offers a newer version, offers to replace older catalogs, or asks
 * the activity to open the item. The replace and new-version flows change local data and then call
 * onClick(null) again, so the decision is made afresh against the updated state.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.SpreadActivity;
import com.velrotor.reader.base.ContextHolder;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalImage;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.ProvisionalReplace;
import com.velrotor.reader.base.network.DownloadManager;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.base.utils.android.SystemUtil;
import com.velrotor.reader.ui.ArticlesActivity;
import com.velrotor.reader.ui.GridActivity;
import com.velrotor.reader.ui.KioskActivity;
import com.velrotor.reader.view.images.GlideHelper;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class FrontPageCardHelper {
    private ProvisionalKt.ProvisionalItem mProvisional;
    private BaseActivity mActivity;

    public FrontPageCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional) {
        mActivity = activity;
        mProvisional = provisional;
    }

    public void setupCardView(FrontPageCardViewHolder holder, boolean showArticlesButton) {
        // When the item has no largest front page, the image keeps whatever aspect ratio it had
        // before.
        final ProvisionalImage largestFrontPage = mProvisional.getLargestFrontPage();
        if (largestFrontPage != null) {
            holder.mFrontPageImage.setAspectRatio(largestFrontPage.getWidth(),largestFrontPage.getHeight());
        }
        // Title, date and the articles button are each null-checked because a card layout may not
        // include them.
        if (holder.mFrontPageText != null) {
            holder.mFrontPageText.setText(mProvisional.getTitleWithNoDate());
        }

        if (holder.mFrontPageDate != null) {
            holder.mFrontPageDate.setText(DateHelper.convertYYYYMMDD2Format(mProvisional.getPublicationDate(), Application.getVR().getString(R.string.cover_card_date)));
            // Items that come from titles hide the date.
            holder.mFrontPageDate.setVisibility(mProvisional.isFromTitles() ? View.GONE : View.VISIBLE);
        }

        // A plain equality check of the publication date against today's and tomorrow's date
        // strings. It needs getPublicationDate to be non-null, and a match raises the image load
        // priority to HIGH.
        final boolean isRecent = mProvisional.getPublicationDate().equals(DateHelper.getTodaysDate())
                || mProvisional.getPublicationDate().equals(DateHelper.getTomorrowsDate());
        // Loading through the application context ties the request to the application's lifecycle
        // rather than the activity's. SIZE_ORIGINAL asks for the full-resolution image, and the
        // cross-fade lasts 400 ms.
        Glide.with(Application.getAppContext())
                .load(mProvisional.getCoverImageUrl())
                .apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .error(R.drawable.card_front_page_placeholder)
                        .priority(isRecent ? Priority.HIGH : Priority.NORMAL)
                        )
                .transition(DrawableTransitionOptions.withCrossFade(400))
                .listener(GlideHelper.getExceptionLoggerListener())
                .into(holder.mFrontPageImage);

        // The badge shows when the item is flagged new and the resource switch allows badges, or
        // whenever the item can replace an existing catalog, whatever the switch says.
        if ((mProvisional.getShowNewBadge() && ContextHolder.Companion.getInstance().appResources.getBoolean(R.bool.use_new_badge_on_first_provisional)) || mProvisional.getCanThisReplaceAnExistingCatalog()) {
            holder.mNewBadgeView.setVisibility(View.VISIBLE);
        } else {
            holder.mNewBadgeView.setVisibility(View.GONE);
        }

        // The badge view is passed in so that the replace and new-version flows can hide it later.
        holder.mFrontPageCardView.setOnClickListener(new CoverClickListener(mActivity, mProvisional, holder.mNewBadgeView));

        // Clicking articles quick button
        if (holder.mQuickButtonArticles != null) {
            holder.mQuickButtonArticles.setOnClickListener(new ArticlesClickListener(mActivity, mProvisional));
            holder.mQuickButtonArticles.setVisibility(showArticlesButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Handles a tap on a cover and runs the open, replace and new-version flows. It can also be
     * called with a null view to re-run the decision after those flows change the stored state.
     */
    public static class CoverClickListener implements View.OnClickListener {
        private final ProvisionalKt.ProvisionalItem mProvisional;
        private final BaseActivity mActivity;
        private final View mNewBadge;

        public CoverClickListener(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, View view) {
            mProvisional = provisional;
            mActivity = activity;
            mNewBadge = view;
        }

        @Override
        public void onClick(View v) {
            if (mProvisional.isFromTitles()) {
                Intent intent = new Intent( mActivity, GridActivity.class );
                intent.putExtra( "extra_title", mProvisional.getTitle() );
                // The grid receives a single title entry made of customer and folder id joined
                // with "/".
                intent.putExtra( "extra_titles", new String [] { mProvisional.getCustomer() + "/" + mProvisional.getFolderId() } );
                mActivity.startActivityForResult( intent, 7001 );
            }
            else {
                // A new task is built for every tap, because an AsyncTask instance can only be
                // executed once.
                getLoadCatalogTask().execute();
            }
        }

        protected AsyncTask<Void, Void, Catalog> getLoadCatalogTask() {
            return new AsyncTask<Void, Void, Catalog>() {
                // Set in doInBackground and read in onPostExecute; AsyncTask runs the second after
                // the first, so the value is ready when it is read.
                public boolean mPagesExists;
                @Override
                protected void onPreExecute() {
                    mActivity.setSpinnerState( true );
                }

                @Override
                protected Catalog doInBackground(Void... params) {
                    Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog( mProvisional.getCustomer(), mProvisional.getCatalog() );
                    // A missing catalog counts the same as one whose files are not all on disk.
                    mPagesExists = catalog != null && catalog.checkAllFilesExist();
                    return catalog;
                } // end doInBackground(...)

                @Override
                protected void onPostExecute(Catalog catalog) {
                    if ( mPagesExists  ) {
                        // The prompt is only offered when the resource switch enables it and the
                        // stored spread version is older than the item's.
                        if ( Application.getVR().getBoolean(R.bool.use_new_version_download_prompt ) && isNewVersion(catalog) ) {
                            showNewVersionDownloadPrompt(catalog);
                        } else {
                            SpreadActivity.startSpreadOnPage( mActivity, catalog, mProvisional, 0, KioskActivity.RC_VIEW_SPREAD );
                            // When SystemUtil.isBelowLargeHeap() is true, the calling activity is
                            // finished after the spread is started.
                            if (SystemUtil.isBelowLargeHeap()) {
                                mActivity.finish();
                            }
                            mActivity.setSpinnerState( false );
                        }
                    }
                    else {
                        // Files that are not on disk lead to the replace dialog for items that can
                        // replace a catalog. Otherwise the activity is asked to open the item.
                        if (mProvisional.getCanThisReplaceAnExistingCatalog()) {
                            showReplaceDialog();

                        } else {
                            mActivity.open(mProvisional, null, false, 0);
                        }
                    }
                } // end onPostExecute(...)
            };
        }

        /**
         * For example, stored 3 and provisional 4 is a new version. Stored 0 never is, and equal
         * versions are not either.
         */
        private boolean isNewVersion(final Catalog catalog) {
            final int savedVersion = catalog.getSpreadVersion();
            final int provisionalVersion = mProvisional.getSpreadVersion();
            return savedVersion > 0 && savedVersion < provisionalVersion;
        }

        /**
         * "Keep" opens the first catalog in the replace list that is still in the database. If
         * none is found, the dialog just closes. Either way the spinner is cleared.
         */
        private void showReplaceDialog() {
            VolatileResources vr = Application.getVR();
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            final AlertDialog dialog = builder.create();
            dialog.setTitle(vr.getString(R.string.new_version_download_prompt_title));
            dialog.setMessage(vr.getString(R.string.new_version_download_prompt_message));
            dialog.setCanceledOnTouchOutside(true);

            // "Download new" starts the download-then-delete flow.
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, vr.getString(R.string.download_new), (dialog_, which) -> {
                dialog_.dismiss();
                startReplaceProcess();
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, vr.getString(R.string.keep), (dialog_, which) -> {
                List<ProvisionalReplace> replaceList = mProvisional.getReplaceList();
                if (replaceList != null && !replaceList.isEmpty()) {
                    for (ProvisionalReplace replace : replaceList) {
                        Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(replace.getCustomer(), replace.getCatalog());
                        if (catalog != null) {
                            // This overload gets no provisional item, unlike the one used for a
                            // normal open.
                            SpreadActivity.startSpreadOnPage(mActivity, catalog, 0, null);
                            break;
                        }
                    }
                }
                mActivity.setSpinnerState(false);
                dialog_.dismiss();
            });

            // Back or a touch outside cancels the dialog, and the spinner is cleared then too.
            dialog.setOnCancelListener(dialogInterface -> mActivity.setSpinnerState(false));
            dialog.show();
        }

        /**
         * Runs the replace flow. The item is downloaded and, if the result is true, every catalog
         * in its replace list that is still in the database is deleted. Both steps run on the io
         * scheduler because they come before observeOn. The result is then delivered on the main
         * thread.
         */
        private void startReplaceProcess() {
            mActivity.setSpinnerState(true);
            final DownloadManager manager = new DownloadManager();
            Single.create(emitter -> emitter.onSuccess(manager.startDownload(mProvisional, false, true, true)))
                    .doOnSuccess(result -> {
                        // The cast requires startDownload to return a Boolean. A thrown exception
                        // here, or in the download or deletes, is routed to the error handler
                        // below.
                        if ((boolean)result) {
                            List<ProvisionalReplace> replaceList = mProvisional.getReplaceList();
                            if (replaceList != null && !replaceList.isEmpty()) {
                                for (ProvisionalReplace replace : replaceList) {
                                    Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(replace.getCustomer(), replace.getCatalog());
                                    if (catalog != null) {
                                        manager.deleteDownload(catalog);
                                    }
                                }
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> mActivity.setSpinnerState(false))
                    .subscribe(result -> {
                        // This also runs when the download reported false and nothing was deleted.
                        // With the flag cleared, the repeated onClick opens the spread if the
                        // files exist and otherwise asks the activity to open the item, instead of
                        // showing the replace dialog again.
                        mProvisional.setCanThisReplaceAnExistingCatalog(false);
                        if (mNewBadge != null) {
                            mNewBadge.setVisibility(View.GONE);
                        }
                        onClick(null);
                    } , error -> {
                        mActivity.showNetworkErrorMessage();
                        L.e("FrontPageCardHelper", error.getMessage(), error);
                    });
        }

        protected void showNewVersionDownloadPrompt(final Catalog catalog) {
            VolatileResources vr = Application.getVR();
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            final AlertDialog dialog = builder.create();
            dialog.setTitle(vr.getString( R.string.new_version_download_prompt_title));
            dialog.setMessage(vr.getString(R.string.new_version_download_prompt_message));
            dialog.setCanceledOnTouchOutside(true);

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, vr.getString(R.string.download_new), (dialog_, which) -> {
                dialog_.dismiss();
                // The flag is cleared first, so the visibility computed next is always GONE.
                mProvisional.setShowNewBadge(false);
                if (mNewBadge != null) {
                    mNewBadge.setVisibility(mProvisional.getShowNewBadge() ? View.VISIBLE : View.GONE);
                }
                // Deleting the stored copy means the onClick that follows a successful delete no
                // longer finds the files and takes the not-downloaded path.
                executeDeleteCatalogTask(catalog);
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, vr.getString( R.string.keep), (dialog_, which) -> {
                dialog_.dismiss();
                mActivity.open(mProvisional, null, false, 0);
            });

            // Cancelling behaves like "keep" and asks the activity to open the item.
            dialog.setOnCancelListener(dialog_ -> mActivity.open(mProvisional, null, false, 0));

            dialog.show();
        }

        /**
         * Deletes the catalog's download on a background thread. On true the cover click is
         * re-run; on false a toast names the catalog and nothing else happens.
         */
        protected void executeDeleteCatalogTask(final Catalog catalog) {
            AsyncTask<Void, Void, Boolean> deleteCatalogTask = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    DownloadManager mDownloadManager = new DownloadManager();
                    return mDownloadManager.deleteDownload(catalog);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        CoverClickListener.this.onClick(null);
                    } else {
                        Toast.makeText(mActivity, Application.getVR().getString(R.string.error_deleting_catalog, catalog.getFormattedTitle()), Toast.LENGTH_SHORT).show();
                    }
                }
            };
            deleteCatalogTask.execute();
        }
    }

    /**
     * Handles the articles quick button. It opens the article list when the catalog's files are
     * all on disk and otherwise asks the activity to open the item.
     */
    private static class ArticlesClickListener implements View.OnClickListener {
        private BaseActivity mActivity;
        private ProvisionalKt.ProvisionalItem mProvisional;

        public ArticlesClickListener(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional) {
            mActivity = activity;
            mProvisional = provisional;
        }

        @Override
        public void onClick(View view) {
            // The spinner is turned on before the lookup and cleared here only on the articles
            // path; the open path passes it to the activity.
            mActivity.setSpinnerState(true);
                    AsyncTask<Void, Void, Catalog> task = new AsyncTask<Void, Void, Catalog>() {
                        public boolean mPagesExists;
                        @Override
                        protected Catalog doInBackground(Void... params) {
                            Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog( mProvisional.getCustomer(), mProvisional.getCatalog() );
                            mPagesExists = catalog != null && catalog.checkAllFilesExist();
                            return catalog;
                        } // end doInBackground(...)

                        @Override
                        protected void onPostExecute(Catalog catalog) {
                            if ( mPagesExists  ) {
                                Intent intent = new Intent(mActivity, ArticlesActivity.class);
                                intent.putExtra("extra_customer", catalog.getCustomer());
                                intent.putExtra("extra_catalog_id", catalog.getCatalog());
                                // The articles screen identifies the catalog by the customer and
                                // catalog id taken from the stored record.
                                mActivity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE );
                                mActivity.setSpinnerState(false);
                            }
                            else {
                                mActivity.open(mProvisional, "", false, 0);
                            }
                        } // end onPostExecute(...)
                    };
                    task.execute();
        }
    }
}
