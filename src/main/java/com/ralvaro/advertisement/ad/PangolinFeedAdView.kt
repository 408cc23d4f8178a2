/*
 * Loads Pangolin feed express ads as soon as the view is built and shows one of them in
 * pangolinContainer. The constructor calls loadFeed, which asks for loadLimit ads, picks one at
 * random and renders it. The view is shown on render success and hidden on a load or render
 * failure. mTTAd keeps the chosen ad so that destroy() can release it.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.ralvaro.advertisement.R
import com.ralvaro.common.utils.Loge
import java.util.Random

class PangolinFeedAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var mTTAd: TTNativeExpressAd? = null
    private var mTTAdNative: TTAdNative? = null
    /**
     * Used both as the requested ad count and as the bound for the random pick.
     */
    private var loadLimit = 3
    internal var pangolinContainer: FrameLayout? = null

    init {
        val layoutView = LayoutInflater.from(context).inflate(R.layout.layout_pangolin_banner, this, true)
        pangolinContainer = layoutView.findViewById(R.id.pangolinContainer)
        mTTAdNative = TTAdSdk.getAdManager().createAdNative(context)
        loadFeed()
    }

    private fun loadFeed() {
        val adSlot: AdSlot? = AdSlot.Builder().setCodeId("YOUR_FEED_CODE_ID").setImageAcceptedSize(640, 0).setAdCount(loadLimit).build()
        mTTAdNative!!.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                Loge.out("errorCode : $code ,errorMessage : $message")
                visibility = View.GONE
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                // An empty list leaves visibility unchanged and keeps no ad.
                if (ads.isEmpty()) return
                // Example: with loadLimit 3, the index is 0, 1 or 2. If only two ads arrive and 2
                // is drawn, ads[2] throws and ads[0] is used.
                val randomIndex = Random().nextInt(loadLimit)
                Loge.out("random : $randomIndex")
                // Fewer ads than requested: fall back to the first one
                mTTAd = try {
                    ads[randomIndex]
                } catch (e: Exception) {
                    ads[0]
                }
                mTTAd?.render()
                // mTTAd is non-null here because the list is non-empty, so the fallback read of
                // ads[0] always succeeds.
                mTTAd!!.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                    override fun onAdClicked(view: View?, type: Int) {

                    }

                    override fun onAdShow(view: View?, type: Int) {

                    }

                    override fun onRenderFail(view: View?, msg: String?, errorCode: Int) {
                        Loge.out("errorCode : $errorCode ,errorMessage : $msg")
                        visibility = View.GONE
                    }

                    override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        Loge.out("height : $height ,width : $width")
                        visibility = View.VISIBLE
                        // Clears any earlier view before adding the rendered one, so the container
                        // holds a single ad.
                        pangolinContainer?.removeAllViews()
                        pangolinContainer?.addView(view)
                    }
                })
            }
        })
    }

    /**
     * Releases only the chosen ad; the other ads from the loaded list are not kept, so they are
     * not destroyed here.
     */
    fun destroy() {
        mTTAd?.destroy()
    }

}
