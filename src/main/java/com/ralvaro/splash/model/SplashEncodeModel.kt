package com.ralvaro.splash.model

/**
 * A server answer whose data is the RSA-encrypted payload, in Base64.
 */
data class SplashEncodeModel(
    var code: Int,
    var msg: String?,
    var data: String
)
