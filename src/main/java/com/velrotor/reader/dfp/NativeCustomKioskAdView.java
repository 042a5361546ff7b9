/*
 * Lays out a kiosk ad as a FrameLayout that also holds the loaded native template ad and the name
 * of the asset being shown. Clicks and impressions are forwarded to the ad only after setNativeAd
 * has stored one, and are ignored before that. The asset name is whatever the loader last set and
 * goes with each forwarded click.
 */
package com.velrotor.reader.dfp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public class NativeCustomKioskAdView extends FrameLayout {

    /**
     * This is null until the loader picks an image key, "html_url" or "html".
     */
    private String mAssetName;
    private NativeCustomTemplateAd mNativeAd;

    public NativeCustomKioskAdView(@NonNull Context context) {
        super(context);
    }

    public NativeCustomKioskAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeCustomKioskAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void performClick(final String assetName) {
        if (mNativeAd != null) {
            mNativeAd.performClick(assetName);
        }
    }

    public void recordImpression() {
        if(mNativeAd != null) {
            mNativeAd.recordImpression();
        }
    }

    public String getAssetName() {
        return mAssetName;
    }

    public void setAssetName(String assetName) {
        mAssetName = assetName;
    }

    public void setNativeAd(NativeCustomTemplateAd nativeAd) {
        mNativeAd = nativeAd;
    }

}
