/*
 * Loads one page of a person's fans or follows and publishes it as LiveData for a screen to
 * observe. fetchFollow gets the request from PersonDepository and runs it through NetworkUtil. On
 * success it decrypts the payload with AppConfig.publicKey, parses it into FollowModel with Gson
 * and posts its list. A network error, decryption failure or parse failure posts null, so
 * observers must read null as a failed load.
 */
package com.ralvaro.personal.viewmodel

import androidx.lifecycle.LiveData
import com.ralvaro.common.config.AppConfig
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.ralvaro.common.utils.Loge
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib._interface.NetworkCallback
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.networklib.utils.RSAUtils
import com.ralvaro.personal.depository.PersonDepository
import com.ralvaro.personal.model.FollowDataBean
import com.ralvaro.personal.model.FollowModel

class FollowViewModel : ViewModel() {


    private val _followData = MutableLiveData<List<FollowDataBean>>()
    /**
     * Exposed as plain LiveData, so observers cannot set values; only this class writes through
     * _followData.
     */
    var followData: LiveData<List<FollowDataBean>> = _followData


    fun fetchFollow(event: String, deviceId: String, masterId: String, page: Int) {
        val fetchPersonalFans2Follows = PersonDepository.fetchPersonalFans2Follows(event, deviceId, masterId, page)
        NetworkUtil.fetchInfo(fetchPersonalFans2Follows, object : NetworkCallback<EncodeModel> {
            override fun error(throwable: Throwable) {
                // A failure replaces the last list with null instead of keeping it.
                _followData.value = null
            }

            override fun success(model: EncodeModel) {
                try {
                    val decodeJson = RSAUtils.decryptByPublicKey(model.data, AppConfig.publicKey)
                    // Wrapping the decrypted text under a data key lets Gson map it onto
                    // FollowModel's data field; a decrypted [...] becomes {data:[...]}.
                    val clearText = "{data:$decodeJson}"
                    Loge.out("decodeJson = $clearText")
                    val followModel = Gson().fromJson(clearText, FollowModel::class.java)
                    _followData.value = followModel.data
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Decryption and parse errors end the same way as network errors.
                    _followData.value = null
                }
            }
        })
    }
}
