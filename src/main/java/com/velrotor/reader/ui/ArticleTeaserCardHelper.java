/*
 * Binds a Teaser to a TeaserCardViewHolder and opens the article when the card is tapped.
 * setupArticleCardView fills the views: category, headline, page number, an image loaded with
 * Glide, and a blurb whose HTML is converted on a background thread. It then attaches the click
 * listener. Read teasers can be dimmed, and their image turned grey, by updateReadStatus. A tap
 * looks up the teaser's catalog off the main thread, then either starts DynamicArticleActivity
 * directly or hands the teaser to the activity's open method with the provisional item.
 */
package com.velrotor.reader.ui;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.DynamicArticleActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.model.Teaser;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.ui.kioskcontent.TeaserCardViewHolder;
import com.velrotor.reader.view.TopCropImageView;
import com.velrotor.reader.view.images.GlideHelper;

/**
 * {@link ArticleTeaserCardHelper} handles the creation of article/teaser content and handles onclick events.
 *
 *
 */
public class ArticleTeaserCardHelper {

	private final BaseActivity mActivity;
	public static final String TAG = "ArticleTeaserCardHelper";
	private final int mTeaserCardTextLayoutHeight;
	private final ProvisionalKt.ProvisionalItem mProvisional;
	/**
	 * Created lazily by getColorFilter and shared by every image this helper dims.
	 */
	private ColorMatrixColorFilter mColorMatrixColorFilter;
	/**
	 * The constructor overwrites this initial value from a resource, so only setShowCategories can
	 * change it afterwards.
	 */
	private boolean mShowCategories = true;


	/**
	 * Resources are read once here, so later resource changes are not seen by an existing helper.
	 */
	public ArticleTeaserCardHelper(BaseActivity activity, ProvisionalKt.ProvisionalItem provisional) {
        mActivity = activity;
        mProvisional = provisional;

		int textLayoutHeight = Application.getVR().getDimensionPixelSize(R.dimen.teaser_card_text_layout_height);
        // A dimension of 0 or less falls back to MATCH_PARENT, so the text layout fills its
        // parent's height.
        mTeaserCardTextLayoutHeight = textLayoutHeight > 0 ? textLayoutHeight : LinearLayout.LayoutParams.MATCH_PARENT;

        mShowCategories = Application.getVR().getBoolean(R.bool.show_kiosk_teaser_category);
    }

	public void setShowCategories(boolean showCategories) {
		mShowCategories = showCategories;
	}

	/**
	 * Method called to setup the article teaser.
	 * 
	 */
	public void setupArticleCardView(final Teaser teaser, TeaserCardViewHolder holder) {

		// createContentForTextView finishes by calling updateReadStatus, so one call both binds
		// the content and applies the dimming.
		createContentForTextView(teaser, holder);
		setupOnClickListener(teaser, holder);
	}

	public void updateReadStatus(Teaser teaser, TeaserCardViewHolder holder) {
		if (teaser == null) {
			return;
		}

		// When the resource flag is off, nothing here resets alpha or the filter; views keep
		// whatever state they already had.
		if (!Application.getVR().getBoolean(R.bool.should_dim_read_articles)) {
			return;
		}

		final boolean isRead = teaser.isRead();
		if (holder.mArticleCategory != null) {
			holder.mArticleCategory.setAlpha(isRead ? 0.5f : 1f);
		}
		if (holder.mArticleHeadline != null) {
			holder.mArticleHeadline.setAlpha(isRead ? 0.5f : 1f);
		}
		if (holder.mArticlePageNumber != null) {
			holder.mArticlePageNumber.setAlpha(isRead ? 0.5f : 1f);
		}

		// Images are turned grey by a colour filter instead of being faded with alpha, and only
		// when the teaser has an image URL.
		if (holder.mArticleImage != null && teaser.getImageURL() != null && teaser.getImageURL().length() > 0) {
			setColorFilter(holder.mArticleImage, isRead);
		}
		if (holder.mArticleContent != null) {
			holder.mArticleContent.setAlpha(isRead ? 0.5f : 1f);
		}
	}

