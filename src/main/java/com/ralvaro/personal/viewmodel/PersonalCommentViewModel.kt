/*
 * Loads one page of comments for the person given by masterId and publishes them as LiveData.
 * fetchPersonalComment gets the request from PersonDepository and runs it through NetworkUtil. On
 * success it decrypts the payload with the app's public key, parses it into PersonCommentModel and
 * posts its list. Any network, decryption or parse failure posts null instead, which observers
 * must treat as a failed load.
 */
package com.ralvaro.personal.viewmodel

import androidx.lifecycle.LiveData
import com.ralvaro.common.config.AppConfig
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib._interface.NetworkCallback
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.networklib.utils.RSAUtils
import com.ralvaro.personal.depository.PersonDepository
import com.ralvaro.personal.model.PersonCommentDataBean
import com.ralvaro.personal.model.PersonCommentModel

class PersonalCommentViewModel : ViewModel() {

    private val _personalComments = MutableLiveData<List<PersonCommentDataBean>>()
    /**
     * Exposed without a setter, so only this class writes the list.
     */
    var personalComments: LiveData<List<PersonCommentDataBean>> = _personalComments


    fun fetchPersonalComment(masterId: String, page: Int) {
        val fetchPersonalComment = PersonDepository.fetchPersonalComment(masterId, page)
        // Each call replaces the posted list with the requested page; pages are not appended here.
        NetworkUtil.fetchInfo(fetchPersonalComment, object : NetworkCallback<EncodeModel> {
            override fun error(throwable: Throwable) {
                _personalComments.value = null
            }

            override fun success(model: EncodeModel) {
                try {
                    val decodeJson = RSAUtils.decryptByPublicKey(model.data, AppConfig.publicKey)
                    // The decrypted text is put under a data key so Gson fills
                    // PersonCommentModel.data, e.g. [...] becomes {data:[...]}.
                    val clearText = "{data:$decodeJson}"
                    val commentModel = Gson().fromJson(clearText, PersonCommentModel::class.java)
                    _personalComments.value = commentModel.data
                } catch (e: Exception) {
                    // A decryption or parse error clears the list just as a network error does.
                    _personalComments.value = null
                    e.printStackTrace()
                }
            }
        })
    }
}
