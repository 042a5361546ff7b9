/*
 * Binds one FullRSS item to an RssCardViewHolder card and handles taps on it. setupCardView reads
 * the dim-read-articles flag, fills the headline, time, optional category, image and HTML teaser
 * through fillCard, then attaches an RssClickListener to the card root. On a tap the listener
 * either hands off to a user validation first or opens the item straight away. When link opening
 * is enabled and the URL is a valid http one, the item opens as an in-app or external web link;
 * otherwise it opens in RssDetailActivity. Read items are shown at 0.5 alpha with a grayscale
 * image, and updateRead changes nothing until setupCardView has set mShouldDimArticles.
 */
package com.velrotor.reader.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.authenticate.AuthenticateManager;
import com.velrotor.reader.base.authenticate.ValidationSource;
import com.velrotor.reader.base.model.FullRSS;
import com.velrotor.reader.base.model.ProvisionalKt;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.tracking.TrackingUtilities;
import com.velrotor.reader.base.utils.DateHelper;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;
import com.velrotor.reader.core.di.app.GenericComponentWrapper;
import com.velrotor.reader.ui.kioskcontent.RssCardViewHolder;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The type parameter only shapes the return type of getViewHolder and the holder type
 * setupCardView accepts.
 */
public class RssCardHelper<viewHolder extends RssCardViewHolder> {

    public static final String TAG = RssCardHelper.class.getSimpleName();

    private final BaseActivity mActivity;

    /**
     * Refreshed from the should_dim_read_articles resource on every setupCardView call; while it
     * is false, updateRead leaves every view at its current alpha and color.
     */
    private boolean mShouldDimArticles;

    /**
     * Built lazily by getColorFilter and then shared by every read image this helper dims.
     */
    private ColorMatrixColorFilter mColorMatrixColorFilter;

    public RssCardHelper(BaseActivity activity) {
        mActivity = activity;
    }

    @SuppressWarnings("unchecked")
    public viewHolder getViewHolder(View cardView) {
        return (viewHolder) new RssCardViewHolder(cardView);
    }

    /**
     * rssItems is the full list the click listener passes on to the detail or login screen;
     * obituaryRecent and hasCategoriesEnabled only affect the time format and the category
     * visibility in fillCard.
     */
    public void setupCardView(FullRSS rssItem, final List<FullRSS> rssItems, ProvisionalKt.ProvisionalItem obituaryRecent, viewHolder holder, boolean hasCategoriesEnabled) {
        // Read before fillCard because fillCard ends with updateRead, which depends on this flag.
        mShouldDimArticles = Application.getVR().getBoolean(R.bool.should_dim_read_articles);

        fillCard(holder, rssItem, obituaryRecent, hasCategoriesEnabled);
        // A new listener per bind replaces any earlier one on the recycled root, so a tap refers
        // to the item bound last.
        RssClickListener clickListener = new RssClickListener(mActivity, rssItem, rssItems, holder);
        holder.mRootLayout.setOnClickListener(clickListener);
    }

