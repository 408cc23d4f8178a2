/*
 * Stand-in for Google Mobile Ads' LoadAdError, which the served play-services-ads (19.0.1) lacks:
 * an AdError with the answer's info.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    private final String responseInfo;

    public LoadAdError(int code, String message, String responseInfo) {
        super(code, message);
        this.responseInfo = responseInfo;
    }

    /**
     * Google's returns ResponseInfo.
     */
    public String getResponseInfo() {
        return responseInfo;
    }
}
