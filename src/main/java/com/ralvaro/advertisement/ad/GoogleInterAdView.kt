package com.ralvaro.advertisement.ad

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

/**
 * The Google ad InterDialog puts in its card: an AdMob medium rectangle, loaded at once.
 */
class GoogleInterAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        val adView = AdView(context)
        adView.adUnitId = INTER_UNIT_ID
        // The unit id and size are set before loadAd, since an AdView loads only once it has both,
        // and each can be set only once.
        adView.adSize = AdSize.MEDIUM_RECTANGLE
        addView(adView)
        // Loading starts in init, so the request goes out as soon as the view is built, before it
        // is attached.
        adView.loadAd(AdRequest.Builder().build())
    }

    companion object {
        const val INTER_UNIT_ID = "ca-app-pub-0000000000000000/0000000004"
    }
}
