/*
 * Adds every headerMap entry to each outgoing request; addHeader appends, so a same-named header
 * already present stays alongside it.
 */
package com.ralvaro.advertisement.depository

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class FetchBannerAdHeaderInterceptor(private val headerMap: Map<String, String>): Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        for ((key, value) in headerMap) {
            requestBuilder.addHeader(key, value)
        }
        return chain.proceed(requestBuilder.build())
    }
}
