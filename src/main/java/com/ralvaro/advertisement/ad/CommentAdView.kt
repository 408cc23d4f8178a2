/*
 * Shows one ad in the comment section. fetchAd asks the inherited fetchAd for the comment
 * position, and its callback either calls show or hides the view. show reads the inherited adInfo.
 * It records a show event, fills the icon, title and description views, and attaches a click
 * handler before making the view visible. The three child view fields are found once in init, from
 * the layout inflated into this view.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.github.gzuliyujiang.oaid.DeviceID
import com.ralvaro.advertisement.AdConstants
import com.ralvaro.advertisement.R
import com.ralvaro.advertisement.callback.OnAdCallback
import com.ralvaro.common.utils.AppInfoUtils
import com.ralvaro.common.utils.Loge
import com.ralvaro.networklib.depository.PublicDepository
import com.ralvaro.sensorlib.SensorUtil

/**
 * 评论区广告
 */
class CommentAdView(context: Context, attrs: AttributeSet? = null): AdView(context, attrs) {

    private var adIcon: ImageView? = null
    private var adTitle: TextView? = null
    private var adContent: TextView? = null

    init {
        // Passing this with attachToRoot true adds the layout as a child of this view, so the
        // lookups below search that subtree.
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_comment_ad, this, true)
        adIcon = inflate.findViewById(R.id.adIcon)
        adTitle = inflate.findViewById(R.id.adTitle)
        adContent = inflate.findViewById(R.id.adContent)
    }

    fun fetchAd() {
        fetchAd(AdConstants.AD_POSITION_COMMENT, object : OnAdCallback{
            override fun success() {
                show()
            }

            override fun error() {
                hide()
            }

        })
    }

    override fun show() {
        // Each call to show sends a show event to both sensor tracking and the server record, even
        // if show is called again for the same ad.
        SensorUtil.trackAdCustom("adshow", adInfo?.adid, AdConstants.AD_POSITION_COMMENT)
        PublicDepository.uploadAdRecord("show", DeviceID.getClientIdMD5(), adInfo?.adid)

        // Only the value 1 selects the bundled drawable, and any other value loads the remote icon
        // URL.
        if (adInfo?.local_icon == 1) {
            adIcon?.setImageResource(R.drawable.icon_tiktok)
        } else {
            Loge.out("icon = " + adInfo?.icon)
            Glide.with(context).load(Uri.parse(adInfo?.icon)).centerCrop().into(adIcon!!)
        }

        // Every "{{appname}}" is replaced, so "Get {{appname}} Pro" becomes "Get Notes Pro" for an
        // app named Notes.
        val title = if (adInfo?.title?.contains("{{appname}}") == true) {
            adInfo?.title?.replace("{{appname}}", AppInfoUtils.getAppName(context)).toString()
        } else {
            adInfo?.title
        }
        adTitle?.text = title

        adContent?.text = adInfo?.desc

        setOnClickListener {
            // adInfo is read when the tap happens, not when the listener is set.
            adInfo?.let {
                click(it, AdConstants.AD_POSITION_COMMENT)
            }
        }

        visibility = VISIBLE
    }

    override fun hide() {
        // GONE also frees the layout space the ad took up.
        visibility = GONE
    }
}
