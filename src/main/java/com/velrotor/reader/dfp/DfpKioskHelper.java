/*
 * Loads a Google Ad Manager native custom-template ad into a kiosk list card. The constructor
 * refuses to run without a configured application id. fillDfpCard picks the ad unit and builds a
 * listener that shows the card and records an impression on success, or hides the card on failure.
 * createAdView wires the card's image, text and web view, then requests the ad. The request can
 * carry regional targeting and the non-personalized-ads flag. When the template ad arrives, it
 * shows the best-matching image or else HTML in the web view. Links opened from the web view go to
 * the external browser.
 */
package com.velrotor.reader.dfp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.velrotor.reader.Application;
import com.velrotor.reader.BaseActivity;
import com.velrotor.reader.R;
import com.velrotor.reader.base.network.URLHelper;
import com.velrotor.reader.base.preferences.AppPrefs;
import com.velrotor.reader.base.preferences.ConsentPreferences;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.Screen;
import com.velrotor.reader.base.utils.UserConfig;
import com.velrotor.reader.base.utils.VolatileResources;
import com.velrotor.reader.ui.kioskcontent.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DfpKioskHelper
{
    public static final String ISSUE = "issue";
    public static final String FOLDERID = "folderid";
    private static final String TAG = "DfpKioskHelper";
    private BaseActivity mActivity;
    /**
     * Must be non-null, because onAdLoaded unboxes it.
     */
    private Boolean mFullSpan;

    public DfpKioskHelper(final BaseActivity activity, final Boolean fullSpan)
    {
        mActivity = activity;
        // Resources are loaded first because the checks below read from them.
        mResources = Application.getVR();
        mFullSpan = fullSpan;
        // The id counts as set only when it is non-empty and differs from the generic placeholder
        // id.
        boolean applicationIdExists = !mResources.getString(R.string.dfp_application_id).equals("") &&
                                      !mResources.getString(R.string.dfp_application_id).equals(mResources.getString(R.string.generic_dfp_application_id));

        final boolean isVelroTor = mResources.getString(R.string.customer_prefix).startsWith("vlqa");

        // An AssertionError is thrown unless the id is set or the customer prefix starts with
        // "vlqa".
        if (!applicationIdExists && !isVelroTor)
        {
            throw new AssertionError("You need to set dfp_application_id to your apps com.google.android.gms.ads.APPLICATION_ID instead of generic_dfp_application_id or empty string");
        }
    }

    private VolatileResources mResources;

    /**
     * The holder's view must contain dfp_card and dfp_kiosk_view. The card stays in whatever
     * visibility it had until the listener shows or hides it.
     */
    public void fillDfpCard(final ViewHolder holder)
    {

        final AdListener listener = new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // The item is stretched across all columns only when the constructor flag is true
                // and the screen is big.
                if (mFullSpan && Screen.isBigScreen())
                {
                    setFullSpan(holder);
                }

                final CardView dfpCard = holder.mView.findViewById(R.id.dfp_card);
                if (dfpCard != null)
                {
                    dfpCard.setVisibility(View.VISIBLE);
                }

                // The impression is recorded once the card is visible. It is ignored if no native
                // ad has been stored in the view.
                final NativeCustomKioskAdView adView = dfpCard.findViewById(R.id.dfp_kiosk_view);
                if(adView != null) {
                   adView.recordImpression();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError)
            {
                // This is also called directly by createAdView when the ad has no usable image or
                // HTML.
                holder.mView.findViewById(R.id.dfp_card).setVisibility(View.GONE);
            }
        };

        String id = null;
        // The unit choice depends on a resource flag, not on mFullSpan, so the full-width unit and
        // the full-span layout are controlled separately.
        final boolean set_span = mResources.getBoolean(R.bool.kiosk_dfp_view_full_span);

        if (set_span && Screen.isBigScreen())
        {
            id = mResources.getString(R.string.kiosk_dfp_unit_id_full);
        }
        else
        {
            id = mResources.getString(R.string.kiosk_dfp_unit_id_normal);
        }

        createAdView(mActivity, id, listener, holder.mView);
    }


    /**
     * The cast needs the item to sit in a StaggeredGridLayoutManager. Any other layout manager's
     * params throw ClassCastException.
     */
    protected void setFullSpan(ViewHolder holder)
    {
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        StaggeredGridLayoutManager.LayoutParams staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
        staggeredGridLayoutParams.setFullSpan(true);
    }

    private void createAdView(final Context context, String adUnitId, final AdListener listener, final View view)
    {
        final NativeCustomKioskAdView nativeAdView = view.findViewById(R.id.dfp_kiosk_view);
        final ImageView img = nativeAdView.findViewById(R.id.image);
        final WebView webView = nativeAdView.findViewById(R.id.web_view);
        // The web view is configured before any content can be loaded into it.
        setupWebView(webView);
        img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The click is reported with the asset name chosen at load time. Before an ad is
                // stored, the view ignores it.
                nativeAdView.performClick(nativeAdView.getAssetName());
                if (listener != null)
                {
                    listener.onAdClicked();
                }
            }
        });

        final TextView text = nativeAdView.findViewById(R.id.text);

        String templateId = mResources.getString(R.string.kiosk_dfp_template);
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forCustomTemplateAd(templateId,
                        new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener()
                        {
                            @Override
                            public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad)
                            {
                                Uri assetUri = null;
                                L.d(TAG, "Native custom template ad loaded");
                                // The ad is stored first, so later clicks and impressions on the
                                // view reach it.
                                nativeAdView.setNativeAd(ad);

                                boolean isTablet = Screen.isBigScreen();
                                boolean isLandscape = Screen.isInLandscape();

                                // For example, a tablet in landscape tries "landscape_tablet",
                                // then "any_tablet", then "any".
                                List<String> assetNames = new ArrayList<>(3);
                                String device = isTablet ? "tablet" : "phone";
                                String orientation = isLandscape ? "landscape" : "portrait";

                                /*
                                 * Create a list of strings that refers to images in a DFP native ad that we
                                 * want to try to load. The ordering of the assetNames in the list indicates
                                 * priority, and the selected image will be the first one that exists and has
                                 * an URI defined.
                                 */
                                assetNames.add(orientation + "_" + device); // Orientation and device
                                assetNames.add("any_" + (isTablet ? "tablet" : "phone")); // Phone or tablet
                                assetNames.add("any"); // Just "any"

                                // Try to get the first applicable image
                                for (String assetName : assetNames)
                                {
                                    // Images are returned as URIs, because of
                                    // setReturnUrlsForImageAssets below, so an asset without a URI
                                    // is skipped.
                                    NativeAd.Image assetImage = ad.getImage(assetName);

                                    if (assetImage != null && assetImage.getUri() != null)
                                    {
                                        nativeAdView.setAssetName(assetName);
                                        assetUri = assetImage.getUri();
                                        break;
                                    }
                                }

                                String htmlUrl = ad.getText("html_url") != null ? ad.getText("html_url").toString() : null;
                                String html = ad.getText("html") != null ? ad.getText("html").toString() : null;

                                // If an image exists that matches the criteria, display it
                                if (assetUri != null)
                                {
                                    // Glide loads the image at its original size and shows the
                                    // error drawable if loading fails.
                                    webView.setVisibility(View.GONE);
                                    Glide.with(Application.getAppContext())
                                            .load(assetUri)
                                            .apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                                    .error(R.drawable.ic_error_red))
                                            .into(img);
                                }
                                // Else display web view
                                else
                                {
                                    // A hosted page in html_url wins over inline html. The chosen
                                    // key becomes the asset name that clicks report.
                                    if (!TextUtils.isEmpty(htmlUrl))
                                    {
                                        img.setVisibility(View.GONE);
                                        text.setVisibility(View.GONE);
                                        nativeAdView.setAssetName("html_url");
                                        webView.loadUrl(htmlUrl);
                                    }
                                    else if (!TextUtils.isEmpty(html))
                                    {
                                        img.setVisibility(View.GONE);
                                        text.setVisibility(View.GONE);
                                        nativeAdView.setAssetName("html");
                                        webView.loadData(html, "text/html", "UTF-8");
                                    }
                                    else
                                    {
                                        // With no image and no HTML, the card listener hides the
                                        // card. The early return skips the headline, the tag and
                                        // onAdLoaded.
                                        L.d(TAG, "No image matching orientation and size");
                                        if (listener != null)
                                        {
                                            listener.onAdFailedToLoad(new LoadAdError(0, null, null, null, null));
                                        }
                                        return;
                                    }
                                }

                                // Without a Headline text, the caption is hidden.
                                if (!TextUtils.isEmpty(ad.getText("Headline")))
                                {
                                    text.setText(ad.getText("Headline"));
                                }
                                else
                                {
                                    text.setVisibility(View.GONE);
                                }

                                nativeAdView.setTag("SUCCESS");

                                if (listener != null)
                                {
                                    // This is the card listener from fillDfpCard. It shows the
                                    // card and records the impression.
                                    listener.onAdLoaded();
                                }
                            }
                        }, null)
                .withAdListener(getCallback())
                .withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).build())
                .build();

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        // The first title of the selected kiosk is split at its first slash. For example, "abc/12"
        // sends issue "abc" and folderid "12". A title without a slash adds no targeting.
        if (mResources.getBoolean(R.bool.use_regionalised_dfp_in_kiosk))
        {
            String title = UserConfig.getTitles(UserConfig.getSelectedKiosk())[0];
            int pos = title.indexOf("/");
            if (pos >= 0)
            {
                String issue = title.substring(0, pos);
                String folderid = title.substring(pos + 1);
                builder.addCustomTargeting(ISSUE, issue);
                builder.addCustomTargeting(FOLDERID, folderid);
            }
        }

        // Either turning off tracking or leaving the targeting consent group unchecked is enough
        // to request non-personalized ads.
        final boolean isTrackingEnabled = AppPrefs.Companion.instance().getTrackingEnabled();
        if (!isTrackingEnabled
                || !ConsentPreferences.Companion.instance().isConsentGroupChecked("targeting")) {
            // Request non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        adLoader.loadAd(builder.build());
    }

    private void setupWebView(final WebView webview)
    {
        WebSettings settings = webview.getSettings();
        // JavaScript is on for HTML ads, while file and content URLs are blocked.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
            }


            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url)
            {
                // Every navigation the page starts is handed to the external browser. Returning
                // true keeps the web view itself from loading it.
                startExternalBrowser(view.getContext(), url);
                return true;
            }
        });
        if (L.isLog())
        {
            // When logging is on, this client replaces the plain one set above so page console
            // output goes to the log.
            webview.setWebChromeClient(new WebChromeClient()
            {
                public boolean onConsoleMessage(final ConsoleMessage message)
                {
                    L.d(TAG, message.message() + " -- From line " + message.lineNumber() + " of " + message.sourceId());
                    return true;
                }
            });
            // This static call turns on remote debugging for all web views in the process, not
            // just this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }


    /**
     * Returns a listener that only logs loader events and leaves the card untouched.
     */
    private AdListener getCallback()
    {
        return new AdListener()
        {
            public void onAdClosed()
            {
                L.d(TAG, "Dfp ad closed");
            }

            public void onAdFailedToLoad(LoadAdError adError)
            {
                L.d(TAG, "DFP interstitial couldn't load");
                // Known error codes get a specific warning, and any other code logs the whole
                // error.
                if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL)
                {
                    L.w(TAG, "The ad request was successful, but no ad was returned due to lack of ad inventory.");
                }
                else if (adError.getCode() == AdRequest.ERROR_CODE_NETWORK_ERROR)
                {
                    L.w(TAG, "The ad request was unsuccessful due to network connectivity.");
                }
                else if (adError.getCode() == AdRequest.ERROR_CODE_INVALID_REQUEST)
                {
                    L.w(TAG, "The ad request was invalid; for instance, the ad unit ID was incorrect.");
                }
                else if (adError.getCode() == AdRequest.ERROR_CODE_INTERNAL_ERROR)
                {
                    L.w(TAG, "Something happened internally; for instance, an invalid response was received from the ad server.");
                }
                else
                {
                    L.w(TAG, "Error. Reason: " + adError);
                }
            }

            public void onAdOpened()
            {
                L.d(TAG, "Dfp ad opened");
            }

            public void onAdLoaded()
            {
                L.d(TAG, "Dfp ad loaded");
            }
        };
    }

    private static void startExternalBrowser(final Context context, String url)
    {
        if (url != null && !url.contains("://"))
        {
            url = "https://" + url;
        }
        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLHelper.enrichUrl(url)));
        context.startActivity(browserIntent);
    }
}
