/*
 * Copies every headerMap entry onto each outgoing request; addHeader appends, so an existing
 * header with the same name is kept, not replaced.
 */
package com.ralvaro.advertisement.depository

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

class FetchAdHeaderInterceptor(private val headerMap: Map<String, String>): Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        for ((key, value) in headerMap) {
            requestBuilder.addHeader(key, value)
        }
        return chain.proceed(requestBuilder.build())
    }
}
