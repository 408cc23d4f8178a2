/*
 * Builds the two splash-screen requests, registration and splash-ad lookup, each returned as an
 * RxJava Observable from a Retrofit SplashService. Both read the current time in milliseconds and
 * join their parameters into a key=value string. They pass that string to GenerateToken, put the
 * result in a "token" header, and then build a client for AppConfig.baseUrl that carries that
 * header.
 */
package com.ralvaro.splash.depository

import com.ralvaro.common.config.AppConfig
import com.ralvaro.networklib.utils.GenerateToken
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib.TiktokNetworkUtil
import com.ralvaro.splash.model.RegisterBody
import com.ralvaro.splash.model.SplashEncodeModel
import com.ralvaro.splash.network.SplashService

import io.reactivex.rxjava3.core.Observable

class SplashDepository {

    companion object {

        fun register(device_id: String): Observable<SplashEncodeModel> {
            val time = System.currentTimeMillis()
            // The body's t and the signed t come from one clock read, so for device_id "d1" at
            // time 1000 the signed string is "device_id=d1&t=1000".
            val params = RegisterBody(device_id, time.toString())
            // The request parameters are signed and sent as the "token" header
            val tokenString = "device_id=" + params.device_id + "&t=" + params.t
            val networkUtil = TiktokNetworkUtil()
            var token = GenerateToken.getToken(tokenString);
            val headers = hashMapOf<String, String>();
            try {
                headers["token"] = token;
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val client = NetworkUtil.initHeaderRetrofitApi<SplashService>(AppConfig.baseUrl, headers);
            return client.register(params)
        }

        /**
         * Parameters are signed in alphabetical key order, though the service call receives them
         * in a different order.
         */
        fun fetchSplashAd(device_id: String, position: String, channel: String, appname: String): Observable<SplashEncodeModel> {
            val time = System.currentTimeMillis()

            val action = ""

            // The request parameters are signed and sent as the "token" header
            val tokenString = "action=${action}&appname=${appname}&channel=${channel}&device_id=${device_id}&position=${position}&t=${time}"
            val networkUtil = TiktokNetworkUtil()
            var token = GenerateToken.getToken(tokenString);
            val headers = hashMapOf<String, String>();
            try {
                headers["token"] = token;
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val client = NetworkUtil.initHeaderRetrofitApi<SplashService>(AppConfig.baseUrl, headers);
            // The t sent here is the same time value that was signed.
            return client.fetchSplashAd(device_id, action, position, channel, appname, time.toString())
        }

    }
}
