// Stand-in for com.google.android.gms:play-services-ads (not served here): no ad is ever served.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    public static final class Builder {
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
