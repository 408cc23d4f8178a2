/*
 * Declares the Retrofit endpoints for an author's profile, comments, fans, follows and config, and
 * for following or unfollowing. Every GET takes query parameters and returns an Observable of
 * EncodeModel, whose data the view models decrypt before parsing. The two POSTs send a FollowBody
 * as JSON and return a plain BaseModel.
 */
package com.ralvaro.personal.network

import com.ralvaro.networklib.Api
import com.ralvaro.networklib.model.BaseModel
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.personal.model.FollowBody

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface PersonalService : Api {


    /**
     * The body is serialized as JSON, so the header states that content type; followPerson below
     * is the matching follow call.
     */
    @POST("author/no_follow")
    @Headers("Content-Type: application/json")
    fun cancelFollowPerson(@Body followBody: FollowBody): Observable<BaseModel>

    /**
     * page selects which page of comments to load, counted by the server.
     */
    @GET("author/comment")
    fun fetchPersonalComment(@Query("master_id") masterId: String, @Query("page") page: Int, @Query("t") t: String): Observable<EncodeModel>


    @GET("config")
    fun fetchUserAd(@Query("device_id") device_id: String, @Query("action") action: String, @Query("t") t: String): Observable<EncodeModel>

    @GET("author")
    fun fetchUserInfo(@Query("device_id") device_id: String, @Query("master_id") master_id: String, @Query("t") t: String): Observable<EncodeModel>


    /**
     * Fans and follows take the same four query parameters and differ only in path.
     */
    @GET("author/fan")
    fun fetchPersonalFans(
        @Query("device_id") deviceId: String,
        @Query("master_id") masterId: String,
        @Query("page") page: Int,
        @Query("t") t: String
    ): Observable<EncodeModel>


    @GET("author/follow")
    fun fetchPersonalFollows(
        @Query("device_id") deviceId: String,
        @Query("master_id") masterId: String,
        @Query("page") page: Int,
        @Query("t") t: String
    ): Observable<EncodeModel>


    @POST("author/do_follow")
    @Headers("Content-Type: application/json")
    fun followPerson(@Body followBody: FollowBody): Observable<BaseModel>

}
