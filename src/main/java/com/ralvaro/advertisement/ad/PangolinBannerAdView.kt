/*
 * Loads one Pangolin banner express ad through TTAdNative and puts its rendered view into
 * adContainer. loadBannerView requests a single ad at the caller's accepted size. The loaded ad
 * gets a 10 * 1000 slide interval, is rendered, and its listener then either shows the rendered
 * view or falls back to amazonView. mTTAd holds the one current ad, and destroy() releases it.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.ralvaro.advertisement.R
import com.ralvaro.common.utils.Loge

/**
 * Starts hidden and becomes visible once the express ad renders. A load or render failure
 * shows amazonView in its place.
 */
class PangolinBannerAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var mTTAd: TTNativeExpressAd? = null
    private var mTTAdNative: TTAdNative? = null
    internal var adContainer: CardView? = null
    internal var amazonView: AmazonBannerAdView? = null

    init {
        val layoutView = LayoutInflater.from(context).inflate(R.layout.layout_pangolin_banner, this, true)
        amazonView = layoutView.findViewById(R.id.amazonView)
        adContainer = layoutView.findViewById(R.id.pangolinContainer)
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        visibility = View.GONE
    }

    fun loadBannerView(width: Float, height: Float) {
        // An ad count of 1 matches the code below, which only ever takes ads[0].
        val adSlot: AdSlot? = AdSlot.Builder().setCodeId("YOUR_BANNER_CODE_ID").setAdCount(1).setExpressViewAcceptedSize(width, height).build()
        mTTAdNative?.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            // On a load error, the container is hidden and the outer view is made visible, so
            // amazonView fills the slot.
            override fun onError(code: Int, message: String?) {
                Loge.out("errorCode : $code ,errorMessage : $message")
                adContainer?.visibility = View.GONE
                visibility = View.VISIBLE
                amazonView?.show()
            }

            override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
                // An empty list returns here and keeps the previous ad alive. A null list gets
                // past this check, destroys the previous ad, and then stops at the null test
                // below.
                if (ads != null && ads.isEmpty()) return
                // A banner loaded before is released before this one takes its place.
                mTTAd?.destroy()
                mTTAd = ads?.get(0)
                if (mTTAd == null) {
                    Loge.out("暂无广告")
                    return
                }
                Loge.out("load success")
                // 10 * 1000 gives 10000 as the slide interval.
                mTTAd?.setSlideIntervalTime(10 * 1000)
                mTTAd?.render()
                mTTAd?.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {

                    }

                    override fun onAdShow(view: View?, type: Int) {
                        Loge.out("p1 : $type")
                    }

                    // A render failure falls back exactly as a load error does.
                    override fun onRenderFail(view: View?, msg: String?, errorCode: Int) {
                        Loge.out("errorCode : $errorCode ,errorMessage : $msg")
                        adContainer?.visibility = View.GONE
                        visibility = View.VISIBLE
                        amazonView?.show()
                    }

                    // Replaces any earlier rendered view, so only the latest banner stays in
                    // adContainer.
                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        Loge.out("height : $height ,width : $width")
                        visibility = View.VISIBLE
                        adContainer?.removeAllViews()
                        adContainer?.addView(view)
                    }
                })
            }
        })
    }

    /**
     * Releases only the current ad; mTTAdNative and the views already added to adContainer are
     * left as they are.
     */
    fun destroy() {
        mTTAd?.destroy()
    }

}
