// Stand-in for com.google.android.gms:play-services-ads (not served here): no ad is ever served.
// Only its class is used, as the key of the network extras bundle of a request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
