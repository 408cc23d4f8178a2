/*
 * Loads a rewarded ad on construction and shows it as soon as it loads. init inflates the layout
 * and calls loadRewardView. That creates a new RewardedAd, and its load callback calls
 * showRewardAdView. showRewardAdView checks isLoaded and shows the ad full screen with the view's
 * context cast to AppCompatActivity. The view must therefore be created with an activity context.
 * The show callbacks are all empty, so opening, closing, failing and earning a reward cause no
 * action here.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.ralvaro.advertisement.R

class GoogleRewardAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): FrameLayout(context, attrs) {

    /**
     * lateinit works because loadRewardView assigns the ad in init, before any method reads it.
     */
    private lateinit var rewardedAd: RewardedAd

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_google_reward, this, true)

        loadRewardView()
    }

    private fun loadRewardView() {
        // Each call creates a new RewardedAd object for REWARD_UNIT_ID.
        rewardedAd = RewardedAd(context, REWARD_UNIT_ID)

        // Create ad request.
        val adRequest: AdRequest = AdRequest.Builder().build()

        // Create callback to handle events.
        val adLoadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() { // Ad successfully loaded.
                super.onRewardedAdLoaded()
                // The ad shows right after loading, with no separate user trigger.
                showRewardAdView()
            }

            override fun onRewardedAdFailedToLoad(loadAdError: LoadAdError) { // Ad failed to load.
                // On failure, only the base handler runs, so nothing is shown and no retry is
                // made.
                super.onRewardedAdFailedToLoad(loadAdError)
            }
        }
        rewardedAd.loadAd(adRequest, adLoadCallback)
    }

    private fun showRewardAdView() {
        // The isLoaded check keeps show from running on an ad that is not ready.
        if (rewardedAd.isLoaded()) {
            // This cast throws ClassCastException if the context is not an AppCompatActivity, such
            // as an application context.
            val activityContext = context as AppCompatActivity
            val adCallback: RewardedAdCallback = object : RewardedAdCallback() {
                override fun onRewardedAdOpened() { // Ad opened.
                }

                override fun onRewardedAdClosed() { // Ad closed.
                }

                override fun onUserEarnedReward(reward: RewardItem) { // User earned reward.
                }

                override fun onRewardedAdFailedToShow(adError: AdError) { // Ad failed to display
                }
            }
            // show needs an activity because the rewarded ad opens full screen over it.
            rewardedAd.show(activityContext, adCallback)
        }
    }

    companion object {
        const val REWARD_UNIT_ID = "ca-app-pub-0000000000000000/0000000003"
        const val TEST_REWARD_UNIT_ID = "ca-app-pub-3940256099942544/5224354917"
    }
}
