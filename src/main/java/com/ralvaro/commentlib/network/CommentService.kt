/*
 * Retrofit declarations for two paged GET endpoints, one listing comments for a video id and one
 * listing replies to a comment id. Each sends device_id, page and t as query parameters and
 * returns an RxJava Observable of EncodeModel.
 */
package com.ralvaro.commentlib.network

import com.ralvaro.networklib.Api
import com.ralvaro.networklib.model.EncodeModel
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface CommentService : Api {

    @GET("comment")
    fun fetchComments(
            @Query(value = "device_id") deviceId:String,
            @Query(value = "video_id") videoId: String ,
            @Query(value = "page") page: Int,
            @Query(value = "t") t:String
    ): Observable<EncodeModel>

    @GET("comment/reply")
    fun fetchCommentsReply(
            @Query(value = "device_id") deviceId:String,
            @Query(value = "comment_id") commentId: String,
            @Query(value = "page") page: Int,
            @Query(value = "t") t:String
    ): Observable<EncodeModel>

}
