/*
 * Sends video and comment like state changes and ad events as fire-and-forget requests. Each
 * private builder stamps the current time and builds a parameter string from the same values as
 * the request body. It turns that string into a token with GenerateToken and creates a fresh Api
 * proxy carrying it. The public methods hand the resulting Observable to NetworkUtil.fetchInfo
 * with callbacks that ignore both success and failure.
 */
package com.ralvaro.networklib.depository

import com.ralvaro.networklib.Api
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib.TiktokNetworkUtil
import com.ralvaro.networklib._interface.NetworkCallback
import com.ralvaro.networklib.model.AdPostBody
import com.ralvaro.networklib.model.CommentSupportBody
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.networklib.model.SupportState
import com.ralvaro.networklib.model.VideoSupportBody
import com.ralvaro.networklib.utils.GenerateToken
import io.reactivex.rxjava3.core.Observable

class PublicDepository {

    companion object{
        /**
         * The state chooses both the endpoint and the parameter string: the two video states sign
         * video_id, and the two comment states sign comment_id.
         */
        private fun updateSupportState(state: SupportState,deviceID:String,id: String): Observable<EncodeModel> {
            // One timestamp feeds both the body and the signed string, so the token matches the
            // values sent.
            val currentTimeMillis = System.currentTimeMillis()
            // Request parameters in alphabetical order, signed into the token header
            val params = if(state != SupportState.commentNoSupport && state != SupportState.commentSupport){
                "device_id=$deviceID&t=$currentTimeMillis&video_id=$id"
            }else{
                "comment_id=$id&device_id=$deviceID&t=$currentTimeMillis"
            }
            // A new proxy is built per call because the token depends on this request's timestamp.
            return TiktokNetworkUtil()
                .initHeaderRetrofitApi<Api>(GenerateToken.getToken(params))
                .run {
                    when (state) {
                        SupportState.videoSupport -> {
                            doVideoSupport(VideoSupportBody(deviceID, id, currentTimeMillis))
                        }

                        SupportState.videoNoSupport -> {
                            cancelVideoSupport(
                                VideoSupportBody(
                                    deviceID,
                                    id,
                                    currentTimeMillis
                                )
                            )
                        }
                        SupportState.commentSupport -> {
                            doCommentSupport(CommentSupportBody(deviceID,id,currentTimeMillis))
                        }
                        else -> {
                            cancelCommentSupport(CommentSupportBody(deviceID,id,currentTimeMillis))
                        }
                    }
                }


        }

        /**
         * A null adCode is passed as null in the body but appears as the text null in the signed
         * string.
         */
        private fun adPost(event: String,deviceID:String,adCode: String?): Observable<EncodeModel> {
            val currentTimeMillis = System.currentTimeMillis()
            val body = AdPostBody(adCode,event,deviceID, currentTimeMillis)
            // Request parameters in alphabetical order, signed into the token header
            val params = "ad_type=$event&adid=$adCode&device_id=$deviceID&t=$currentTimeMillis"

            return TiktokNetworkUtil()
                .initHeaderRetrofitApi<Api>(GenerateToken.getToken(params))
                .adPost(body)
        }


        /**
         * Success and error are both discarded, so callers get no result or failure signal.
         */
        fun updateSupport(state: SupportState,deviceId : String,id: String) {
            NetworkUtil.fetchInfo(
               updateSupportState(state,deviceId,id),
                object : NetworkCallback<EncodeModel> {
                    override fun success(any: EncodeModel) {}
                    override fun error(throwable: Throwable) {}
                }
            )
        }
        /**
         * Like updateSupport, the outcome is dropped, and an ad record that fails to send is not
         * retried.
         */
        fun uploadAdRecord(event:String,deviceId : String,adId: String?) {
            NetworkUtil.fetchInfo(
                adPost(event,deviceId,adId),
                object : NetworkCallback<EncodeModel> {
                    override fun success(any: EncodeModel) {}
                    override fun error(throwable: Throwable) {}
                }
            )
        }
    }
}
