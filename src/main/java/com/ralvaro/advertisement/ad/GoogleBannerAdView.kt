/*
 * Shows an AdMob banner inside a CardView. If the banner fails to load, it falls back to the
 * AmazonBannerAdView from the same layout. The Google AdView is created in code and added to the
 * card. A load failure hides the card and calls show on the Amazon view. One loadBanner overload
 * takes a width in dp, and the other uses the window width. The owner calls destroy to release the
 * banner.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.ralvaro.advertisement.R
import com.ralvaro.common.utils.DensityUtil
import com.ralvaro.common.utils.Loge

class GoogleBannerAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): FrameLayout(context, attrs) {

    /**
     * This is Google's ads AdView, imported under that name, not this package's AdView class.
     */
    private var mAdView: AdView? = null
    /**
     * This is the width in dp used by the adaptive size. It stays 260 until loadBanner(size)
     * replaces it.
     */
    private var adWidth = 260

    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_google_banner, this, true)
        val adContainer = inflate.findViewById<CardView>(R.id.adContainer)
        val amazonView = inflate.findViewById<AmazonBannerAdView>(R.id.amazonView)

        mAdView = AdView(context)
        adContainer.addView(mAdView)

        // 谷歌横幅加载失败时改为展示亚马逊广告
        mAdView?.adListener = object : AdListener() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                Loge.out("loadAdError = " + loadAdError.message)
                Loge.out("loadAdError = " + loadAdError.code)
                Loge.out("loadAdError = " + loadAdError.responseInfo)
                // Hiding the card removes the empty banner space before the Amazon ad is shown.
                adContainer.visibility = View.GONE
                amazonView.show()
            }
        }
    }

    fun loadBanner(size: Int) {
        adWidth = size
        Loge.out("size = " + adWidth)

        // The SDK allows the unit ID and ad size to be set only once, so these guards let
        // loadBanner(size) run repeatedly. For example, after loadBanner(320) and then
        // loadBanner(300), the banner keeps the 320 size and only adWidth changes.
        if (mAdView?.adUnitId == null) {
            mAdView?.adUnitId = AD_UNIT_ID
        }

        if (mAdView?.adSize == null) {
            mAdView?.adSize = adSize
        }

        val adRequest = AdRequest.Builder().build()
        mAdView?.loadAd(adRequest)
    }

    fun loadBanner() {
        Loge.out("size = " + adWidth)

        mAdView?.adUnitId = AD_UNIT_ID

        // The adaptive size API expects dp, so the pixel window width goes through
        // DensityUtil.px2dip first.
        mAdView?.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, DensityUtil.px2dip(context, DensityUtil.getWindowWidth(context).toFloat()))

        val adRequest = AdRequest.Builder().build()
        mAdView?.loadAd(adRequest)
    }

    fun destroy() {
        // Calling destroy releases the banner's resources, and the view should not be loaded again
        // afterward.
        mAdView?.destroy()
    }

    /**
     * The size is computed again from adWidth on every read.
     */
    private val adSize: AdSize
        get() {
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
        }

    companion object {
        private const val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001"
        private const val AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/6300978111"
    }
}
