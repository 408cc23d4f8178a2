/*
 * Builds Retrofit instances on an OkHttp client that adds fixed headers, with Gson bodies and
 * RxJava3 call results, and runs those calls. fetchInfo subscribes on the io scheduler and
 * delivers success or error on the main thread. initRetrofit is the same as initHeaderRetrofit
 * with no headers.
 */
package com.ralvaro.networklib

import com.ralvaro.networklib._interface.NetworkCallback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class NetworkUtil {

    companion object {
        fun initRetrofit(url: String): Retrofit = initHeaderRetrofit(url, emptyMap())

        /**
         * Every request made through the returned Retrofit carries the given headers.
         */
        fun initHeaderRetrofit(url: String, headers: Map<String, String>): Retrofit {
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                val builder = chain.request().newBuilder()
                // header() replaces any value of the same name already on the request, so these
                // headers win.
                headers.forEach { (key, value) -> builder.header(key, value) }
                chain.proceed(builder.build())
            }.build()
            return Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
        }

        /**
         * reified lets the API interface come from the call's type argument alone.
         */
        inline fun <reified T> initHeaderRetrofitApi(url: String, headers: Map<String, String>): T =
            initHeaderRetrofit(url, headers).create(T::class.java)

        /**
         * Runs the request off the main thread and reports its outcome on it.
         */
        fun <T : Any> fetchInfo(observable: Observable<T>, callback: NetworkCallback<T>) {
            // Failures, HTTP errors included, reach callback.error instead of throwing; the
            // subscription is neither kept nor returned.
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.success(it) }, { callback.error(it) })
        }
    }
}
