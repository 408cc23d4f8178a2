/*
 * Asks TiktokDepository for version info and decrypts the response's data field with
 * AppConfig.publicKey. It then parses that data into an UpdateDataBean for currentVersion
 * observers. Any network, decryption or parsing failure posts null, so a null value marks a failed
 * check.
 */
package com.ralvaro.tiktokvideo.viewmodel

import androidx.lifecycle.LiveData
import com.ralvaro.common.config.AppConfig
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.ralvaro.common.utils.Loge
import com.ralvaro.networklib.utils.RSAUtils
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib._interface.NetworkCallback
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.tiktokvideo.depository.TiktokDepository
import com.ralvaro.tiktokvideo.model.UpdateDataBean
import com.ralvaro.tiktokvideo.model.UpdateInfo

class UpdateViewModel : ViewModel() {

    private var _currentVersion = MutableLiveData<UpdateDataBean>()
    var currentVersion: LiveData<UpdateDataBean> = _currentVersion

    fun updateApp(deviceId: String) {
        val observable = TiktokDepository.updateApp(deviceId)
        NetworkUtil.fetchInfo(observable, object : NetworkCallback<EncodeModel> {

            override fun success(model: EncodeModel) {
                try {
                    val decodeJson =
                        "{data:" + RSAUtils.decryptByPublicKey(model.data, AppConfig.publicKey) + "}"
                    // Logs the whole decrypted JSON, including the download URL, before parsing.
                    Loge.out("decodeJson = $decodeJson")
                    val info = Gson().fromJson(decodeJson, UpdateInfo::class.java)
                    _currentVersion.value = info.data
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Posting null here makes a bad payload look the same to observers as a
                    // network error.
                    _currentVersion.value = null
                }
            }

            override fun error(throwable: Throwable) {
                _currentVersion.value = null
            }
        })
    }
}
