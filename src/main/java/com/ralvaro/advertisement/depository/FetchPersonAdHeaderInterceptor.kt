/*
 * Puts every headerMap entry on each outgoing request; addHeader appends rather than replaces, so
 * any existing same-named header is kept.
 */
package com.ralvaro.advertisement.depository

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class FetchPersonAdHeaderInterceptor(private val headerMap: Map<String, String>): Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        for ((key, value) in headerMap) {
            requestBuilder.addHeader(key, value)
        }
        return chain.proceed(requestBuilder.build())
    }
}
