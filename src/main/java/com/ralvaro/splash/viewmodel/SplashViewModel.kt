/*
 * Holds the sign-in result for the splash screen. register sends the request through
 * SplashDepository and NetworkUtil, decrypts the encoded reply with AppConfig.publicKey, parses it
 * with Gson and sets the user data on userInfo. A null in userInfo marks any failure.
 */
package com.ralvaro.splash.viewmodel

import androidx.lifecycle.LiveData
import com.ralvaro.common.config.AppConfig
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.ralvaro.networklib.utils.RSAUtils
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib._interface.NetworkCallback
import com.ralvaro.splash.depository.SplashDepository
import com.ralvaro.splash.model.RegisterDataBean
import com.ralvaro.splash.model.RegisterModel
import com.ralvaro.splash.model.SplashEncodeModel

class SplashViewModel:ViewModel() {

    private val _userInfo = MutableLiveData<RegisterDataBean>()
    /**
     * Typed as LiveData so observers cannot set values, and every write goes through _userInfo.
     */
    var userInfo: LiveData<RegisterDataBean> = _userInfo

    fun register(deviceId:String){
        val observable = SplashDepository.register(deviceId)
        NetworkUtil.fetchInfo(observable, object: NetworkCallback<SplashEncodeModel>{
            override fun success(t: SplashEncodeModel) {
                try {
                    // The decrypted payload is wrapped so it parses as a RegisterModel
                    val data = "{data:"+RSAUtils.decryptByPublicKey(t.data,
                        AppConfig.publicKey
                        )
                        .toString()+"}"
                    val model = Gson().fromJson(data,
                        RegisterModel::class.java)
                    // Gson leaves data null when the JSON has no data field, so observers can get
                    // null here too.
                    _userInfo.value=model.data
                }catch (e:Exception){
                    // Decryption and parse failures are reported the same way as network errors.
                    _userInfo.value = null
                    e.printStackTrace()
                }

            }

            override fun error(e: Throwable) {
                _userInfo.value = null
            }

        })
    }
}
