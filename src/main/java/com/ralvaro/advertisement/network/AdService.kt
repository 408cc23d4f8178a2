/*
 * Declares Retrofit endpoints that return RxJava Observables of EncodeModel; two share the config
 * path and differ only in their query fields, while the third reads content/author with just a t
 * value.
 */
package com.ralvaro.advertisement.network

import com.ralvaro.networklib.Api
import com.ralvaro.networklib.model.EncodeModel

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface AdService : Api {

    @GET("config")
    fun fetchAd(@Query("device_id") device_id: String?, @Query("action") action: String?, @Query("position") position: String?, @Query("channel") channel: String?, @Query("appname") appname: String?, @Query("t") t: String?):
            Observable<EncodeModel>

    /**
     * Sends the fetchAd query fields plus imp_ads and clk_ads; Retrofit leaves out any query
     * parameter passed as null.
     */
    @GET("config")
    fun fetchBannerAd(@Query("imp_ads") showAds: String?, @Query("clk_ads") clickAds: String?, @Query("device_id") device_id: String?, @Query("action") action: String?, @Query("position") position: String?, @Query("channel") channel: String?, @Query("appname") appname: String?, @Query("t") t: String?):
            Observable<EncodeModel>

    @GET("content/author")
    fun fetchPersonalAd(@Query("t") t: String?):
            Observable<EncodeModel>


}
