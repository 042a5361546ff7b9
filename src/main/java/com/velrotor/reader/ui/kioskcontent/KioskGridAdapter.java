/*
 * Lays out a kiosk grid as a single list of rows. The rows are the provisional cards in list
 * order, an optional demo card at position 1 + mSpanCount, and, when the archive is enabled, a
 * loading row at the very end. getItemCount adds these parts together. getItemViewType picks the
 * row kind in priority order (demo, then loading, then a card type taken from the provisional).
 * getIndexOfProvisional maps a row back to a list index by removing the span offset and the demo
 * shift. onBindViewHolder builds a fresh helper for each card it binds, while setLoading and
 * removeDemoFromAdapter change state and ask the RecyclerView to rebind.
 */
package com.velrotor.reader.ui.kioskcontent;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.preferences.ReaderPreferenceUtilities;
import com.velrotor.reader.base.utils.VolatileResources;

import java.util.ArrayList;

/**
 * Serves as the demo card's remove callback: onBindViewHolder passes this adapter to
 * DemoCardHelper, which can then call removeDemoFromAdapter.
 */
public class KioskGridAdapter extends RecyclerView.Adapter<ViewHolder> implements DemoCardHelper.RemoveDemoCallback {

    public static final int FRONT_PAGE = 1;
    public static final int LOADING_CONTENT = 2;
    public static final int DEMO_CARD_VIEW = 3;
    public static final int FRONT_PAGE_WITH_SECTIONS = 4;
    public static final int TITLE = 5;

    protected BaseActivity mActivity;
    /**
     * Kept by reference rather than copied, because the constructor replaces this empty list with
     * the caller's list; changes the caller makes appear here after a notify call.
     */
    protected ArrayList<ProvisionalKt.ProvisionalItem> mListOfProvisionals = new ArrayList<>();
    /**
     * Row offset before the first card. It starts at 0 and nothing here changes it, so by default
     * row 0 maps to provisional 0.
     */
    protected int mSpanCount = 0;
    protected final boolean mIsSectionsUnderCoverCard;
    protected final boolean mArchiveEnabled;
    /**
     * While non-null, the demo row counts in getItemCount and pushes every later card down by one
     * row.
     */
    protected ProvisionalKt.ProvisionalItem mDemoProvisional;
    /**
     * Read only when the loading row is bound; it is changed through setLoading.
     */
    protected boolean mIsLoading = false;
    protected final VolatileResources mResources;
    private final Handler mHandler;

