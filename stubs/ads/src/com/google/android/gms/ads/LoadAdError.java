// Stand-in for com.google.android.gms:play-services-ads (not served here): no ad is ever served.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;
    private final String domain;

    /**
     * Drops cause and responseInfo, which the library keeps for getCause and getResponseInfo.
     */
    public LoadAdError(int code, String message, String domain, LoadAdError cause, Object responseInfo) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "{ Code: " + code + ", Message: " + message + ", Domain: " + domain + " }";
    }
}
