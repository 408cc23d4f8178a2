/*
 * Builds signed Retrofit requests for three ad endpoints and returns them as RxJava Observables.
 * Each method stamps the current time in milliseconds as t, joins its parameters into a key=value
 * string in alphabetical key order, turns that into a token through GenerateToken, and attaches it
 * as a token header through its own interceptor. A new OkHttpClient and Retrofit instance is built
 * on every call, with a 10 s connect and a 20 s read timeout.
 */
package com.ralvaro.advertisement.depository

import com.google.gson.Gson
import com.ralvaro.advertisement.network.AdService
import com.ralvaro.common.config.AppConfig
import com.ralvaro.networklib.TiktokNetworkUtil
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.networklib.utils.GenerateToken

import io.reactivex.rxjava3.core.Observable

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class AdDepository {
    companion object {
        /**
         * The token is computed when this method runs, so t is fixed then, while Retrofit sends
         * the request only when the returned Observable is subscribed.
         */
        fun fetchAd(
            deviceId: String,
            adPosition: String,
            channel: String,
            appName: String
        ): Observable<EncodeModel> {
            val t = System.currentTimeMillis().toString()
            // E.g. device d1, position p, channel c, app a and t=123 give
            // "action=&appname=a&channel=c&device_id=d1&position=p&t=123".
            val signStr = "action=&appname=${appName}&channel=${channel}&device_id=${deviceId}&position=${adPosition}&t=${t}"
            TiktokNetworkUtil()
            val token = GenerateToken.getToken(signStr)
            val headerMap = HashMap<String, String>().also {
                try {
                    it["token"] = token
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Added before the header interceptor, so as an application interceptor it runs first
            // and its request log lacks the token header; BODY level also logs full bodies.
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
            val client = OkHttpClient().newBuilder()
                .readTimeout(20L, TimeUnit.SECONDS)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(FetchAdHeaderInterceptor(headerMap))
                .build()
            val retrofit = Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()

            // The same t string goes into the call, so the sent timestamp matches the signed one.
            return retrofit.create(AdService::class.java)
                .fetchAd(deviceId, "", adPosition, channel, appName, t)
        }

        /**
         * Same flow as fetchAd, with showAds signed as imp_ads and clickAds as clk_ads, each
         * placed alphabetically among the other keys and passed first to the service call.
         */
        fun fetchBannerAd(
            deviceId: String,
            adPosition: String,
            channel: String,
            appName: String,
            showAds: String,
            clickAds: String
        ): Observable<EncodeModel> {
            val t = System.currentTimeMillis().toString()
            val signStr = "action=&appname=${appName}&channel=${channel}&clk_ads=${clickAds}&device_id=${deviceId}&imp_ads=${showAds}&position=${adPosition}&t=${t}"
            TiktokNetworkUtil()
            val token = GenerateToken.getToken(signStr)
            val headerMap = HashMap<String, String>().also {
                try {
                    it["token"] = token
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
            val client = OkHttpClient().newBuilder()
                .readTimeout(20L, TimeUnit.SECONDS)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(FetchBannerAdHeaderInterceptor(headerMap))
                .build()
            val retrofit = Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()

            return retrofit.create(AdService::class.java)
                .fetchBannerAd(showAds, clickAds, deviceId, "", adPosition, channel, appName, t)
        }

        /**
         * Signs only the timestamp; besides t and the token header, no caller data goes into the
         * request.
         */
        fun fetchPersonAd(): Observable<EncodeModel> {
            val t = System.currentTimeMillis().toString()
            val signStr = "t=${t}"
            TiktokNetworkUtil()
            val token = GenerateToken.getToken(signStr)
            val headerMap = HashMap<String, String>().also {
                try {
                    it["token"] = token
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
            val client = OkHttpClient().newBuilder()
                .readTimeout(20L, TimeUnit.SECONDS)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .addInterceptor(FetchPersonAdHeaderInterceptor(headerMap))
                .build()
            val retrofit = Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()

            return retrofit.create(AdService::class.java)
                .fetchPersonalAd(t)
        }
    }
}
