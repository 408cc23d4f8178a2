/*
 * Base view for ad slots that loads one ad per position code, stores it, and handles taps on it.
 * fetchAd requests an ad for a position, decrypts the reply with a public key, parses it, and
 * stores the result in adInfo before it signals the callback. Subclasses draw the ad in show() and
 * hide() and call click() when the user taps. click() reports the tap, then either opens a landing
 * dialog or passes the ad URL to a view intent. For the banner position, fetchAd sends the stored
 * showAdsJson and clickAdsJson strings, click() appends to clickAdsJson, and the server reply can
 * clear either string.
 */
package com.ralvaro.advertisement.ad

import android.content.Context
import com.ralvaro.common.config.AppConfig
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData

import com.github.gzuliyujiang.oaid.DeviceID
import com.google.gson.Gson
import com.ralvaro.advertisement.AdConstants
import com.ralvaro.advertisement.callback.OnAdCallback
import com.ralvaro.advertisement.depository.AdDepository
import com.ralvaro.advertisement.dialog.LandingFragment
import com.ralvaro.common.model.AdDataBean
import com.ralvaro.common.model.AdInfo
import com.ralvaro.common.utils.AppInfoUtils
import com.ralvaro.networklib.utils.RSAUtils
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib._interface.NetworkCallback
import com.ralvaro.networklib.depository.PublicDepository
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.sensorlib.SensorUtil

abstract class AdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    //广告信息
    internal var adInfo: AdDataBean? = null

    //是否取消下载
    protected var cancelDownload: MutableLiveData<Boolean>? = MutableLiveData(false)

    /**
     * Nothing happens when info is null. Both reports are sent before any navigation, so a tap is
     * recorded whichever branch follows.
     */
    open fun click(info: AdDataBean?, adPosition: String) {
        info?.let {
            //上报广告点击
            SensorUtil.trackAdCustom("adclick", info.adid, adPosition)

            val md5 = DeviceID.getClientIdMD5()

            // The click record is keyed by the MD5 client id of the device, which is the same id
            // that fetchAd sends.
            PublicDepository.uploadAdRecord("click", md5, info.adid)

            //记录点击过的广告id
            if (adPosition == AdConstants.AD_POSITION_BANNER) {
                // Builds a comma-joined list of clicked ids with no check for duplicates. For
                // example, a stored "12" plus a click on ad 34 gives "12,34", and a second click
                // on 12 gives "12,34,12".
                val spUtil = SpUtil(context)
                var clickAdsJson = spUtil.getStringValue("clickAdsJson")
                clickAdsJson =
                    if (TextUtils.isEmpty(clickAdsJson)) {
                        it.adid.toString()
                    } else {
                        "$clickAdsJson,${it.adid}"
                    }
                spUtil.setStringValue("clickAdsJson", clickAdsJson)
            }

            // Only target_type "1" opens the landing dialog. Any other value, including null, goes
            // to the ACTION_VIEW branch.
            if (it.target_type == "1") {
                LandingFragment().apply {
                    val bundle = Bundle()
                    bundle.putString("appLogoUrl", info.icon)
                    bundle.putString("coverImage", "")
                    bundle.putString("appName", info.title)
                    bundle.putString("appDescribe", info.desc)
                    bundle.putString("appDownloadUrl", info.url)
                    bundle.putString("appId", info.app_id)
                    bundle.putInt("localIcon", info.local_icon)
                    arguments = bundle
                    // Requires this view's context to be an AppCompatActivity. Any other context
                    // makes the cast throw.
                    val fragmentManager = (this@AdView.context as AppCompatActivity).supportFragmentManager
                    val transaction = fragmentManager.beginTransaction()
                    transaction.add(this, "LandingFragment")
                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state. The cost is that the dialog is not restored if that state
                    // is reloaded.
                    transaction.commitAllowingStateLoss()

                    // When the dialog reports a download, cancelDownload is set to true. postValue
                    // is used because it can be called from any thread.
                    setOnDownLoadListener {
                        if (cancelDownload != null) {
                            cancelDownload!!.postValue(true)
                        }
                    }
                }
            } else {
                // The ad URL is handed to whichever app resolves ACTION_VIEW for it.
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(info.url)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Always returns false, whatever IS_GOOGLE_AD holds.
     */
    fun showGoogleAd():Boolean = false

    fun fetchAd(adPosition: String, callback: OnAdCallback?) {
        val md5 = DeviceID.getClientIdMD5()
        val channel = AppInfoUtils.getChannel(context)
        val appName = AppInfoUtils.getAppName(context)
        val spUtil = SpUtil(context)
        // Only the banner request carries the stored shown and clicked id strings. Every other
        // position sends just the device id, position, channel and app name.
        val obs = if (adPosition == AdConstants.AD_POSITION_BANNER) {
            val showAdsJson = spUtil.getStringValue("showAdsJson")
            val clickAdsJson = spUtil.getStringValue("clickAdsJson")
            AdDepository.fetchBannerAd(
                md5,
                adPosition,
                channel,
                appName,
                showAdsJson,
                clickAdsJson
            )
        } else {
            AdDepository.fetchAd(md5, adPosition, channel, appName)
        }

        NetworkUtil.fetchInfo(obs, object : NetworkCallback<EncodeModel> {
            override fun success(model: EncodeModel) {
                try {
                    val decodeJson =
                        RSAUtils.decryptByPublicKey(
                            model.data,
                            AppConfig.publicKey
                        )
                    // Wraps the decrypted text as the value of a data key so Gson can map it onto
                    // AdInfo.data. For example, a decrypted "{...}" becomes "{data:{...}}".
                    val json = "{data:${decodeJson}}"
                    val adInfo = Gson().fromJson(json, AdInfo::class.java)

                    // Resetting a list to "" makes the next banner fetch send an empty string for
                    // it.
                    if (adPosition == AdConstants.AD_POSITION_BANNER) {
                        if (adInfo.data.reset_clk) {
                            spUtil.setStringValue("clickAdsJson", "")
                        }
                        if (adInfo.data.reset_imp) {
                            spUtil.setStringValue("showAdsJson", "")
                        }
                    }
                    // adInfo is stored before success() is called, so the callback can read it
                    // straight away.
                    this@AdView.adInfo = adInfo.data.app
                    callback?.success()
                } catch (e: Exception) {
                    callback?.error()
                    e.printStackTrace()
                }
            }

            // A network failure also leaves adInfo unchanged.
            override fun error(throwable: Throwable) {
                callback?.error()
            }
        })
    }

    abstract fun show()

    abstract fun hide()
}
