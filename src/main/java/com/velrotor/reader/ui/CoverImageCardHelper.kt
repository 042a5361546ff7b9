/*
 * Fills a kiosk cover card with a teaser's date, headline and images, and wires its clicks.
 * setupCoverImageCardView writes the content first and then sets the listeners. A click on the
 * root checks off the main thread whether the teaser's catalog is ready. If it is, the article
 * screen opens directly through getDynamicArticleIntent; otherwise the code falls back to
 * activity.open with the provisional item. Images load through Glide with the application context,
 * and the cover image loads only when a provisional item is given.
 */
package com.velrotor.reader.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.velrotor.reader.Application
import com.velrotor.reader.BaseActivity
import com.velrotor.reader.DynamicArticleActivity
import com.velrotor.reader.R
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.ProvisionalItem
import com.velrotor.reader.base.model.ProvisionalSectionFrontPage
import com.velrotor.reader.base.model.Teaser
import com.velrotor.reader.base.utils.DateHelper
import com.velrotor.reader.base.utils.StringHelper
import com.velrotor.reader.base.view.AspectImageView
import com.velrotor.reader.ui.kioskcontent.CoverImageCardViewHolder
import com.velrotor.reader.ui.kioskcontent.FrontPageCardHelper
import com.velrotor.reader.view.TopCropImageView
import com.velrotor.reader.view.images.GlideHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * provisional may be null, in which case the cover image is not loaded and null is passed to both
 * the cover click listener and activity.open.
 */
class CoverImageCardHelper(internal val activity: BaseActivity, internal val provisional: ProvisionalItem?) {

    fun setupCoverImageCardView(teaser: Teaser, holder: CoverImageCardViewHolder) {
        createContentForTextView(teaser, holder)
        setupOnClickListeners(teaser, holder)
    }

    private fun setupOnClickListeners(teaser: Teaser, holder: CoverImageCardViewHolder) {
        // The spinner shown here is hidden again only on the ready path; the fallback path does
        // not hide it in this method.
        holder.rootLayout.setOnClickListener {
            activity.setSpinnerState(true)
            // GlobalScope ties the coroutine to no lifecycle; the database read runs on
            // Dispatchers.IO and its result is handled back on the main thread, where the activity
            // is started.
            GlobalScope.launch (Dispatchers.Main) {
                val catalogReady = withContext(Dispatchers.IO) {
                    val db = DatabaseHelper.getDatabaseHelper()
                    val catalog = db.getCatalog(teaser.customer, teaser.catalog)
                    // A missing catalog counts as not ready.
                    catalog?.isCatalogReady(teaser.refID) ?: false
                }
                if (catalogReady) {
                    val intent = getDynamicArticleIntent(teaser.customer, teaser.catalog, teaser.refID)
                    // Started for a result with KioskActivity.RC_VIEW_ARTICLE, so the result can
                    // be matched to this request.
                    activity.startActivityForResult(intent, KioskActivity.RC_VIEW_ARTICLE)
                    activity.setSpinnerState(false)
                } else {
                    activity.open(provisional, teaser.refID, true, 0)
                }
            }
        }
        holder.coverImageView.setOnClickListener(FrontPageCardHelper.CoverClickListener(activity, provisional, null))
    }

    private fun createContentForTextView(teaser: Teaser, holder: CoverImageCardViewHolder) {
        val context = Application.getVR()
        val date = teaser.published
        // teaser.published is formatted from YYYYMMDD with the kiosk_date pattern, then its first
        // letter is upper-cased.
        val dateConverted = DateHelper.convertYYYYMMDD2Format(date, context.getString(R.string.kiosk_date))
        val publicationDate = StringHelper.upperCaseFirstLetter(dateConverted)
        holder.date.text = publicationDate

        // The title shows only for a teaser published today; INVISIBLE rather than GONE keeps its
        // space in the card layout.
        holder.title.visibility = if (DateHelper.getTodaysDate() == teaser.publishedDate) View.VISIBLE else View.INVISIBLE

        holder.headline.text = teaser.title

        if (teaser.imageURL != null) {
            holder.imageView.visibility = View.VISIBLE
            // Square images are fitted whole; otherwise a TopCropImageView switches to MATRIX, and
            // other view types keep their current scale type.
            if (teaser.squareImages != null) {
                holder.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            } else if (holder.imageView is TopCropImageView) {
                holder.imageView.scaleType = ImageView.ScaleType.MATRIX
            }
            // An AspectImageView takes the teaser's image width and height, so its proportions
            // follow the image.
            if (holder.imageView is AspectImageView) {
                (holder.imageView as AspectImageView).setAspectRatio(teaser.imageWidth, teaser.imageHeight)
            }
            fetchImageToImageView(teaser.imageURL!!, holder.imageView)
        } else {
            holder.imageView.visibility = View.GONE
        }

        if (provisional != null) {
            // A missing largest front page passes 0 for both sides.
            holder.coverImageView.setAspectRatio(provisional.largestFrontPage?.width ?: 0,
                    provisional.largestFrontPage?.height ?: 0)

            // With two or more front pages, the first page's highest-resolution image is used, and
            // that page must be a ProvisionalSectionFrontPage or the cast throws; with one or
            // none, or no image found, coverImageUrl is loaded instead.
            val refID: String? = if (provisional.frontPages.size > 1) {
                (provisional.frontPages[0] as ProvisionalSectionFrontPage).findImageWithHighestResolution()?.url
            } else {
                null
            }

            // SIZE_ORIGINAL loads the full-resolution image instead of one sized to the view;
            // failures show the placeholder drawable and are reported through GlideHelper's logger
            // listener, and a 400 ms cross-fade shows the result.
            Glide.with(Application.getAppContext())
                    .load(if (refID != null) refID else provisional.coverImageUrl)
                    .apply(RequestOptions()
                            .error(R.drawable.card_front_page_placeholder)
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .priority(Priority.HIGH))
                    .transition(DrawableTransitionOptions().crossFade(400))
                    .listener(GlideHelper.getExceptionLoggerListener())
                    .into(holder.coverImageView)

        }
    }

    private fun fetchImageToImageView(imageUrl: String, imageView: ImageView) {
        // An empty URL starts no load and clears the image the view showed.
        if (imageUrl.length > 0) {
            Glide.with(Application.getAppContext())
                    .load(imageUrl)
                    .into(imageView)
        } else {
            Glide.with(Application.getAppContext()).clear(imageView)
        }
    }


    /**
     * Builds the intent that opens the given article directly in [DynamicArticleActivity].
     */
    internal fun getDynamicArticleIntent(customer: String, catalog: Int, articleRef: String): Intent {
        // The catalog goes in as an Int extra and extra_type as the Int 1, while the two true
        // flags and the Frontpage tagging source are the same for every launch from this card.
        val resultIntent = Intent(activity, DynamicArticleActivity::class.java)
        resultIntent.putExtra("extra_customer", customer)
        resultIntent.putExtra("extra_catalog_id", catalog)
        resultIntent.putExtra("extra_type", 1)
        resultIntent.putExtra("extra_article_ref", articleRef)
        resultIntent.putExtra("extra_from_teaser_or_library", true)
        resultIntent.putExtra("extra_reorder_article_to_front", true)
        resultIntent.putExtra("tagging_source", "Frontpage")
        return resultIntent
    }


}
