package com.ralvaro.tiktokvideo.network

import com.ralvaro.common.config.AppConfig
import com.ralvaro.common.utils.Loge

/**
 * The server address the video requests go to: the "urls" preference when set, else the built-in
 * one. Called after a failed request, it logs the address that failed.
 */
class UrlService {
    /**
     * The logged address is the one returned, so the log matches what was requested.
     */
    fun getUrl(): String = AppConfig.baseUrl.also { Loge.out("url = $it") }
}
