/*
 * Fills a feed ad slot from an AdDataBean. When showGoogleAd() is true, the bean is ignored and a
 * new GoogleNativeAdView replaces whatever adPlaceHolder held. Otherwise, the bean's image, title
 * and description fill normalAdLayout, and a click on the view sends the bean for
 * AD_POSITION_FEED. The view starts hidden, and putAdInfo is the only path that shows it, because
 * hide() leaves visibility unchanged.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.ralvaro.advertisement.AdConstants
import com.ralvaro.advertisement.R
import com.ralvaro.common.model.AdDataBean
import com.ralvaro.common.utils.AppInfoUtils

class NewFeedAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AdView(context, attrs) {

    private var adTitle: TextView? = null
    private var adContent: TextView? = null
    private var adImage: AppCompatImageView? = null
    private var normalAdLayout: RelativeLayout? = null
    private var adPlaceHolder: FrameLayout? = null

    init {
        val layoutView = LayoutInflater.from(context).inflate(R.layout.layout_new_feed_ad, this, true)
        adTitle = layoutView.findViewById(R.id.adTitle)
        adContent = layoutView.findViewById(R.id.adContent)
        adImage = layoutView.findViewById(R.id.adImage)
        normalAdLayout = layoutView.findViewById(R.id.normalAdLayout)
        adPlaceHolder = layoutView.findViewById(R.id.adPlaceHolder)
        visibility = View.GONE
    }

    fun putAdInfo(adDataBean: AdDataBean) {
        if (showGoogleAd()) {
            visibility = View.VISIBLE
            adPlaceHolder?.visibility = View.VISIBLE
            val googleNativeAdView = GoogleNativeAdView(context)
            adPlaceHolder?.removeAllViews()
            adPlaceHolder?.addView(googleNativeAdView)
        } else {
            // Without an adid, the whole view is hidden and none of the fields, the listener or
            // the image are touched.
            if (adDataBean.adid == null) {
                visibility = View.GONE
                return
            }
            normalAdLayout?.visibility = View.VISIBLE
            setOnClickListener {
                click(adDataBean, AdConstants.AD_POSITION_FEED)
            }
            // A null or blank big_icon skips loading, so adImage keeps whatever it showed before.
            // adImage is forced non-null here, so the layout must contain it.
            if (adDataBean.big_icon != null && adDataBean.big_icon.isNotBlank()) {
                Glide.with(context)
                    .load(Uri.parse(adDataBean.big_icon))
                    .centerCrop()
                    .into(adImage!!)
            }
            try {
                // Example: the title "Get {{appname}}" for an app named Foo shows "Get Foo". A
                // title without the token is shown unchanged, and a null title leaves the text
                // null.
                adTitle?.text = adDataBean.title?.run {
                    if (contains("{{appname}}")) {
                        this.replace("{{appname}}", AppInfoUtils.getAppName(context))
                    } else {
                        adDataBean.title
                    }
                } ?: adDataBean.title
                adContent?.text = adDataBean.desc
            } catch (e: Exception) {
                e.printStackTrace()
                adTitle?.text = ""
                adContent?.text = ""
            }
            show()
        }
    }

    override fun show() {
        visibility = View.VISIBLE
    }

    override fun hide() {

    }

}