	/**
	 * Sets up the onclick functionality.
	 */
	private void setupOnClickListener(final Teaser teaser, TeaserCardViewHolder holder) {

		holder.mRootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (teaser != null) {
					// The spinner is turned off here only on the direct-article path; the open
					// path receives no such call from this code.
					mActivity.setSpinnerState(true);

					new AsyncTask<Void, Void, Catalog>() {

						// Written on the background thread and read in onPostExecute; true only
						// when the catalog exists and is ready for this teaser's refID.
						public boolean mCatalogReady;

						@Override
						protected Catalog doInBackground(Void... params) {
							Catalog catalog = DatabaseHelper.getDatabaseHelper().getCatalog(
									teaser.getCustomer(),
									teaser.getCatalog());
							mCatalogReady = catalog != null && catalog.isCatalogReady(teaser.getRefID());
							return catalog;
						}

						@Override
						protected void onPostExecute(Catalog result) {
							if (mCatalogReady) {
								Intent dadAIntent = getDynamicArticleIntent(
										teaser.getCustomer(),
										teaser.getCatalog(),
										teaser.getRefID()
								);
		       					mActivity.startActivityForResult(dadAIntent, KioskActivity.RC_VIEW_ARTICLE);
								mActivity.setSpinnerState(false);
							} else {
								// Catalog missing or not ready: open is called with the
								// provisional item and the teaser's refID, so the activity handles
								// the article from there.
								mActivity.open(mProvisional, teaser.getRefID(), false, 0);
							}

						}
					}.execute();
				}
			}
		});
	}



	/**
	 * Sets the text to show in the text view. The text shown depends on the available data.
	 */
	private void createContentForTextView(Teaser teaser, TeaserCardViewHolder holder) {

		if (teaser != null) {

			// Handle category text.
			if (holder.mArticleCategory != null) {
				// The category text is still set below when hidden, so showing it later needs no
				// rebind.
				holder.mArticleCategory.setVisibility(mShowCategories ? View.VISIBLE : View.GONE);
				if (!TextUtils.isEmpty(teaser.getCategory())) {
					holder.mArticleCategory.setText(teaser.getCategory());
				} else {
					holder.mArticleCategory.setText(Application.getVR().getString(R.string.article));
				}
			}

			// Handle headline text.
			holder.mArticleHeadline.setText(Html.fromHtml(teaser.getTitle()));

			// Handle page number text.
			if (holder.mArticlePageNumber != null) {
				// The page string resource is formatted with the teaser's page number as its
				// argument.
				holder.mArticlePageNumber.setText(Application.getVR().getString(R.string.page, teaser.getPage()));
			}

			// Set image to image view.
			if (holder.mArticleImage != null) {
				if (teaser.getImageURL() != null && teaser.getImageURL().length() > 0) {


					holder.mArticleImage.setVisibility(View.VISIBLE);


					// Set height for wide teaser cards
					if (holder.mArticleTextLayout != null) {
						// Width 0 with a weight of 6 makes LinearLayout size the text layout by
						// its weight next to the visible image; without an image, the weight is
						// 10.
						LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
								0,
								mTeaserCardTextLayoutHeight,
								6);
						holder.mArticleTextLayout.setLayoutParams(textLayoutParams);
					}

					// Any non-null square image list, even an empty one, selects FIT_CENTER. Other
					// TopCropImageView instances get MATRIX, and all other views keep their scale
					// type.
					if (teaser.getSquareImages()!=null) {
						holder.mArticleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
					} else if (holder.mArticleImage instanceof TopCropImageView) {
						holder.mArticleImage.setScaleType(ImageView.ScaleType.MATRIX);
					}

					if (holder.mArticleImage instanceof AspectImageView) {
                        ((AspectImageView) holder.mArticleImage).setAspectRatio(teaser.getImageWidth(), teaser.getImageHeight());
					}

					fetchImageToImageView(teaser.getImageURL(), holder.mArticleImage);
				} else {
					holder.mArticleImage.setVisibility(View.GONE);

					// Set height for compact teaser cards
					if (holder.mArticleTextLayout != null) {
						LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
								0,
								mTeaserCardTextLayoutHeight,
								10);
						holder.mArticleTextLayout.setLayoutParams(textLayoutParams);
					}
				}
			}

			// Handle subtitle text.
			if (holder.mArticleSubTitle != null) {
				holder.mArticleSubTitle.setVisibility(View.GONE);
			}

			// Handle content text.
			if (holder.mArticleContent != null) {
				String blurb = teaser.getBlurb();
				// The literal string "null" is treated the same as a missing blurb.
				if (blurb != null && blurb.length() > 0 && !blurb.equals("null")) {
					holder.mArticleContent.setVisibility(View.VISIBLE);
					convertAndSetText(holder.mArticleContent, blurb);
				} else {
					// Clearing the tag makes any pending conversion for an earlier blurb fail its
					// tag check, so the view stays hidden.
					holder.mArticleContent.setTag(null);
					holder.mArticleContent.setVisibility(View.GONE);
				}

			}
		}

		// Runs even when teaser is null; updateReadStatus then returns at once.
		updateReadStatus(teaser, holder);
	}

	private void convertAndSetText(final TextView textView, final String htmlContent) {
		// The view's tag names the blurb it was last bound to, so an older conversion is dropped.
		textView.setTag(htmlContent);
		new AsyncTask<Void, Void, Spanned>() {
			@Override
			protected Spanned doInBackground(Void... voids) {
				return Html.fromHtml(htmlContent);
			}

			@Override
			protected void onPostExecute(Spanned result) {
				// A reference comparison, so only the exact String object stored by setTag above
				// passes, not an equal copy.
				if (textView.getTag() != htmlContent) {
					return;
				}
				// A result of, say, 1500 characters is cut to its first 1199.
				if (result.length() > 1200) {
					result = (Spanned) result.subSequence(0, 1199);
				}

				if (result.length() > 0) {
					textView.setVisibility(View.VISIBLE);
					try {
						textView.setText(result);
					} catch (Exception ignored) {
					}
				} else {
					textView.setVisibility(View.GONE);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Downloads the image and sets it on the image view.
	 * 
	 * @param url - The url of the image.
	 * @param imageView - The image view to set the image on.
	 */
	private void fetchImageToImageView(final String url, final ImageView imageView) {

        // Download the image if an image view and and image url is present.
        if (imageView != null) {
            if (url != null && url.length() > 0) {
				// Uses the application context, so the request follows the application's lifecycle
				// rather than the activity's. Failures show the missing-image drawable and go to
				// the logging listener.
				Glide.with(Application.getAppContext())
						.load(url)
						.apply(new RequestOptions()
								.error(R.drawable.missing_image_landscape))
						.transition(new DrawableTransitionOptions().crossFade(400))
						.listener(GlideHelper.getExceptionLoggerListener())
						.into(imageView);
            }
       }
    }


	private void setColorFilter(ImageView imageView, boolean isRead) {
		if (isRead) {
			imageView.setColorFilter(getColorFilter());
		} else {
			imageView.setColorFilter(null);
		}
	}

	/**
	 * {@link #mColorMatrixColorFilter} is created only once and reused.
	 *
	 * @return a ColorMatrixColorFilter used to filter out all color information from an image.
	 */
	private ColorMatrixColorFilter getColorFilter() {
		// The filter is built once: saturation 0 strips all colour, so dimmed images appear in
		// greyscale.
		if (mColorMatrixColorFilter == null) {
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0);
			mColorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
		}
		return mColorMatrixColorFilter;
	}

    /**
     * Supplies an intent to open a teaser as a dynamic article.
     *
     * @return Intent to open a teaser as a dynamic article.
     */
    private Intent getDynamicArticleIntent(String customer, int catalogId, String refId) {
        final Intent intent = new Intent(mActivity, DynamicArticleActivity.class);
        intent.putExtra("extra_customer", customer);
        intent.putExtra("extra_catalog_id", catalogId);
        // The extras are read by DynamicArticleActivity; the key names and values must match what
        // it expects.
        intent.putExtra("extra_type", 1);
        intent.putExtra("extra_article_ref", refId);
        intent.putExtra("extra_from_teaser_or_library", true);
		intent.putExtra("tagging_source", "Frontpage");
        return intent;
    }

}
