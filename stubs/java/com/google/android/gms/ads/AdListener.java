/*
 * Stand-in for Google Mobile Ads' AdListener, which no registry here serves with LoadAdError.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
