/*
 * Building the view starts the load at once, so each new instance issues its own native ad request
 * with no separate load call. No failure listener is set, so after a failed load the two TextViews
 * keep whatever the layout gives them.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.ralvaro.advertisement.R

/**
 * Only ADMOB_AD_UNIT_ID is passed to the loader below.
 */
const val ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000002"
const val ADMOB_AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/2247696110"

/**
 * The Google branch of the feed ads: loads one AdMob native ad and shows its headline and body.
 */
class GoogleNativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        val layoutView = LayoutInflater.from(context).inflate(R.layout.layout_google_native, this, true)
        val headline = layoutView.findViewById<TextView>(R.id.adTitle)
        val body = layoutView.findViewById<TextView>(R.id.adContent)
        // The loader's callback writes to the headline and body views captured above when the ad
        // arrives.
        AdLoader.Builder(context, ADMOB_AD_UNIT_ID)
            .forNativeAd { nativeAd ->
                headline.text = nativeAd.headline
                body.text = nativeAd.body
            }
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}
