/*
 * Declares the Retrofit endpoints for the splash screen. It has a GET on config that takes six
 * query parameters and a JSON POST to signin. Both return SplashEncodeModel wrapped in an RxJava
 * Observable.
 */
package com.ralvaro.splash.network

import com.ralvaro.networklib.Api
import com.ralvaro.splash.model.RegisterBody
import com.ralvaro.splash.model.SplashEncodeModel
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface SplashService:Api {
    /**
     * Each argument becomes a query parameter named by its annotation.
     */
    @GET("config")
    fun fetchSplashAd(@Query("device_id") device_id:String,@Query("action") action:String, @Query("position") position:String, @Query("channel") channel:String, @Query("appname") appname:String, @Query("t") t:String):Observable<SplashEncodeModel>

    @Headers("Content-Type: application/json")
    @POST("signin")
    fun register(@Body registerBody: RegisterBody):Observable<SplashEncodeModel>
}