    public KioskGridAdapter(BaseActivity activity, ArrayList<ProvisionalKt.ProvisionalItem> listOfProvisionals, ProvisionalKt.ProvisionalItem demoProvisional, boolean isSectionsUnderCoverCard, boolean archiveEnabled) {
        mActivity = activity;
        mResources = Application.getVR();
        mListOfProvisionals = listOfProvisionals;
        mDemoProvisional = demoProvisional;
        mIsSectionsUnderCoverCard = isSectionsUnderCoverCard;
        mArchiveEnabled = archiveEnabled;
        // Handler() attaches to the looper of the thread that builds the adapter; setLoading posts
        // its row refresh here.
        mHandler = new Handler();
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        // LOADING_CONTENT and any unknown view type both get the loading layout. FRONT_PAGE,
        // FRONT_PAGE_WITH_SECTIONS and TITLE share FrontPageCardViewHolder but inflate different
        // layouts.
        switch (viewType) {
            case FRONT_PAGE:
                view = inflater.inflate(R.layout.kiosk_frontpage_with_text_item_frontpage_only, parent, false);
                return new FrontPageCardViewHolder(view);
            case DEMO_CARD_VIEW:
                view = inflater.inflate(R.layout.demo_issue_card, parent, false);
                return new DemoCardViewHolder(view);
            case FRONT_PAGE_WITH_SECTIONS:
                view = inflater.inflate(R.layout.kiosk_frontpage_with_text_item_frontpage_and_sections, parent, false);
                return new FrontPageCardViewHolder(view);
            case TITLE:
                view = inflater.inflate(R.layout.kiosk_frontpage_title, parent, false);
                return new FrontPageCardViewHolder(view);
            case LOADING_CONTENT:
            default:
                view = inflater.inflate(R.layout.kiosk_loading_more_item, parent, false);
                return new LoadingMoreViewHolder(view);
        }
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case FRONT_PAGE:
                int frontPageIndex = getIndexOfProvisional(position);
                ProvisionalKt.ProvisionalItem item = mListOfProvisionals.get(frontPageIndex);
                FrontPageCardHelper frontPageCardHelper = new FrontPageCardHelper(mActivity, item);
                frontPageCardHelper.setupCardView((FrontPageCardViewHolder)holder, false);
                break;
            case DEMO_CARD_VIEW:
                DemoCardHelper demoCardHelper = new DemoCardHelper(mActivity);
                demoCardHelper.setupDemoCard((DemoCardViewHolder)holder, this, mDemoProvisional);
                break;
            case FRONT_PAGE_WITH_SECTIONS:
                frontPageIndex = getIndexOfProvisional(position);
                item = mListOfProvisionals.get(frontPageIndex);
                FrontPageCardHelper frontPageCardAndSectionsHelper = new FrontPageCardHelper(mActivity, item);
                FrontPageCardViewHolder viewHolder = (FrontPageCardViewHolder)holder;
                frontPageCardAndSectionsHelper.setupCardView(viewHolder, false);
                // The sections helper runs second, on the same holder the front-page helper has
                // just filled.
                SectionsCardHelper sectionsCardHelper = new SectionsCardHelper(mActivity, item);
                sectionsCardHelper.setupCardView(viewHolder);
                break;
            case TITLE:
                frontPageIndex = getIndexOfProvisional(position);
                item = mListOfProvisionals.get(frontPageIndex);
                FrontPageCardHelper titleCardHelper = new FrontPageCardHelper(mActivity, item);
                titleCardHelper.setupCardView((FrontPageCardViewHolder)holder, false);
                break;
            // The loading row is always bound and always counted; only its inner layout is shown
            // or hidden according to mIsLoading.
            case LOADING_CONTENT:
                ((LoadingMoreViewHolder)holder).mLoadingMoreContentLayout.setVisibility(mIsLoading ? View.VISIBLE : View.GONE);
                break;
        }
    }

    public void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
        // Posting the refresh instead of running it directly delays it to a later pass of the
        // handler's loop, when the last row is rebound and reads the new mIsLoading.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(getItemCount() - 1);
            }
        });
    }

    public @Override int getItemViewType(int position) {
        // The demo check at 1 + mSpanCount comes first; with the archive on, the last row is the
        // loading row. Example with mSpanCount 0, three provisionals, a demo and the archive,
        // giving 5 rows: row 0 is card 0, row 1 the demo, rows 2 and 3 cards 1 and 2, and row 4
        // loading.
        return (mDemoProvisional != null && position == (1 + mSpanCount)) ?
                DEMO_CARD_VIEW :
                (mArchiveEnabled && position >= (getItemCount() - 1)) ?
                        LOADING_CONTENT :
                        getFrontPageType(position);
    }

    protected int getFrontPageType(int position) {
        int frontPageIndex = getIndexOfProvisional(position);
        ProvisionalKt.ProvisionalItem item = mListOfProvisionals.get(frontPageIndex);
        // A title item takes priority over sections. The sections card needs the flag and more
        // than one front page, so an item with one front page stays FRONT_PAGE.
        return item.isFromTitles() ?
            TITLE : mIsSectionsUnderCoverCard && item.getFrontPages().size() > 1 ?
                        FRONT_PAGE_WITH_SECTIONS : FRONT_PAGE;
    }

    public @Override int getItemCount() {
        // Each optional part adds exactly one row: the loading row while the archive is on, and
        // the demo row while mDemoProvisional is set.
        return mListOfProvisionals.size() + mSpanCount + (mArchiveEnabled ? 1 : 0) + (mDemoProvisional != null ? 1 : 0);
    }

    public @Override void removeDemoFromAdapter() {
        // Clearing mDemoProvisional removes one row from getItemCount and the shift in
        // getIndexOfProvisional; the has_demo_catalog_been_downloaded preference is then set to
        // true.
        notifyDataSetChanged();
        mDemoProvisional = null;
        ReaderPreferenceUtilities.applyPreferenceValue("has_demo_catalog_been_downloaded", true);
    }

    protected int getIndexOfProvisional(int position) {
        // Positions after the demo card are shifted by one
        if (mDemoProvisional != null && position > (1 + mSpanCount)) {
            position -= 1;
        }
        // Example with mSpanCount 0 and a demo: row 3 comes after the demo at row 1, so it drops
        // to 2 and maps to list index 2.
        return position - mSpanCount;
    }
}
