/*
 * Binds a top-story cover card: the headline as parsed HTML, the story's image, and a stored
 * thumbnail of the held catalog's first page. It also builds intents that open a library article
 * in DynamicArticleActivity. mCatalog is fixed at construction and is used only for the cover
 * thumbnail's size and file.
 */
package com.velrotor.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velrotor.reader.Application;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.utils.NetworksUtility;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.librarycontent.LibraryItemAdapter;
import com.velrotor.reader.ui.librarycontent.TopStoryCoverData;
import com.velrotor.reader.view.TopCropImageView;

import java.io.File;

public class LibraryCoverImageCardHelper {
    public static final String TAG = LibraryCoverImageCardHelper.class.getSimpleName();
    private final Catalog mCatalog;

    public LibraryCoverImageCardHelper(Catalog catalog) {
        mCatalog = catalog;
    }

    public void setupCoverImageCardView(TopStoryCoverData topStory, LibraryItemAdapter.LibraryCoverImageViewHolder holder) {
        // A null story returns at once, leaving the holder as it was last bound.
        if (topStory == null) return;

        holder.mHeadline.setText(Html.fromHtml(topStory.getTitle()));

        if (holder.mImage != null) {
            if (topStory.getImage() != null) {
                Image image = topStory.getImage();
                holder.mImage.setVisibility(View.VISIBLE);
                if (holder.mImage instanceof TopCropImageView) {
                    // MATRIX scaling is set on TopCropImageView before loading, so that view
                    // controls its own cropping.
                    holder.mImage.setScaleType(ImageView.ScaleType.MATRIX);
                }
                if (holder.mImage instanceof  AspectImageView) {
                    ((AspectImageView)holder.mImage).setAspectRatio(image.getWidth(), image.getHeight());
                }

                // An empty string means there is no source, and fetchImageToImageView then skips
                // loading.
                String medium = "";
                if (image.getMedium() != null) {
                    medium = image.getMedium();
                    File mediumFile = Storage.getInstance().getFile(image.getImageLocation(medium));
                    if (mediumFile.exists()) {
                        medium = "file://" + mediumFile.getAbsolutePath();
                    }
                }

                String large = image.getLarge();

                // Prefer a stored large image, or the remote one on wifi
                if (large != null) {
                    File largeFile = Storage.getInstance().getFile(image.getImageLocation(large));
                    if (largeFile.exists()) {
                        medium = "file://" + largeFile.getAbsolutePath();
                    } else if (NetworksUtility.isWifiConnected()) {
                        medium = large;
                    }
                }

                fetchImageToImageView(medium, holder.mImage);

            } else {
                holder.mImage.setVisibility(View.GONE);
            }
        }

        if (holder.mCoverImage != null) {
            // Load catalog cover image to feature for the top story
            holder.mCoverImage.setAspectRatio(mCatalog.getWidth(), mCatalog.getHeight());
            // Only page 1's thumbnail is used. If it is not stored, the cover is hidden and
            // nothing is fetched from the network.
            String thumbNail = mCatalog.getThumbnailForPage(1);
            File file = Storage.getInstance().getFile(thumbNail);
            if (file.exists()) {
                thumbNail = Application.getVR().getString(R.string.file_absolute_path, file.getAbsolutePath());
                holder.mCoverImage.setVisibility(View.VISIBLE);
                // SIZE_ORIGINAL loads the file at full size, a placeholder drawable shows on
                // error, and the image fades in over 400 ms.
                Glide.with(Application.getAppContext())
                        .load(thumbNail)
                        .apply(new RequestOptions()
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .error(R.drawable.card_front_page_placeholder)
                        )
                        .transition(new DrawableTransitionOptions().crossFade(400))
                        .into(holder.mCoverImage);
            } else {
                holder.mCoverImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty URLs and a missing view are ignored, so callers need not check them.
     */
    private void fetchImageToImageView(String imageURL, ImageView imageView) {
        if (imageView != null && imageURL != null && imageURL.length() > 0)
            Glide.with(Application.getAppContext())
                    .load(imageURL)
                    .into(imageView);
    }

    /**
     * Unlike the search adapter, this intent passes no article list and asks for the article to be
     * moved to the front.
     */
    public static Intent getDynamicArticleIntent(Context context, String customer, int catalogNumber, String articleRef) {
        // Customer, catalog id, type, article ref, library flag and tagging source use the same
        // keys and values as LibraryCardSearchAdapter's click handler.
        Intent articleIntent = new Intent(context, DynamicArticleActivity.class);
        articleIntent.putExtra("extra_customer", customer);
        articleIntent.putExtra("extra_catalog_id", catalogNumber);
        articleIntent.putExtra("extra_type", 1);
        articleIntent.putExtra("extra_article_ref", articleRef);
        articleIntent.putExtra("extra_from_teaser_or_library", true);
        articleIntent.putExtra("extra_reorder_article_to_front", true);
        articleIntent.putExtra("tagging_source", "Library");

        return articleIntent;
    }
}
