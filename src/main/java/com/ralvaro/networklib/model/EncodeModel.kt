package com.ralvaro.networklib.model

/**
 * A server answer whose data is the RSA-encrypted payload, in Base64.
 */
data class EncodeModel(
    var code: Int,
    var msg: String?,
    var data: String
)
