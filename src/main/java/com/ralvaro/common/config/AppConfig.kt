/*
 * Supplies the API base URL and the public key, and re-reads both from SpUtil preferences on every
 * access, so changes to the stored values apply without a restart.
 */
package com.ralvaro.common.config

import com.ralvaro.common.utils.AppKit
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.common.utils.UrlUtil
import com.ralvaro.networklib.utils.RSAUtils

object AppConfig {

    public val baseUrl: String
        get() =
            SpUtil(AppKit.getApp()).getStringValue("urls").run {
                // Any non-empty stored "urls" value switches to UrlUtil().spUrl, and an empty one
                // falls back to the built-in address.
                if (length > 0) {
                    UrlUtil().spUrl
                } else {
                    "https://api.service.example/v2/"
                }
            }

    /**
     * Re-read on every access, like baseUrl: a non-empty "publicKey" preference, otherwise the
     * built-in key.
     */
    public val publicKey: String
        get() = SpUtil(AppKit.getApp()).getStringValue("publicKey").ifEmpty { RSAUtils.PUBLIC_KEY }
}