    public void updateRead(FullRSS rssItem, RssCardViewHolder holder) {
        // Null items are ignored. The image and teaser views are checked for null below because
        // some layouts lack them, while headline, time and category are used directly.
        if(rssItem != null) {
            boolean isRead = rssItem.isRead();

            if (mShouldDimArticles) {
                // Read items drop to half opacity and unread ones go back to 1, so a recycled
                // holder does not keep the dim look of its previous item.
                holder.mRssHeadline.setAlpha(isRead ? 0.5f : 1f);
                holder.mRssTime.setAlpha(isRead ? 0.5f : 1f);
                holder.mRssCategory.setAlpha(isRead ? 0.5f : 1f);

                if (holder.mRssImage != null) {
                    // Images are desaturated rather than faded; an unread item clears the filter
                    // again.
                    setColorFilter(holder.mRssImage, isRead);
                }

                if (holder.mRssContent != null) {
                    holder.mRssContent.setAlpha(isRead ? 0.5f : 1f);
                }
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

    private ColorMatrixColorFilter getColorFilter() {
        if (mColorMatrixColorFilter == null) {
            // A saturation of 0 turns every pixel gray.
            ColorMatrix readMatrix = new ColorMatrix();
            readMatrix.setSaturation(0);

            mColorMatrixColorFilter = new ColorMatrixColorFilter(readMatrix);
        }

        return mColorMatrixColorFilter;
    }

    /**
     * Keeps the tapped item, the full list and the holder, so it can open the item later and
     * refresh the card's read look afterwards.
     */
    public class RssClickListener implements View.OnClickListener {

        private final RssCardViewHolder mHolder;
        private final FullRSS mRssItem;
        private final List<FullRSS> mRssItems;
        private final BaseActivity mActivity;

        public RssClickListener(BaseActivity activity, FullRSS rssItem, List<FullRSS> rssItems, RssCardViewHolder holder) {
            mActivity = activity;
            mRssItem = rssItem;
            mRssItems = rssItems;
            mHolder = holder;
        }

        public void onClick(View v) {
			// A tap on a card with no bound item does nothing.
			if (mRssItem != null) {
                if (Application.getVR().getBoolean(R.bool.rss_should_validate)) {
                    // When rss_should_validate is set, the item is not opened here; the spinner is
                    // shown and this listener plus the activity are handed to validateUserRssCard.
                    mActivity.setSpinnerState(true);

                    AuthenticateManager authenticateManager = GenericComponentWrapper.Companion.getGenericComponent(mActivity.getApplication())
                            .authenticateManager();

                    OpenRssCardValidateUser.Companion.validateUserRssCard(authenticateManager, this, mActivity);
                } else {
                    openRssItem();
                }
			}
        }

        /**
         * Shows a dialog that can't be cancelled and has a single button, which starts
         * LoginBuyActivity with the item's GUID, the full list and the RSS validation source under
         * request code RC_LOGIN_BUY.
         */
        protected void handleValidationNoAccess() {
            new AlertDialog.Builder(mActivity)
                    .setIcon(R.drawable.ic_error_24dp)
                    .setTitle(R.string.login_message_title)
                    .setMessage(R.string.you_are_not_logged_in)
                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mActivity, LoginBuyActivity.class);
                            intent.putExtra("extra_rss_guid", mRssItem.getGUID());
                            // The list must be Serializable at runtime for this cast to succeed.
                            intent.putExtra("extra_rss_list", (Serializable) mRssItems);
                            intent.putExtra("loginbuy.alternative_input_key", ValidationSource.Rss.INSTANCE.getSource());
                            intent.putExtra("extra_nav_drawer_item_id", "RssItem");
                            mActivity.startActivityForResult(intent, BaseActivity.RC_LOGIN_BUY);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        protected void openRssItem() {
            // Both conditions must hold to treat the card as a link, the
            // rss_cards_in_kiosk_opens_link flag and a valid http URL; otherwise the in-app reader
            // branch below is taken.
            if (Application.getVR().getBoolean(R.bool.rss_cards_in_kiosk_opens_link) && URLHelper.isValidHttpUrl(mRssItem.getUrl())) {
                // Open the RSS link.
                try {
                    // Tracking runs before the open attempt, so it is recorded even when no app
                    // can handle the URL.
                    TrackingUtilities.INSTANCE.trackRSS(mRssItem);
                    // The internal-link flag picks between the app's WebActivity and an
                    // ACTION_VIEW intent handled by any installed app.
                    if (Application.getVR().getBoolean(R.bool.rss_cards_in_kiosk_opens_internal_link)) {
                        WebActivity.openWebActivity(mActivity, mRssItem.getUrl(),
                                Application.getVR().getString(R.string.rss));
                    } else {
                        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRssItem.getUrl()));
                        mActivity.startActivity(linkIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    // There was no system app to open the given URL. Open the given RSS item in the
                    // RSS reader instead.
                    openRssDetailActivity();
                }

                // Immediate mark the RSS item as being read, once it has been opened.
                mRssItem.hasBeenRead();
                // Reached after a successful open and also after the fallback to the detail
                // screen, so the card dims at once without waiting for an activity result.
                updateRead(mRssItem, mHolder);
            } else {
                // Open the given RSS item in the RSS reader.
                for (int i = 0; i < mRssItems.size(); i++) {
                    FullRSS rssItem = mRssItems.get(i);
                    if (rssItem.equals(mRssItem)) {
                        openRssDetailActivity();
                        return;
                    }
                }
            }
        }

        protected void openRssDetailActivity() {
            Intent intent = new Intent(mActivity, RssDetailActivity.class);

            // The tracking source depends on the host: KioskActivity, RssActivity, or a generic
            // value for any other activity.
            if (mActivity instanceof KioskActivity)
                intent.putExtra("tracking_source", "RSS Frontpage");
            else if (mActivity instanceof RssActivity)
                intent.putExtra("tracking_source", "RSS Menu");
            else
                intent.putExtra("tracking_source", "RSS");

            intent.putExtra("extra_rss_guid", mRssItem.getGUID());
            intent.putExtra("extra_rss_list", (Serializable) mRssItems);
            // SINGLE_TOP together with CLEAR_TOP reuses an existing RssDetailActivity instead of
            // stacking a new copy, and clears any activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Started for a result with KioskActivity.RC_VIEW_RSS whichever activity hosts the
            // card.
            mActivity.startActivityForResult(intent, KioskActivity.RC_VIEW_RSS);
        }
    }

    // Fill in data into the view and display it.
    private void fillCard(RssCardViewHolder holder, FullRSS rssItem, ProvisionalKt.ProvisionalItem obituaryRecent, boolean hasCategoriesEnabled) {
        // A null item hides the whole card, so a recycled holder never shows the previous item's
        // data.
        if (rssItem != null) {
            holder.mRootLayout.setVisibility(View.VISIBLE);

            // Headline
            holder.mRssHeadline.setText(rssItem.getTitle());

            // Time
            boolean isObituaryRecent;
            // With categories on and a provisional item given, a matching published date forces
            // the time format even when the item is not from today.
            if (hasCategoriesEnabled && obituaryRecent != null) {
                isObituaryRecent = rssItem.getPublishedDate().equals(obituaryRecent.getPublicationDate());
            } else {
                // With no provisional item to match, the date alone picks the time or date format.
                isObituaryRecent = false;
            }

            String parsedTime = getParsedTime(rssItem, isObituaryRecent);
            holder.mRssTime.setText(parsedTime);

            // Category
            if (hasCategoriesEnabled) {
                // Categories only switch this view to visible; fillCard has no branch that sets it
                // back.
                holder.mRssCategory.setVisibility(View.VISIBLE);
            }

            // Image
			if (holder.mRssImage != null) {
				if (rssItem.getImage() != null && rssItem.getImage().length() > 0) {
					// Set the aspect ratio of the image if applicable.
					if (holder.mRssImage instanceof AspectImageView) {
						FullRSS.ImageSize imageRatio = rssItem.getImageSize();
						// Only a positive width and height set the aspect ratio; a 0x0 size keeps
						// the view's current ratio and is passed to L.w along with the title.
						if (imageRatio.width > 0 && imageRatio.height > 0) {
							((AspectImageView) holder.mRssImage).setAspectRatio(imageRatio.width, imageRatio.height);
						} else {
                            L.w(TAG, "Unknown RSS image size " + imageRatio.width + "x" + imageRatio.height + " on rss " + rssItem.getTitle());
                        }
					}
					
					// Show the article image.
					String fileName = rssItem.getLocalImageName(rssItem.getImage());
					if (Storage.getInstance().doesFileExists(fileName)) {
						fetchImageToImageView("file://" + Storage.getInstance().getFile(fileName).getAbsolutePath(), holder.mRssImage);
					} else {
						fetchImageToImageView(rssItem.getImage(), holder.mRssImage);
					}

					holder.mRssImage.setVisibility(View.VISIBLE);
				} else {
					// Clear image and hide the image view.
					holder.mRssImage.setImageDrawable(null);
					holder.mRssImage.setVisibility(View.GONE);
				}
			}
			
			// Teaser
			if (holder.mRssContent != null) {
				String description = rssItem.getDescription();
				// A null or empty description hides the teaser; anything else is rendered from
				// HTML.
				if (description != null && description.length() > 0) {
					holder.mRssContent.setVisibility(View.VISIBLE);
					convertAndSetText(holder.mRssContent, description);
				} else {
					holder.mRssContent.setVisibility(View.GONE);
				}
			}

            // The read look is applied last, after every view has been filled and made visible.
            updateRead(rssItem, holder);
		
		} else {
			holder.mRootLayout.setVisibility(View.GONE);
		}
	}

    private String getParsedTime(FullRSS rssItem, boolean obituaryRecent) {
        // This value is the fallback shown when getPublished does not parse as yyyy-MM-dd HH:mm.
        String parsedTime = rssItem.getPublishedTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            Date date = sdf.parse(rssItem.getPublished());
            String todaysDate = DateHelper.getTodaysDate();
            String publishedDate = rssItem.getPublishedDate();
            // An item published today, or one matched as obituaryRecent, shows in rssTimeFormat;
            // an item from any other day shows in rssDateFormat. Today is a plain string
            // comparison of DateHelper.getTodaysDate with getPublishedDate.
            if (obituaryRecent || todaysDate.equals(publishedDate)) {
                sdf = new SimpleDateFormat(Application.getVR().getString(R.string.rssTimeFormat), Locale.getDefault());
                parsedTime = sdf.format(date);
            } else {
                sdf = new SimpleDateFormat(Application.getVR().getString(R.string.rssDateFormat), Locale.getDefault());
                parsedTime = sdf.format(date);
            }
        } catch (ParseException e) {
            // parsedTime still holds getPublishedTime here, and that is what the card shows.
            L.e(TAG, "ParseException: " + e.getMessage(), e);
        }
        return parsedTime;
    }

    private void convertAndSetText(TextView contentView, String content) {
		
		// Convert.
		Spanned spanned = Html.fromHtml(content);
		
		// Limit the teaser length.
		int maxLength = 1200;
		// Longer teasers are cut to maxLength - 1 characters because the subSequence end is
		// exclusive; for example, 1500 characters become 1199.
		if (spanned.length() > maxLength) {
			spanned = (Spanned) spanned.subSequence(0, maxLength - 1);
		}

		contentView.setText(spanned);
	}

	private void fetchImageToImageView(String url, ImageView imageView) {
        // A missing view or a null or empty URL returns early and leaves the view's current image
        // in place.
        if (imageView == null || url == null || url.length() <= 0) {
            return;
        }

        // Glide is tied to the application context, so the load follows the app's lifetime rather
        // than the activity's.
        Glide.with(Application.getAppContext())
            .load(url)
            .into(imageView);
	}
}
