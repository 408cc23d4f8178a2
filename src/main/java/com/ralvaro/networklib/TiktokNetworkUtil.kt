/*
 * Builds Api-style service proxies against AppConfig.baseUrl, either plain or with a token value
 * handed to the header variant.
 */
package com.ralvaro.networklib

import com.ralvaro.common.config.AppConfig

class TiktokNetworkUtil : NetworkUtil() {
      /**
       * The reified type argument picks the interface, as in initRetrofitApi<Api>().
       */
      inline fun <reified T> initRetrofitApi(): T = NetworkUtil
        .initRetrofit(AppConfig.baseUrl)
        .create(T::class.java)

      inline fun <reified T> initHeaderRetrofitApi(value : String): T {
          val map: MutableMap<String, String> = HashMap()
          try {
              // The value is stored under the key token in the map given to initHeaderRetrofit.
              map["token"] = value
          }catch (e:Exception){
              e.printStackTrace()
          }
          return NetworkUtil
              .initHeaderRetrofit(AppConfig.baseUrl, map)
              .create(T::class.java)
      }
}
