/*
 * Declares the Retrofit endpoints as GET calls. Each call turns its arguments into query
 * parameters and returns an RxJava Observable, which the view models pass to
 * NetworkUtil.fetchInfo. Every call carries a t parameter. The ad call yields a TiktokEncodeModel
 * and all the others yield an EncodeModel, and the view models decrypt the data field of both
 * before parsing it.
 */
package com.ralvaro.tiktokvideo.network

import com.ralvaro.networklib.Api
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.tiktokvideo.model.TiktokEncodeModel

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface ApiService : Api {

    /**
     * This is the only call here whose response is read as TiktokEncodeModel rather than
     * EncodeModel.
     */
    @GET("config")
    fun fetchTiktokAd(
        @Query("device_id") device_id: String,
        @Query("action") action: String,
        @Query("position") position: String,
        @Query("channel") channel: String,
        @Query("appname") appname: String,
        @Query("t") t: String
    ): Observable<TiktokEncodeModel>

    @GET("video")
    fun fetchTiktokVideo(
        @Query("tag") tag: String,
        @Query("page") page: Int,
        @Query("device_id") deviceId: String,
        @Query("t") t: String
    ): Observable<EncodeModel>

    /**
     * Uses the same video path as fetchTiktokVideo but also sends action, appname and channel in
     * the query.
     */
    @GET("video")
    fun fetchFeedVideo(
        @Query("action") action: String,
        @Query("appname") appname: String,
        @Query("channel") channel: String,
        @Query("tag") tag: String,
        @Query("page") page: Int,
        @Query("device_id") deviceId: String,
        @Query("t") t: String
    ): Observable<EncodeModel>

    @GET("author/video")
    fun fetchPersonPostVideo(
        @Query("master_id") masterId: String,
        @Query("page") page: Int,
        @Query("device_id") device_id: String,
        @Query("t") t: String
    ): Observable<EncodeModel>

    /**
     * Takes the same parameters as fetchPersonPostVideo but requests the author/like path instead
     * of author/video.
     */
    @GET("author/like")
    fun fetchPersonLikeVideo(
        @Query("master_id") masterId: String,
        @Query("page") page: Int,
        @Query("device_id") device_id: String,
        @Query("t") t: String
    ): Observable<EncodeModel>

    /**
     * 版本更新Api
     * @param device_id 设备ID
     */
    @GET("version")
    fun updateApp(
        @Query("device_id") device_id: String,
        @Query("t") t: Long
    ): Observable<EncodeModel>
}
