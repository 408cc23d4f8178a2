/*
 * Shows the live ad slot. The view starts hidden, and the caller picks the banner or feed
 * animation with isBannerView, which also fetches the ad for AD_POSITION_LIVE. The view is made
 * visible before the fetch and is hidden again only when the fetch reports an error. On success, a
 * click handler is installed and an "adshow" event is tracked with the current adid. When
 * showGoogleAd() is true, the handler builds a GoogleRewardAdView; otherwise it sends the click
 * for adInfo.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.ralvaro.advertisement.AdConstants
import com.ralvaro.advertisement.R
import com.ralvaro.advertisement.callback.OnAdCallback
import com.ralvaro.advertisement.widget.LiveImageView
import com.ralvaro.sensorlib.SensorUtil

class LiveAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AdView(context, attrs) {

    private var bannerLiveView: LiveImageView? = null
    private var feedLiveView: LiveImageView? = null

    init {
        val layoutView = LayoutInflater.from(context).inflate(R.layout.layout_live_ad, this, true)
        bannerLiveView = layoutView.findViewById(R.id.bannerLiveView)
        feedLiveView = layoutView.findViewById(R.id.feedLiveView)
        visibility = View.GONE
    }

    /**
     * Each call runs fetchLiveAd again, so calling it twice fetches twice, and on success the
     * click listener is replaced.
     */
    fun isBannerView(isBannerLiveView: Boolean) {
        if (isBannerLiveView) {
            bannerLiveView?.visibility = View.VISIBLE
            feedLiveView?.visibility = View.GONE
            bannerLiveView?.startAnimate()
        } else {
            bannerLiveView?.visibility = View.GONE
            feedLiveView?.visibility = View.VISIBLE
            feedLiveView?.startAnimate()
        }
        fetchLiveAd()
    }

    override fun show() {
        visibility = View.VISIBLE
    }

    override fun hide() {
        visibility = View.GONE
    }

    private fun fetchLiveAd() {
        show()
        fetchAd(AdConstants.AD_POSITION_LIVE, object : OnAdCallback {
            override fun error() {
                hide()
            }

            override fun success() {
                setOnClickListener {
                    if (showGoogleAd()) {
                        showRewardAdView()
                    } else {
                        adInfo?.let {
                            click(it, AdConstants.AD_POSITION_LIVE)
                        }
                    }
                }
                SensorUtil.trackAdCustom("adshow", adInfo?.adid, AdConstants.AD_POSITION_LIVE)
            }
        })
    }

    /**
     * This only constructs the view with this context; no reference to it is kept here.
     */
    private fun showRewardAdView() {
        GoogleRewardAdView(context)
    }

}
