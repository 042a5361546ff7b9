/*
 * Builds the kiosk's card views by handing each card view holder to a matching helper; the
 * constructor creates these helpers from the activity and provisional item passed to it. Teaser
 * cards are looked up by index in the teaser list. An index past the end of the list gives a null
 * teaser, which is still passed on to the article teaser helper. The front page card is told
 * whether any teasers exist. Appendix cards get a fresh helper on each call, built from the item
 * list the caller passes in.
 */
package com.velrotor.reader.ui.kioskcontent;

import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.ui.ArticleTeaserCardHelper;
import com.velrotor.reader.ui.CoverImageCardHelper;

import java.util.List;

public class KioskContentFactory {

    private final BaseActivity mActivity;
    private final ProvisionalKt.ProvisionalItem mProvisional;
    private final List<Teaser> mTeasers;

    private final FrontPageCardHelper mFrontPageCardHelper;
    private final SectionsCardHelper mSectionsCardHelper;
    private final ArticleTeaserCardHelper mArticleTeaserCardHelper;
    private final CoverImageCardHelper mCoverImageCardHelper;

    public KioskContentFactory(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional, List<Teaser> teasers) {
        mActivity = activity;
        mProvisional = provisional;
        mTeasers = teasers;

        mFrontPageCardHelper = new FrontPageCardHelper(activity, provisional);
        mSectionsCardHelper = new SectionsCardHelper(activity, provisional);

        mArticleTeaserCardHelper = new ArticleTeaserCardHelper(activity, provisional);
        mCoverImageCardHelper = new CoverImageCardHelper(activity, provisional);
    }

    /**
     * Refreshes only the read status of a card that is already filled. With a three-item list,
     * index 3 or higher passes null to the helper.
     */
    public void updateTeaserCard(int index, TeaserCardViewHolder cardViewHolder) {
        final Teaser teaser = index < mTeasers.size() ? mTeasers.get(index) : null;
        mArticleTeaserCardHelper.updateReadStatus(teaser, cardViewHolder);
    }

    public void fillTeaserCard(int index, TeaserCardViewHolder cardViewHolder) {
        final Teaser teaser = index < mTeasers.size() ? mTeasers.get(index) : null;
        mArticleTeaserCardHelper.setupArticleCardView(teaser, cardViewHolder);
    }

    /**
     * Unlike the index-based teaser methods, a null teaser here leaves the holder untouched.
     */
    public void fillCoverImageCard(Teaser teaser, CoverImageCardViewHolder cardViewHolder) {
        if (teaser != null){
            mCoverImageCardHelper.setupCoverImageCardView(teaser, cardViewHolder);
        }
    }

    public void fillFrontPageCard(FrontPageCardViewHolder cardViewHolder) {
        mFrontPageCardHelper.setupCardView(cardViewHolder, hasArticles());
    }

    /**
     * True only for a non-null list with at least one teaser.
     */
    protected boolean hasArticles() {
        return mTeasers != null && mTeasers.size() > 0;
    }

    public void fillSectionsCard(FrontPageCardViewHolder cardViewHolder) {
        mSectionsCardHelper.setupCardView(cardViewHolder);
    }

    /**
     * An empty title keeps the holder's current title text. localizedTitle must not be null,
     * because equals is called on it.
     */
    public void fillAppendixCard(AppendixCardViewHolder holder, List<ProvisionalKt.ProvisionalItem> items, String localizedTitle) {
        if (!localizedTitle.equals("")) {
            holder.getTitleView().setText(localizedTitle);
        }

        // A new helper is built on every call because the item list comes from the caller, not
        // from this factory's fields.
        AppendixCardHelper helper = new AppendixCardHelper(mActivity, items);
        helper.setupCardView(holder);
    }
}
