/*
 * Fetches the profile ad's image urls, decrypts and parses them, and lays them out as equal-width
 * images in adImages. A failed request or an unreadable answer changes nothing, so earlier images
 * stay. Clicks on the whole view go to the base click() with AD_POSITION_PERSONAL, and only once
 * adInfo is set.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.ralvaro.advertisement.AdConstants
import com.ralvaro.advertisement.R
import com.ralvaro.advertisement.depository.AdDepository
import com.ralvaro.advertisement.model.PersonalAdModel
import com.ralvaro.common.config.AppConfig
import com.ralvaro.common.utils.DensityUtil
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib._interface.NetworkCallback
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.networklib.utils.RSAUtils

/**
 * 个人页面广告: the images of content/author side by side. The profile shows or hides the area by
 * the result of fetchAd("6"); a click opens that ad.
 */
class PersonalAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AdView(context, attrs) {

    private var adImages: LinearLayout? = null
    private var imgs: List<String> = emptyList()

    init {
        val layoutView = LayoutInflater.from(context).inflate(R.layout.layout_personal_ad, this, true)
        adImages = layoutView.findViewById(R.id.adImages)
        setOnClickListener {
            adInfo?.let {
                click(it, AdConstants.AD_POSITION_PERSONAL)
            }
        }
    }

    fun fetchPersonalAd() {
        NetworkUtil.fetchInfo(AdDepository.fetchPersonAd(), object : NetworkCallback<EncodeModel> {
            override fun success(model: EncodeModel) {
                try {
                    val decodeJson = RSAUtils.decryptByPublicKey(model.data, AppConfig.publicKey)
                    // The decrypted text is wrapped as the value of data so that Gson can read it
                    // into PersonalAdModel, whose data.imgs holds the urls.
                    imgs = Gson().fromJson("{data:${decodeJson}}", PersonalAdModel::class.java).data.imgs
                    show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun error(throwable: Throwable) {
            }
        })
    }

    /**
     * Puts one image per url; the visibility stays with the profile.
     */
    override fun show() {
        // Cleared first, so calling show() again replaces the images instead of adding more.
        adImages?.removeAllViews()
        imgs.forEach { url ->
            val image = ImageView(context)
            // Width 0 with weight 1 splits the row evenly: three urls get a third each, less the 4
            // dp end margin that every image carries, the last one too.
            val params = LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            params.marginEnd = DensityUtil.dip2px(context, 4f)
            adImages?.addView(image, params)
            Glide.with(context).load(Uri.parse(url)).centerCrop().into(image)
        }
    }

    override fun hide() {
        visibility = View.GONE
    }
}
