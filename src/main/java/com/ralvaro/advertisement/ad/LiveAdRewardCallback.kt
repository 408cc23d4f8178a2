/*
 * Forwards a finished reward to LiveAdView: on success it sends the live ad click for the view's
 * current adInfo, while failure does nothing.
 */
package com.ralvaro.advertisement.ad

import com.ralvaro.advertisement.AdConstants
import com.ralvaro.advertisement.callback.OnPangolinRewardCallback

class LiveAdRewardCallback(private val liveAdView: LiveAdView) : OnPangolinRewardCallback {

    override fun rewardSuccess() {
        liveAdView.adInfo?.let {
            liveAdView.click(it, AdConstants.AD_POSITION_LIVE)
        }
    }

    override fun rewardFailed() {

    }

}
