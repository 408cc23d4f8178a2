/*
 * Builds and returns signed RxJava requests for video lists, ads and update checks. Each public
 * method writes a parameter string that includes the current time and passes it to
 * GenerateToken.getToken. It puts the result in a map under "token", which headerHttpClient turns
 * into a request header. It then builds a new Retrofit against AppConfig.baseUrl with Gson and
 * RxJava3 adapters and returns the matching ApiService Observable. No state is kept between calls,
 * so a fresh client is made every time.
 */
package com.ralvaro.tiktokvideo.depository

import android.os.Bundle

import com.google.gson.Gson
import com.ralvaro.common.config.AppConfig
import com.ralvaro.networklib.utils.GenerateToken
import com.ralvaro.common.utils.Loge
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.tiktokvideo.model.TiktokEncodeModel
import com.ralvaro.tiktokvideo.network.ApiService

import io.reactivex.rxjava3.core.Observable

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class TiktokDepository {
    companion object {
        /**
         * Picks one of four endpoints. With a null bundle, isFeed chooses the feed or the tiktok
         * list. With a bundle, event "post" chooses the person post list, and any other event,
         * including a missing one, chooses the person like list.
         */
        fun fetchVideo(
            isFeed: Boolean,
            appName: String,
            channel: String,
            page: Int,
            deviceId: String,
            tag: String,
            bundle: Bundle?
        ): Observable<EncodeModel> {
            // The same timeString goes into the signed params and is sent as the time argument, so
            // the token is built from the value actually sent.
            val timeString = System.currentTimeMillis().toString()
            if (bundle == null) {
                //未使用Profile路由
                val params = if (isFeed) {
                    "action=&appname=$appName&channel=$channel&device_id=$deviceId&page=$page&t=$timeString&tag=$tag"
                } else {
                    "device_id=$deviceId&page=$page&t=$timeString&tag=$tag"
                }
                // Logs a token computed from the same params; the header uses the value from the
                // next line.
                Loge.out("token = ${GenerateToken.getToken(params)}")
                val token = GenerateToken.getToken(params)
                // This map becomes the only custom header set, holding just the "token" key.
                val tokenMap: MutableMap<String, String> = mutableMapOf()
                try {
                    tokenMap["token"] = token
                }catch (e: Exception){
                    e.printStackTrace()
                }
                // A new OkHttpClient and Retrofit are built for every call; none are cached.
                val okhttpClient = headerHttpClient(tokenMap)
                val retrofit = Retrofit.Builder()
                    .baseUrl(AppConfig.baseUrl)
                    .client(okhttpClient)
                    .addConverterFactory(GsonConverterFactory.create(Gson()))
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build()
                val apiService: ApiService = retrofit.create(ApiService::class.java)
                return if (isFeed) apiService.fetchFeedVideo("",appName, channel, tag,page,deviceId,timeString)
                else apiService.fetchTiktokVideo(tag,page,deviceId,timeString)

            }else{
                //通过Profile使用页面
                val event = bundle.getString("event")
                // Comparing a nullable String with == is null-safe, so an absent "event" goes to
                // the else branch.
                if (event == "post"){
                    // masterId must be in the bundle: a null is written as "null" into params, and
                    // the !! below throws NullPointerException before any request is made.
                    val masterId = bundle.getString("masterId")
                    val params = "device_id=$deviceId&master_id=$masterId&page=$page&t=$timeString"
                    val token = GenerateToken.getToken(params)
                    val tokenMap: MutableMap<String, String> = mutableMapOf()
                    try {
                        tokenMap["token"] = token
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                    val okhttpClient = headerHttpClient(tokenMap)
                    val retrofit = Retrofit.Builder()
                        .baseUrl(AppConfig.baseUrl)
                        .client(okhttpClient)
                        .addConverterFactory(GsonConverterFactory.create(Gson()))
                        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                        .build()
                    val apiService: ApiService = retrofit.create(ApiService::class.java)
                    return apiService.fetchPersonPostVideo(masterId!!,page,deviceId,timeString)
                }else{
                    // Uses the same params layout as the post branch; only the endpoint differs.
                    val masterId = bundle.getString("masterId")
                    val params = "device_id=$deviceId&master_id=$masterId&page=$page&t=$timeString"
                    val token = GenerateToken.getToken(params)
                    val tokenMap: MutableMap<String, String> = mutableMapOf()
                    try {
                        tokenMap["token"] = token
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                    val okhttpClient = headerHttpClient(tokenMap)
                    val retrofit = Retrofit.Builder()
                        .baseUrl(AppConfig.baseUrl)
                        .client(okhttpClient)
                        .addConverterFactory(GsonConverterFactory.create(Gson()))
                        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                        .build()
                    val apiService: ApiService = retrofit.create(ApiService::class.java)
                    return apiService.fetchPersonLikeVideo(masterId!!,page,deviceId,timeString)

                }
            }
        }

        /**
         * Signs appname, channel, device_id and position with an empty action in alphabetical key
         * order. The "" passed as the second API argument lines up with that empty action.
         */
        fun fetchTiktokAd(device_id: String, position: String, channel: String, appname: String): Observable<TiktokEncodeModel> {
            val timeString = System.currentTimeMillis().toString()
            val params = "action=&appname=$appname&channel=$channel&device_id=$device_id&position=$position&t=$timeString"
            val token = GenerateToken.getToken(params)

            val tokenMap: MutableMap<String, String> = mutableMapOf()
            try {
                tokenMap["token"] = token
            }catch (e: Exception){
                e.printStackTrace()
            }
            val okhttpClient = headerHttpClient(tokenMap)
            val retrofit = Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .client(okhttpClient)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
            val apiService: ApiService = retrofit.create(ApiService::class.java)
            return apiService.fetchTiktokAd(device_id, "",position,channel,appname,timeString)
        }

        /**
         * The Long timeMillis is written into params as its decimal digits and is also sent as-is,
         * so the signed and sent values match.
         */
        fun updateApp(deviceId: String): Observable<EncodeModel>{
            val timeMillis = System.currentTimeMillis()
            val params = "device_id=$deviceId&t=$timeMillis"
            val token = GenerateToken.getToken(params)

            val tokenMap: MutableMap<String, String> = mutableMapOf()
            try {
                tokenMap["token"] = token
            }catch (e: Exception){
                e.printStackTrace()
            }

            val okhttpClient = headerHttpClient(tokenMap)
            val retrofit = Retrofit.Builder()
                .baseUrl(AppConfig.baseUrl)
                .client(okhttpClient)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
            val apiService: ApiService = retrofit.create(ApiService::class.java)
            return apiService.updateApp(deviceId,timeMillis)

        }

        // Client that logs request bodies and adds the given headers to every request
        private fun headerHttpClient(headers: Map<String, String>): OkHttpClient {
            // At BODY level, request and response lines, headers and bodies are logged.
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BODY
            // Read timeout is 20 seconds and connect timeout is 10 seconds.
            return OkHttpClient().newBuilder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .addInterceptor(Interceptor { chain ->
                    val requestBuilder = chain.request().newBuilder()
                    // addHeader appends rather than replaces, so a header with the same name
                    // already on the request stays as well.
                    headers.forEach { (key, value) -> requestBuilder.addHeader(key, value) }
                    chain.proceed(requestBuilder.build())
                })
                .build()
        }
    }
}
