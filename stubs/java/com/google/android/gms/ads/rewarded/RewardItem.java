/*
 * Stand-in for Google Mobile Ads' RewardItem, which no registry here serves in a form this code
 * compiles against: the code reads none of its members.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
