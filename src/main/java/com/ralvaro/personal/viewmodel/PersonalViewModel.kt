/*
 * Loads a person's profile and keeps their fan count in its own LiveData. fetchUserInfo asks
 * PersonDepository for the request and runs it through NetworkUtil. It then decrypts the payload
 * with the app's public key, parses it into PersonalInfo and posts both the count and the profile.
 * updateFollow then changes the count locally after a follow or unfollow, with no new request.
 * Failures post null for the profile only.
 */
package com.ralvaro.personal.viewmodel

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
import com.ralvaro.personal.depository.PersonDepository
import com.ralvaro.personal.model.PersonalDataBean
import com.ralvaro.personal.model.PersonalInfo

class PersonalViewModel : ViewModel() {

    private val _personalInfo = MutableLiveData<PersonalDataBean>()
    /**
     * Read-only views of the two fields below; only this class sets them.
     */
    var personalInfo: LiveData<PersonalDataBean> = _personalInfo

    private val _fanNum = MutableLiveData<Int>()
    var fanNumLiveData: LiveData<Int> = _fanNum


    fun fetchUserInfo(deviceId: String, masterId: String) {
        val fetchUserInfo = PersonDepository.fetchUserInfo(deviceId, masterId)
        NetworkUtil.fetchInfo(fetchUserInfo, object : NetworkCallback<EncodeModel> {
            override fun error(throwable: Throwable) {
                _personalInfo.value = null
            }

            override fun success(model: EncodeModel) {
                try {
                    Loge.out("decodeJson1 = ${model.data}")
                    val decodeJson = RSAUtils.decryptByPublicKey(
                        model.data,
                        AppConfig.publicKey
                    )
                    // The decrypted text is put under a data key so Gson fills PersonalInfo.data.
                    val clearText = "{data:$decodeJson}"
                    val info = Gson().fromJson(clearText, PersonalInfo::class.java)
                    // The count is posted before the profile, so observers of the profile see a
                    // count that is already set.
                    _fanNum.value = info.data.fan
                    _personalInfo.value = info.data
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Only the profile is cleared here; _fanNum keeps whatever value it last had.
                    _personalInfo.value = null
                }
            }
        })
    }


    /**
     * Moves the shown fan count by one: with 10 fans, true gives 11 and false gives 9. It does
     * nothing while _fanNum is still null, that is, until fetchUserInfo has loaded a count.
     */
    fun updateFollow(isFollow: Boolean) {
        _fanNum.value?.let {
            _fanNum.value = if (isFollow) {
                it + 1
            } else {
                it - 1
            }
        }
    }
}
