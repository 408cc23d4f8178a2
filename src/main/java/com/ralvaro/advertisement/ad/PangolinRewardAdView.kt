/*
 * Adding the fragment starts one load through the SDK's ad manager. The loaded video gets a
 * listener that turns its reward check into rewardSuccess or rewardFailed, and then plays over the
 * host activity. A load error also reports rewardFailed. The callback field is read only when a
 * result arrives, so setting it any time before the load ends is enough.
 */
package com.ralvaro.advertisement.ad

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.ralvaro.advertisement.callback.OnPangolinRewardCallback
import com.ralvaro.common.utils.Loge

/**
 * Headless fragment that loads a Pangle reward video once added and shows it as soon as it loads.
 * The result goes to onPangolinRewardCallback; destroy() releases the video and removes the
 * fragment.
 */
class PangolinRewardAdView : Fragment() {

    private var mTTRewardVideoAd: TTRewardVideoAd? = null
    /**
     * Null until set; every report goes through ?. and is dropped while it is null.
     */
    private var onPangolinRewardCallback: OnPangolinRewardCallback? = null

    fun setOnPangolinRewardCallback(onPangolinRewardCallback: OnPangolinRewardCallback) {
        this.onPangolinRewardCallback = onPangolinRewardCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adSlot = AdSlot.Builder().setCodeId("YOUR_REWARD_CODE_ID").setAdCount(1).build()
        // requireContext() throws unless the fragment is attached, which holds during onCreate.
        TTAdSdk.getAdManager().createAdNative(requireContext())
            .loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
                override fun onError(code: Int, message: String?) {
                    Loge.out("errorCode : $code ,errorMessage : $message")
                    onPangolinRewardCallback?.rewardFailed()
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                    mTTRewardVideoAd = ad
                    // Shown only while the fragment is still added.
                    val activity = activity ?: return
                    // The listener goes on before showRewardVideoAd, so the reward check of this
                    // showing reaches it; the reward amount and name are not used.
                    ad?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                        override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?) {
                            if (rewardVerify) {
                                onPangolinRewardCallback?.rewardSuccess()
                            } else {
                                onPangolinRewardCallback?.rewardFailed()
                            }
                        }
                    })
                    ad?.showRewardVideoAd(activity)
                }
            })
    }

    fun destroy() {
        mTTRewardVideoAd = null
        // The fragment is removed only while it is added; commitAllowingStateLoss lets the removal
        // run even after the activity has saved its state.
        if (isAdded) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }
}
