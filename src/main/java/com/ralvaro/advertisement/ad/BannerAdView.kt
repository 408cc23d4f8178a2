/*
 * Shows one banner ad, either through the embedded Google banner view or through a self-drawn
 * layout filled with ad data fetched by the AdView base class. fetchAd picks the path with
 * showGoogleAd(). On the self-drawn path, a successful fetch leads to show() and a failed one to
 * hide(). show() records the impression, draws a dark style and starts a CountDownUtils run. Its
 * ticks animate the download button, and its finish swaps to a white style. hide() calls
 * showGoogleAd() again to pick its cleanup, so both calls are expected to give the same answer.
 */
package com.ralvaro.advertisement.ad

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.github.gzuliyujiang.oaid.DeviceID
import com.ralvaro.advertisement.AdConstants
import com.ralvaro.advertisement.R
import com.ralvaro.advertisement.callback.OnAdCallback
import com.ralvaro.common.utils.AppInfoUtils
import com.ralvaro.common.utils.CountDownUtils
import com.ralvaro.common.utils.DensityUtil
import com.ralvaro.common.utils.Loge
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.networklib.depository.PublicDepository
import com.ralvaro.sensorlib.SensorUtil

class BannerAdView : AdView {

    private var adIcon: ImageView? = null
    private var adTitle: TextView? = null
    private var adContent: TextView? = null

    private var tvDown: TextView? = null

    private var tvDown1: TextView? = null

    private var normalAdLayout: ConstraintLayout? = null

    private var googleAdLayout: GoogleBannerAdView? = null

    private var pangolinAdView: PangolinBannerAdView? = null

    private var countDownUtils: CountDownUtils? = null

