/*
 * A banner ad that shows fixed Amazon text and a fixed icon and does not use the fetched ad data.
 * Its click override skips the base class's reporting and opens a fixed store URL. The view starts
 * hidden after its layout is inflated. show() makes it visible, wires the tap, restyles and
 * animates it, and hide() makes it invisible.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.ralvaro.advertisement.AdConstants
import com.ralvaro.advertisement.R
import com.ralvaro.common.model.AdDataBean
import com.ralvaro.common.utils.CountDownUtils
import com.ralvaro.common.utils.DensityUtil

class AmazonBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AdView(
    context,
    attrs
) {

    private var hasAnimateColor = true
    private var adIcon : ImageView? = null
    private var adTitle : TextView? = null
    private var adContent : TextView? = null
    private var tvDown : TextView? = null
    private var tvDown1 : TextView? = null
    private var normalAdLayout : ConstraintLayout? = null
    private var googleAdLayout : FrameLayout? = null
    private var countDownUtils: CountDownUtils? = null

    init {
       // The layout is attached to this view, so the findViewById calls below search its children.
       val view = LayoutInflater.from(context).inflate(R.layout.layout_amazon_banner,this,true)

        adIcon = view.findViewById(R.id.adIcon)
        adTitle = view.findViewById(R.id.adTitle)
        adContent = view.findViewById(R.id.adContent)
        tvDown = view.findViewById(R.id.tvDown)
        tvDown1 = view.findViewById(R.id.tvDown1)
        normalAdLayout = view.findViewById(R.id.normalAdLayout)
        googleAdLayout = view.findViewById(R.id.googleAdView)

        normalAdLayout?.visibility = View.VISIBLE
        // The whole banner stays GONE until show() is called, so it takes up no space before then.
        visibility = View.GONE
    }

    /**
     * Both parameters are ignored. No tracking or click record is sent, so taps here never reach
     * clickAdsJson.
     */
    override fun click(adInfo: AdDataBean?, adPosition: String) {

        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse("https://www.amazon.cn")
        context.startActivity(intent)
    }

    override fun show() {
        visibility = View.VISIBLE

        // Calling show() again replaces this listener rather than adding a second one.
        setOnClickListener {
            click(null,AdConstants.AD_POSITION_BANNER)
        }

        hasAnimateColor = true
        tvDown?.visibility = View.VISIBLE
        tvDown1?.visibility = View.GONE
        setBackgroundResource(R.drawable.dialog_banner_bg)
        adTitle?.setTextColor(Color.parseColor("#ffffff"))
        adContent?.setTextColor(Color.parseColor("#ffffff"))
        tvDown?.setBackgroundResource(R.drawable.dialog_banner_download)
        // The cast requires adIcon to exist and to sit directly inside a ConstraintLayout.
        // Otherwise it throws.
        val layoutParams = adIcon?.layoutParams as ConstraintLayout.LayoutParams

        layoutParams.width = DensityUtil.dip2px(context, 38f)
        layoutParams.height = DensityUtil.dip2px(context, 38f)
        adIcon?.setImageResource(R.mipmap.amazon)
        // The entry animation replays on every show() call.
        startAnimation(AnimationUtils.loadAnimation(context, R.anim.ad_anim))
        visibility = View.VISIBLE
        adTitle?.text = "购物就上亚马逊"
        adContent?.text = "全球商品 正品价优 海外购免邮"
    }

    /**
     * INVISIBLE keeps the banner's space in the layout, unlike the GONE set at creation.
     */
    override fun hide() {
        visibility = View.INVISIBLE
    }
}
