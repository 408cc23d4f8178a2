/*
 * Builds token-signed comment requests: each call stamps the current time, forms a query string
 * from its arguments, derives a token header from that string, and returns the CommentService
 * Observable built with that header.
 */
package com.ralvaro.commentlib.depository

import com.ralvaro.commentlib.network.CommentService
import com.ralvaro.common.config.AppConfig
import com.ralvaro.networklib.utils.GenerateToken
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib.TiktokNetworkUtil
import com.ralvaro.networklib.model.EncodeModel
import io.reactivex.rxjava3.core.Observable

/**
 * Comment repository class
 */
public class CommentDepository {
    companion object {
        fun fetchComments(deviceId: String, videoId: String, page: Int): Observable<EncodeModel> {
            // One timestamp feeds both the signed string and the request parameter, so the token
            // and the sent t always match.
            val t = System.currentTimeMillis().toString()
            val str =
                "device_id=$deviceId&page=$page&t=$t&video_id=$videoId"

            val tiktokNetworkUtil = TiktokNetworkUtil()
            val token = GenerateToken.getToken(str)
            val headMap: MutableMap<String, String> = HashMap()
            try {
                headMap["token"] = token
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // A new service is built for each call because its header holds this call's token.
            val service = NetworkUtil.initHeaderRetrofitApi<CommentService>(AppConfig.baseUrl, headMap)
            // The Observable is returned unsubscribed, so no request is made until the caller
            // subscribes.
            return service.fetchComments(deviceId, videoId, page, t)
        }

        fun fetchCommentReply(
            deviceId: String,
            commentId: String,
            page: Int
        ): Observable<EncodeModel> {
            val t = System.currentTimeMillis().toString()
            // Here comment_id replaces video_id, and the keys stay in alphabetical order.
            val str =
                "comment_id=$commentId&device_id=$deviceId&page=$page&t=$t"

            val tiktokNetworkUtil = TiktokNetworkUtil()
            val token = GenerateToken.getToken(str)
            val headMap: MutableMap<String, String> = HashMap()
            try {
                headMap["token"] = token
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val service = NetworkUtil.initHeaderRetrofitApi<CommentService>(AppConfig.baseUrl, headMap)
            // Uses the reply endpoint, fetchCommentsReply, with the same t that was signed.
            return service.fetchCommentsReply(deviceId, commentId, page, t)
        }
    }
}