    /**
     * Lets the button colour animation start at most once per show(). show() sets it back to true,
     * and the first qualifying tick clears it.
     */
    private var hasAnimateColor = true

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_banner, this, true)
        adIcon = view.findViewById(R.id.adIcon)
        adTitle = view.findViewById(R.id.adTitle)
        adContent = view.findViewById(R.id.adContent)

        tvDown = view.findViewById(R.id.tvDown)
        tvDown1 = view.findViewById(R.id.tvDown1)

        normalAdLayout = view.findViewById(R.id.normalAdLayout)

        googleAdLayout = view.findViewById(R.id.googleAdView)
        pangolinAdView = view.findViewById(R.id.pangolinAdView)

        // Every part starts hidden, the banner itself too, so nothing appears until fetchAd or
        // show() makes it visible.
        googleAdLayout?.visibility = View.GONE
        normalAdLayout?.visibility = View.GONE
        pangolinAdView?.visibility = View.GONE
        visibility = View.GONE
    }



    fun fetchAd() {
        if (showGoogleAd()) {
            Loge.out("展示第三方广告")
            visibility = View.VISIBLE
            googleAdLayout?.visibility = View.VISIBLE
            // The Google path makes the banner visible at once, without waiting for a fetch result
            // as the self-drawn path does.
            googleAdLayout?.loadBanner(260)
        } else {
            // Only the inner layout is shown here. The banner itself stays hidden until the fetch
            // succeeds and show() runs.
            normalAdLayout?.visibility = View.VISIBLE
            fetchAd(AdConstants.AD_POSITION_BANNER, object : OnAdCallback {
                override fun error() {
                    hide()
                }
                override fun success() {
                    // The click handler is attached only after a successful fetch. It reads adInfo
                    // at click time, so it reports whichever ad is current then.
                    setOnClickListener {
                        adInfo?.let {
                            click(it, AdConstants.AD_POSITION_BANNER)
                        }
                    }
                    show()
                }
            })
        }
    }

    /**
     * Each call counts as one more impression in the tracking call, the upload and the stored id
     * list below.
     */
    override fun show() {
        SensorUtil.trackAdCustom("adshow", adInfo?.adid, AdConstants.AD_POSITION_BANNER)
        PublicDepository.uploadAdRecord("show", DeviceID.getClientIdMD5(), adInfo?.adid)
        val sp = SpUtil(context)
        // showAdsJson holds a comma-separated list of shown ad ids, one entry per show, with
        // duplicates kept. Starting empty, id 12 gives "12", and then id 34 gives "12,34".
        val json = sp.getStringValue("showAdsJson")
        var newJson = ""

        newJson = if (TextUtils.isEmpty(json)) {
            adInfo?.adid.toString()
        } else {
            json + "," + adInfo?.adid
        }

        sp.setStringValue("showAdsJson", newJson)

        hasAnimateColor = true

        // Dark phase: tvDown visible, white text and a 38 dp icon. onFinish below reverses each of
        // these settings.
        tvDown?.visibility = View.VISIBLE
        tvDown1?.visibility = View.GONE

        setBackgroundResource(R.drawable.dialog_banner_bg)

        adTitle?.setTextColor(Color.parseColor("#ffffff"))
        adContent?.setTextColor(Color.parseColor("#ffffff"))

        tvDown?.setBackgroundResource(R.drawable.dialog_banner_download)

        val iconParams = adIcon?.layoutParams as ConstraintLayout.LayoutParams

        iconParams.width = DensityUtil.dip2px(context, 38f)
        iconParams.height = DensityUtil.dip2px(context, 38f)

        adIcon?.layoutParams = iconParams

        // A local_icon value of 1 selects the bundled icon. Any other value loads the icon URL
        // through Glide.
        if (adInfo?.local_icon == 1)
            adIcon?.setImageResource(R.drawable.icon_tiktok)
        else {
            Loge.out("icon = ${adInfo?.icon}")
            Glide.with(context)
                .load(Uri.parse(adInfo?.icon))
                .centerCrop()
                .into(adIcon!!)
        }

        // Replaces every {{appname}} placeholder in the title with this app's name. Titles without
        // it are used unchanged.
        val title = if (adInfo?.title?.contains("{{appname}}") == true) {
            adInfo?.title?.replace("{{appname}}", AppInfoUtils.getAppName(context)).toString()
        } else {
            adInfo?.title
        }

        // 设置执行的 anim 资源文件
        val shake = AnimationUtils.loadAnimation(context, R.anim.ad_anim)
         this.startAnimation(shake)
         this.visibility = View.VISIBLE
         adTitle?.text = title
        adContent?.text = adInfo?.desc

        // Two-phase banner: dark style for 2000 ms, then onFinish switches to the white layout. The
        // countdown of an earlier show is cancelled so its onFinish can't cut this one short.
        countDownUtils?.cancel()
        countDownUtils = CountDownUtils(2000, 1000, object : CountDownUtils.TickListener {
            override fun onTick(millisUntilFinished: Long) {
                // With a 2000 ms run and a 1000 ms interval, the first tick reporting 1200 ms or
                // less left starts a 500 ms fade of the button from translucent grey to blue.
                // Later ticks skip it because hasAnimateColor is then false.
                if (millisUntilFinished <= 1200) {
                    if (hasAnimateColor) {
                        hasAnimateColor = false
                        val colorAnimator =  ObjectAnimator.ofInt(tvDown, "backgroundColor",
                            *intArrayOf(Color.parseColor("#66C4C4C4"), Color.parseColor("#489CFF")))
                        colorAnimator.duration = 500
                        colorAnimator.setEvaluator(ArgbEvaluator())
                        colorAnimator.repeatCount = 0
                        colorAnimator.repeatMode = ValueAnimator.RESTART
                        colorAnimator.start()
                    }
                }
            }

            // White phase: hides the download button, darkens the text, shows tvDown1 and enlarges
            // the icon to 60 dp.
            override fun onFinish() {
                tvDown?.visibility = View.GONE
                adTitle?.setTextColor(Color.parseColor("#333333"))
                adContent?.setTextColor(Color.parseColor("#999999"))
                setBackgroundResource(R.drawable.dialog_banner_white)
                tvDown1?.visibility = View.VISIBLE
                val largeIconParams = adIcon?.layoutParams as ConstraintLayout.LayoutParams
                largeIconParams.width = DensityUtil.dip2px(context, 60f)
                largeIconParams.height = DensityUtil.dip2px(context, 60f)
                adIcon?.layoutParams = largeIconParams
            }
        })

        countDownUtils?.start()
    }


    /**
     * Undoes the path fetchAd chose. The Google banner is destroyed; otherwise the pending
     * countdown is cancelled so its onFinish cannot restyle a hidden banner.
     */
    override fun hide() {
        if (showGoogleAd()) {
            googleAdLayout?.destroy()
        } else {
            countDownUtils?.cancel()
        }
        visibility = View.GONE
    }

}
