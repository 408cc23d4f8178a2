/*
 * Builds signed network requests for a user's profile, comments, fan and follow lists, and for
 * following or unfollowing, returning Rx Observables from PersonalService. Each method takes the
 * current time in milliseconds and joins its parameters and that time into a query-style string.
 * GenerateToken turns that string into a token, which goes in a header map. NetworkUtil then
 * builds a Retrofit client with that header against AppConfig.baseUrl. The same timestamp goes
 * both into the signed string and into the request itself. updateFollow subscribes through
 * NetworkUtil.fetchInfo itself and ignores the outcome.
 */
package com.ralvaro.personal.depository

import com.ralvaro.common.config.AppConfig
import com.ralvaro.networklib.NetworkUtil
import com.ralvaro.networklib._interface.NetworkCallback
import com.ralvaro.networklib.model.BaseModel
import com.ralvaro.networklib.model.EncodeModel
import com.ralvaro.networklib.utils.GenerateToken
import com.ralvaro.personal.model.FollowBody
import com.ralvaro.personal.network.PersonalService

import io.reactivex.rxjava3.core.Observable

class PersonDepository {

    companion object {

        fun fetchUserInfo(
            deviceId: String,
            masterId: String
        ): Observable<EncodeModel> {
            // The timestamp is computed once and reused, so the signed string and the request
            // carry the same t value.
            val time = System.currentTimeMillis().toString()
            // The signed query string is sent as the "token" header
            val common = "device_id=$deviceId&master_id=$masterId&t=$time"
            // The parameter order device_id, master_id, t is part of the signed input, so
            // reordering it changes the token.
            val token = GenerateToken.getToken(common)
            val headerMap = hashMapOf<String, String>()
            try {
                headerMap["token"] = token
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A fresh Retrofit client is built on every call, carrying this call's header map.
            return NetworkUtil.initHeaderRetrofit(AppConfig.baseUrl, headerMap)
                .create(PersonalService::class.java)
                .fetchUserInfo(
                    deviceId, masterId, time
                )
        }

        fun fetchPersonalComment(masterId: String, page: Int): Observable<EncodeModel> {
            val time = System.currentTimeMillis().toString()
            // Comments are signed without device_id: only master_id, page and t.
            val commonParam = "master_id=$masterId&page=$page&t=$time"
            val token = GenerateToken.getToken(commonParam)
            val headers = hashMapOf<String, String>()
            try {
                headers["token"] = token
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return NetworkUtil.initHeaderRetrofit(AppConfig.baseUrl, headers)
                .create(PersonalService::class.java)
                .fetchPersonalComment(masterId = masterId, page = page, t = time)
        }

        fun fetchPersonalFans2Follows(
            event: String,
            deviceId: String,
            masterId: String,
            page: Int
        ): Observable<EncodeModel> {
            val time = System.currentTimeMillis().toString()
            val commonParam = "device_id=$deviceId&master_id=$masterId&page=$page&t=$time"
            val token = GenerateToken.getToken(commonParam)
            val headers = hashMapOf<String, String>()
            try {
                headers["token"] = token
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val service = NetworkUtil.initHeaderRetrofit(AppConfig.baseUrl, headers)
                .create(PersonalService::class.java)
            // Only the exact string "fans" picks the fans endpoint; any other value, including a
            // misspelling, fetches follows.
            return if (event == "fans") service.fetchPersonalFans(
                deviceId = deviceId,
                masterId = masterId,
                page = page,
                t = time
            )
            else service.fetchPersonalFollows(
                deviceId = deviceId,
                masterId = masterId,
                page = page,
                t = time
            )
        }

        private fun updateFollowState(
            isFollow: Boolean,
            deviceId: String,
            masterId: String
        ): Observable<BaseModel> {
            // The time is kept as a Long because FollowBody takes one; interpolation gives the
            // same digits in the signed string.
            val time = System.currentTimeMillis()
            val commonParam = "device_id=$deviceId&master_id=$masterId&t=$time"
            val body = FollowBody(master_id = masterId, device_id = deviceId, t = time)
            val token = GenerateToken.getToken(commonParam)
            val headers = hashMapOf<String, String>()
            try {
                headers["token"] = token
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val service = NetworkUtil.initHeaderRetrofit(AppConfig.baseUrl, headers)
                .create(PersonalService::class.java)
            // Both branches send the same body; only the endpoint differs by isFollow.
            return if (isFollow) service.followPerson(body)
            else service.cancelFollowPerson(body)
        }

        fun updateFollow(
            isFollow: Boolean,
            deviceId: String,
            masterId: String
        ) {
            val observable = updateFollowState(isFollow, deviceId, masterId)
            // Both callbacks are empty, so success and failure are discarded and the caller learns
            // nothing about the outcome.
            NetworkUtil.fetchInfo(observable, object : NetworkCallback<BaseModel> {
                override fun success(any: BaseModel) {
                }

                override fun error(throwable: Throwable) {
                }
            })
        }
    }
}
