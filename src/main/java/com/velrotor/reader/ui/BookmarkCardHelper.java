/*
 * Fills a bookmark card's views from an Article. setupCardView stores the holder in a field, and
 * the other methods read it from there, so each call binds the holder passed most recently.
 * Subtitle and raw content are converted from HTML on AsyncTask's serial executor and truncated.
 * The image is the first landscape, square or portrait image. It is read from local storage when
 * its file exists; otherwise it is loaded from its URL while a background task downloads the
 * article's images.
 */
package com.velrotor.reader.ui;

import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Image;
import com.velrotor.reader.base.network.DownloadArticleImagesTask;
import com.velrotor.reader.base.utils.storage.Storage;
import com.velrotor.reader.base.view.AspectImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link BookmarkCardHelper} handles the creation of bookmark content.
 *
 *
 */
public class BookmarkCardHelper {

	public static final String TAG = "BookmarkCardHelper";
	private BookmarksContentAdapter.ViewHolder mHolder;

	public BookmarkCardHelper() {
	}

	public void setupCardView(Article article, BookmarksContentAdapter.ViewHolder holder) {
		// createContentForTextView reads only this field, so the holder must be stored before that
		// call.
		this.mHolder = holder;
		createContentForTextView(article);
	}

	private void createContentForTextView(Article article) {
		if (article != null) {
			mHolder.mHeadlineTextView.setText(article.getTitle());
			mHolder.mCatalogTitleTextView.setText(article.getCatalog().getFormattedTitle());
			if (mHolder.mImageView != null) {
				// This only checks getImages(); fetchImageToImageView picks its image from the
				// landscape, square and portrait lists.
				if (article.getImages().size() > 0) {
					fetchImageToImageView(article, mHolder.mImageView);
					mHolder.mImageView.setVisibility(View.VISIBLE);
				} else {
					mHolder.mImageView.setVisibility(View.GONE);
				}
			}
			if (mHolder.mSubTitleTextView != null) {
				String subtitle = article.getSubtitle();
				if (subtitle != null && subtitle.length() > 0) {
					convertAndSetText(mHolder.mSubTitleTextView, subtitle);
				} else {
					mHolder.mSubTitleTextView.setVisibility(View.GONE);
				}
			}
			if (mHolder.mContentTextView != null) {
				convertAndSetText(mHolder.mContentTextView, article.getRawContent());
			}
		}
	}

	private void convertAndSetText(final TextView textView, final String htmlContent) {
		new AsyncTask<Void, Void, Spanned>() {
			@Override
			protected Spanned doInBackground(Void... voids) {
				return Html.fromHtml(htmlContent);
			}

			@Override
			protected void onPostExecute(Spanned result) {
				// A result of, say, 600 characters is cut to its first 399.
				if (result.length() > 400) {
					result = (Spanned) result.subSequence(0, 399);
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
		}.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
	}

	/**
	 * Downloads the image and sets it on the image view.
	 *
	 * @param imageView - The image view to set the image on.
	 */
	private void fetchImageToImageView(Article article, final ImageView imageView) {
		// Download the image if an image view and and image url is present.
		if (imageView != null) {
			Image image = getImage(article);
			if (image != null) {
				String imageUrl = image.getImageURL(false);
				File imageFile = Storage.getInstance().getFile(image.getImageLocation(imageUrl));
				if (imageFile.exists()) {
					// An existing local file replaces the remote URL with a path built from the
					// file_absolute_path string resource.
					imageUrl = Application.getVR().getString(R.string.file_absolute_path, imageFile.getAbsolutePath());
				}

				if (!imageFile.exists()) {
					// The file is missing, so this bookmark loads the remote URL now. Downloading
					// the article's images lets a later bind use the local file.
					DownloadArticleImagesTask downloadArticleImagesTask = new DownloadArticleImagesTask();
					List<Article> articles = new ArrayList<>(1);
					articles.add(article);
					downloadArticleImagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articles);
				}

				imageView.setVisibility(View.VISIBLE);
				if (imageView instanceof AspectImageView) {
					((AspectImageView) imageView).setAspectRatio(image.getWidth(), image.getHeight());
				}

				Glide.with(Application.getAppContext())
						.load(imageUrl)
						.into(imageView);
			} else {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns the first image of the first non-empty list, in the order landscape, square,
	 * portrait. It returns null when all three lists are null or empty.
	 */
	private Image getImage(Article article) {
		Image image = null;
		if (article.getLandscapeImages() != null && article.getLandscapeImages().size() > 0) {
			image = article.getLandscapeImages().get(0);
		}
		if (image == null) {
			if (article.getSquareImages() != null && article.getSquareImages().size() > 0) {
				image = article.getSquareImages().get(0);
			}
		}
		if (image == null) {
			if (article.getPortraitImages() != null && article.getPortraitImages().size() > 0) {
				image = article.getPortraitImages().get(0);
			}
		}
		return image;
	}

}
