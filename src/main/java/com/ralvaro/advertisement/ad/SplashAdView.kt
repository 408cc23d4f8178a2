/*
 * Full-screen splash ad view that fetches one ad, shows its image and drives two countdowns. A
 * timeout timer starts as soon as the view is built and reports timeout() unless a fetch result
 * cancels it first; a failed fetch also reports timeout(). On success the skip countdown starts,
 * and when it ends the callback gets timeFinish(). Tapping the ad stops the skip countdown, and a
 * cancelDownload event rebuilds it from the seconds left. Any event arriving before
 * setOnSplashAdCallback is dropped.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.ralvaro.advertisement.AdConstants
import com.ralvaro.advertisement.R
import com.ralvaro.advertisement.callback.OnAdCallback
import com.ralvaro.advertisement.callback.OnSplashAdCallback
import com.ralvaro.common.utils.CountDownUtils
import com.ralvaro.sensorlib.SensorUtil

class SplashAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AdView(context, attrs) {

    private var adImage: AppCompatImageView? = null

    private var skipAd: AppCompatTextView? = null

    private var splashAdCallback: OnSplashAdCallback? = null
    /**
     * Seconds left on the skip countdown; each tick decrements it and nothing resets it, so a
     * rebuilt timer runs only the remaining seconds.
     */
    private var skipTime = 5 // 跳过时间
    private var timeout = 10000L // 请求超时时间


    // 控制持续倒计时时间
    private var skipCountDownUtils: CountDownUtils? = null
    /**
     * Set when the ad is tapped; while true, ticks are ignored, and countDownSkipTime starts its
     * new timer only in that state before clearing it.
     */
    var skipCountDownPaused = false

    // 控制广告请求超时时间
    private var timeoutCountDownUtils: CountDownUtils? = null

    init {
        // With attachToRoot true, inflate returns this view itself, so the lookups and the GONE
        // visibility below act on SplashAdView, which stays hidden until show().
        LayoutInflater.from(context).inflate(R.layout.layout_splash_ad, this, true).run {
            adImage = findViewById(R.id.adImage)
            skipAd = findViewById(R.id.skipAd)
            visibility = GONE
            skipAd?.visibility = GONE

            skipAd?.setOnClickListener {
                // Starting from 5, skipTime reaches 3 after two ticks; earlier taps, or taps with
                // no callback set, do nothing.
                if (skipTime <= 3) {
                    splashAdCallback?.let { callback ->
                        skipCountDownUtils?.cancel()
                        timeoutCountDownUtils?.cancel()
                        callback.clickSkip()
                    }
                }
            }
            // Builds the skip timer without starting it, since skipCountDownPaused is still false;
            // the success path of fetchSplashAd starts it.
            countDownSkipTime()
            // Runs from construction, before any fetch, so the 10 s limit covers the whole wait;
            // only a fetch result cancels it.
            timeoutCountDownUtils = CountDownUtils(timeout, 1000L, object : CountDownUtils.TickListener{
                override fun onTick(millisUntilFinished: Long) {}
                override fun onFinish() {
                    splashAdCallback?.timeout()
                }
            }).also { it.start() }

            // 取消下载后重新开始跳过倒计时
            cancelDownload?.observe(context as AppCompatActivity) { event ->
                countDownSkipTime()
            }
        }
    }

    fun setOnSplashAdCallback(splashAdCallback: OnSplashAdCallback) {
        this.splashAdCallback = splashAdCallback
    }

    fun fetchSplashAd() {
        fetchAd(AdConstants.AD_POSITION_SPLASH, object : OnAdCallback {
            override fun success() {
                // Cancelled first so timeout() cannot fire once the ad is on screen.
                timeoutCountDownUtils?.cancel()
                show()
                skipCountDownUtils?.start()
                skipAd?.visibility = VISIBLE
                Glide.with(context).load(Uri.parse(adInfo?.icon)).centerCrop().into(adImage!!)
                // Tapping anywhere, with ad info present, stops the skip countdown before click();
                // a later cancelDownload event restarts it.
                setOnClickListener {
                    adInfo?.run {
                        skipCountDownPaused = true
                        skipCountDownUtils?.cancel()
                        click(this, AdConstants.AD_POSITION_SPLASH)
                    }
                }
                SensorUtil.trackAdCustom("adshow", adInfo?.adid, AdConstants.AD_POSITION_SPLASH)
            }

            override fun error() {
                timeoutCountDownUtils?.cancel()
                // Failure is reported through timeout() as well, so callers see one outcome for
                // both a slow and a failed request.
                splashAdCallback?.timeout()
                hide()
            }
        })
    }



    fun countDownSkipTime() {
        skipCountDownUtils = CountDownUtils(skipTime * 1000L, 1000L, object : CountDownUtils.TickListener{
            override fun onTick(millisUntilFinished: Long) {
                if (skipCountDownPaused) return
                // From 5, successive ticks show "5秒", "4秒", then "3秒｜跳过" and "2秒｜跳过", decrementing
                // after each label.
                val skipText = if (skipTime > 3) "${skipTime}秒" else "${skipTime}秒｜跳过"
                skipAd?.text = skipText
                skipTime--
            }

            override fun onFinish() {
                splashAdCallback?.timeFinish()
            }
        }).also { if (skipCountDownPaused) it.start() } // 仅在倒计时被暂停过时重新开始
        skipCountDownPaused = false // 暂停完成后重置
    }

    override fun show() {
        visibility = View.VISIBLE
    }

    override fun hide() {
        visibility = View.GONE
    }
}
