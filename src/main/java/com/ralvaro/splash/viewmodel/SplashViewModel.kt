package com.ralvaro.splash.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.ralvaro.common.utils.RSAUtils
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib._interface.NetworkCallback
import com.ralvaro.splash.depository.SplashDepository
import com.ralvaro.splash.model.RegisterDataBean
import com.ralvaro.splash.model.RegisterModel
import com.ralvaro.splash.model.SplashEncodeModel

/**
 * userInfo holds the signed-in user. It becomes null on any failure, so observers must handle
 * null.
 */
class SplashViewModel:ViewModel() {

    private val _userInfo = MutableLiveData<RegisterDataBean>()
    var userInfo: LiveData<RegisterDataBean> = _userInfo

    fun register(deviceId:String){
        val observable = SplashDepository.register(deviceId)
        NetworkUtil.fetchInfo(observable, object: NetworkCallback<SplashEncodeModel>{
            override fun success(t: SplashEncodeModel) {
                try {
                    // The decrypted payload is wrapped so it parses as a RegisterModel
                    val data = "{data:"+RSAUtils.decryptByPublicKey(t.data,
                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCyJn4YYj+Ng/xjOPvGrt3MVLZ+xk3yjqBUu5U5tO1xC1Q/Wae8gWpIC3ipS9UVMCNUOKm2GHdQFI1EXaAu0bRQhBb4aE5IdXrT9Xoo4Zeuv/ut9UvKEpjBB7Geiy6OvAoA0ROBRLA9/j9W8jZraWiirXRAxI7ZyqgZSr5lHgJWdwIDAQAB"
                        )
                        .toString()+"}"
                    // If decryption fails or the payload is not valid JSON, the exception goes to
                    // the catch and the user is cleared.
                    val model = Gson().fromJson(data,
                        RegisterModel::class.java)
                    _userInfo.value=model.data
                }catch (e:Exception){
                    // Failure is shown as null, never as the previous user.
                    _userInfo.value = null
                    e.printStackTrace()
                }

            }

            override fun error(e: Throwable) {
                // Network errors end the same way as decode errors: the user becomes null.
                _userInfo.value = null
            }

        })
    }
}
