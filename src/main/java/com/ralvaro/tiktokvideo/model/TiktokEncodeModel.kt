package com.ralvaro.tiktokvideo.model

/**
 * The ad answer: data is the RSA-encrypted payload, in Base64.
 */
data class TiktokEncodeModel(
    var code: Int,
    var msg: String?,
    var data: String
)
