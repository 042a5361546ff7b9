// Stand-in for com.google.android.gms:play-services-ads (not served here): no ad is ever served.
package com.google.android.gms.ads.formats;

public interface NativeCustomTemplateAd {
    NativeAd.Image getImage(String assetName);

    CharSequence getText(String assetName);

    void performClick(String assetName);

    void recordImpression();

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
