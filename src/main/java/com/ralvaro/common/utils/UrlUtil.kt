package com.ralvaro.common.utils

/**
 * The address is read anew on each access, so a change under "urls" shows at once; it is "" when
 * unset.
 */
class UrlUtil {
    /**
     * The server address kept under "urls".
     */
    val spUrl: String
        get() = SpUtil(AppKit.getApp()).getStringValue("urls")
}
