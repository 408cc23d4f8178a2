/*
 * Renders one feed ad item. The item is either a Google native ad placed in a placeholder or the
 * app's own layout filled from an AdDataBean. putAdInfo chooses the branch through the inherited
 * showGoogleAd. It can be called again on the same instance, and each call resets the parts the
 * previous binding changed. The view starts GONE and becomes visible only through putAdInfo.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.ralvaro.advertisement.AdConstants
import com.ralvaro.advertisement.R
import com.ralvaro.common.model.AdDataBean
import com.ralvaro.common.utils.AppInfoUtils
import com.ralvaro.common.utils.Loge

/**
 * 信息流广告
 */
class FeedAdView(context: Context, attrs: AttributeSet? = null): AdView(context, attrs) {

    private var adIcon: ImageView? = null
    private var adTitle: TextView? = null
    private var adContent: TextView? = null
    private var adImage: AppCompatImageView? = null
    private var normalAdLayout: RelativeLayout? = null
    private var adPlaceHolder: FrameLayout? = null


    init {
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_feed_ad, this, true)
        adIcon = inflate.findViewById(R.id.adIcon)
        adTitle = inflate.findViewById(R.id.adTitle)
        adContent = inflate.findViewById(R.id.adContent)
        adImage = inflate.findViewById(R.id.adImage)
        normalAdLayout = inflate.findViewById(R.id.normalAdLayout)
        adPlaceHolder = inflate.findViewById(R.id.adPlaceHolder)

        // The view stays hidden until putAdInfo binds data, so an unbound item takes no space.
        visibility = View.GONE
    }

    fun putAdInfo(adDataBean: AdDataBean) {
        if (showGoogleAd()) { // 显示谷歌信息流
            visibility = View.VISIBLE
            adPlaceHolder?.visibility = View.VISIBLE
            // Constructing GoogleNativeAdView starts its own ad request, so each Google-branch
            // bind makes a new request.
            val adView = GoogleNativeAdView(context)
            // Clearing the placeholder first leaves only the newest native ad view in it across
            // repeated binds.
            adPlaceHolder?.removeAllViews()
            adPlaceHolder?.addView(adView)
        } else {
            // Hides a native ad that a recycled view put in earlier.
            adPlaceHolder?.visibility = View.GONE
            normalAdLayout?.visibility = View.VISIBLE

            // The listener captures this adDataBean, and a later bind replaces it with the new
            // bean.
            setOnClickListener {
                click(adDataBean, AdConstants.AD_POSITION_FEED)
            }

            // 展示图片
            if (adDataBean.big_icon != null && adDataBean.big_icon.isNotBlank()) {
                // A null or blank big_icon skips the load and leaves adImage as it was.
                Glide.with(context).load(Uri.parse(adDataBean.big_icon)).centerCrop().into(adImage!!)
            }

            // 是否需要展示应用图标
            if (adDataBean.local_icon == 1) { // 展示本地
                // Only local_icon == 1 uses the bundled drawable, and any other value loads icon
                // from its URL.
                adIcon?.setImageResource(R.drawable.icon_tiktok)
            } else {
                Loge.out("icon = " + adDataBean.icon)
                Glide.with(context).load(Uri.parse(adDataBean.icon)).centerCrop().into(adIcon!!)
            }

            // 需要替换名称
            val title = if (adDataBean.title?.contains("{{appname}}") == true) {
                // Every "{{appname}}" in the title becomes the app's name. The ?. chain yields
                // String?, and toString turns it into the String the if-branch needs.
                adDataBean.title?.replace("{{appname}}", AppInfoUtils.getAppName(context)).toString()
            } else {
                adDataBean.title
            }
            adTitle?.text = title

            adContent?.text = adDataBean.desc

            show()
        }
    }

    override fun show() {
        visibility = View.VISIBLE
    }

    override fun hide() {
    }
}
