/*
 * Requests an ad and pages of videos through TiktokDepository, passes each Observable to
 * NetworkUtil.fetchInfo and publishes the results as LiveData. Both success paths decrypt the
 * response's data field with AppConfig.publicKey. They then wrap the plaintext as {data:...} so
 * Gson can map it onto a model with a data property. Video failures of any kind publish null,
 * while ad failures leave interAdModel unchanged.
 */
package com.ralvaro.tiktokvideo.viewmodel

import android.os.Bundle
import com.ralvaro.common.config.AppConfig

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.ralvaro.common.model.AdDataBean
import com.ralvaro.common.model.AdInfo
import com.ralvaro.networklib.utils.RSAUtils
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib._interface.NetworkCallback
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.tiktokvideo.depository.TiktokDepository
import com.ralvaro.tiktokvideo.model.TiktokEncodeModel
import com.ralvaro.tiktokvideo.model.VideoModel
import com.ralvaro.tiktokvideo.network.UrlService

class TiktokViewModel : ViewModel() {

    /**
     * Backing store for videoListLiveData; it receives null when the request, the decryption or
     * the parsing fails.
     */
    private val _videoList = MutableLiveData<List<VideoModel.DataBean>>()
    var videoListLiveData: LiveData<List<VideoModel.DataBean>> = _videoList

    /**
     * Set only when an ad response decrypts and parses, and never cleared on failure.
     */
    private val _interAdModel = MutableLiveData<AdDataBean>()
    var interAdModel: LiveData<AdDataBean> = _interAdModel

    fun fetchTiktokInterAd(
        deviceId: String,
        adPosition: String,
        channel: String,
        appName: String
    ) {
        val observable = TiktokDepository.fetchTiktokAd(deviceId, adPosition, channel, appName)
        NetworkUtil.fetchInfo(observable, object : NetworkCallback<TiktokEncodeModel> {

            override fun success(model: TiktokEncodeModel) {
                try {
                    // Wrapping lets Gson map the payload onto AdInfo, for example a decrypted
                    // {"app":{...}} becomes {data:{"app":{...}}}.
                    val decodeJson =
                        "{data:" + RSAUtils.decryptByPublicKey(model.data, AppConfig.publicKey) + "}"
                    val info = Gson().fromJson(decodeJson, AdInfo::class.java)
                    // Publishes only the app entry of the parsed data; if decryption or parsing
                    // throws, the stack trace is printed and the previous value stays.
                    _interAdModel.value = info.data.app
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Network errors are ignored, so observers of interAdModel see no change.
            override fun error(throwable: Throwable) {
            }
        })
    }

    fun fetchTiktokVideo(
        isFeed: Boolean,
        appName: String,
        channel: String,
        page: Int,
        deviceId: String,
        tag: String,
        bundle: Bundle?
    ) {
        val observable =
            TiktokDepository.fetchVideo(
                isFeed,
                appName,
                channel,
                page,
                deviceId,
                tag,
                bundle
            )
        NetworkUtil.fetchInfo(observable, object : NetworkCallback<EncodeModel> {

            override fun success(model: EncodeModel) {
                try {
                    val decodeJson =
                        "{data:" + RSAUtils.decryptByPublicKey(model.data, AppConfig.publicKey) + "}"

                    val videoModel = Gson().fromJson(decodeJson, VideoModel::class.java)
                    // A decrypted list such as [{...},{...}] arrives as {data:[...]}, and Gson
                    // fills VideoModel.data with two DataBean items.
                    _videoList.value = videoModel.data
                } catch (e: Exception) {
                    // A decryption or parse failure reaches observers as a null list, just like a
                    // network error.
                    _videoList.value = null
                    e.printStackTrace()
                }
            }

            override fun error(throwable: Throwable) {
                _videoList.value = null
                // Called after the list is cleared; its return value is not used here.
                UrlService().getUrl()
            }
        })
    }
}
