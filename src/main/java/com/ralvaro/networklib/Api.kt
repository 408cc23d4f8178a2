/*
 * Declares the Retrofit endpoints for liking and unliking videos and comments and for reporting ad
 * events. Each one POSTs its body as JSON and returns an Observable that emits the decoded
 * EncodeModel.
 */
package com.ralvaro.networklib

import com.ralvaro.networklib.model.AdPostBody
import com.ralvaro.networklib.model.CommentSupportBody
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.networklib.model.VideoSupportBody
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface Api {
    /**
     * Paths are relative to the base URL of the Retrofit instance that creates this interface.
     */
    @POST("author/do_like")
    @Headers("Content-Type: application/json")
    fun doVideoSupport(@Body body : VideoSupportBody): Observable<EncodeModel>

    /**
     * Shares VideoSupportBody with the like call, so only the path tells like from unlike.
     */
    @POST("author/no_like")
    @Headers("Content-Type: application/json")
    fun cancelVideoSupport(@Body body : VideoSupportBody): Observable<EncodeModel>

    @POST("comment/do_like")
    @Headers("Content-Type: application/json")
    fun doCommentSupport(@Body body : CommentSupportBody): Observable<EncodeModel>
    @POST("comment/no_like")
    @Headers("Content-Type: application/json")
    fun cancelCommentSupport(@Body body : CommentSupportBody): Observable<EncodeModel>

    /**
     * Takes the same fields that PublicDepository signs into the ad_type/adid parameter string.
     */
    @POST("user/ad")
    @Headers("Content-Type: application/json")
    fun adPost(@Body body: AdPostBody): Observable<EncodeModel>
}
