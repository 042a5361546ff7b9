// Stand-in for com.google.android.gms:play-services-ads (not served here): no ad is ever served.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }
}
