/*
 * Caches a library card's views by id and holds per-card state that code in this package sets
 * directly: customer, catalog, the downloading flag and the handles of two background loads.
 * setIsDownloading only records the flag, and setupDownloadButton must run afterwards for the icon
 * to switch between pause and download. setupDownloadVisible shows or removes the progress
 * container.
 */
package com.velrotor.reader.ui.librarycontent;

import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.R;

/** A card of the library: an issue with its date, read progress, lock and download state. */
public class LibraryViewHolder extends RecyclerView.ViewHolder {

    String mCustomer;
    int mCatalog;
    boolean mIsDownloading;
    /**
     * These are package-private handles to the background loads of this card's image and download
     * status. Nothing in this class starts or cancels them.
     */
    AsyncTask<Void, Void, String> mImageLoadTask;
    AsyncTask<Void, Void, Integer> mDownloadStatusLoadTask;
    final ImageView mAutoDeletePrevention;
    final ProgressBar mReadProgressBar;
    final TextView mTitle;
    final TextView mDate;
    final View mFrontPageFeedbackOverlay;
    final FrameLayout mOverlayForDeleting;
    final View mCheckMarkImageView;
    final View mProgressBarContainer;
    final ProgressBar mDownloadProgressBar;
    final ImageButton mToggleDownloadButton;

    public LibraryViewHolder(View itemView) {
        super(itemView);
        mAutoDeletePrevention = itemView.findViewById(R.id.library_auto_delete_prevention);
        mReadProgressBar = itemView.findViewById(R.id.library_read_progress);
        mTitle = itemView.findViewById(R.id.library_title);
        mDate = itemView.findViewById(R.id.library_date);
        mFrontPageFeedbackOverlay = itemView.findViewById(R.id.library_feedback_overlay);
        mOverlayForDeleting = itemView.findViewById(R.id.library_overlay_for_deleting);
        mCheckMarkImageView = itemView.findViewById(R.id.library_check_mark);
        mProgressBarContainer = itemView.findViewById(R.id.library_download_progress_container);
        mDownloadProgressBar = itemView.findViewById(R.id.library_download_progress);
        mToggleDownloadButton = itemView.findViewById(R.id.library_toggle_download);
    }

    public void setupDownloadButton() {
        mToggleDownloadButton.setImageResource(mIsDownloading ? R.drawable.ic_pause_white_24dp : R.drawable.ic_file_download_white_24dp);
    }

    public void setDownloadProgress(int downloadedPages, int totalPages) {
        // The max is set before the progress because ProgressBar clamps progress to the current
        // max. With an old max of 10 and 25 of 40 pages downloaded, setting progress first would
        // stop at 10.
        mDownloadProgressBar.setMax(totalPages);
        mDownloadProgressBar.setProgress(downloadedPages);
    }

    public void setIsDownloading(boolean isDownloading) {
        // Only the flag changes here, and the button icon stays as it is until setupDownloadButton
        // is called.
        mIsDownloading = isDownloading;
    }

    public void setupDownloadVisible(boolean visible) {
        // GONE removes the container from the layout instead of leaving an empty gap.
        mProgressBarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
