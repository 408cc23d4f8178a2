/*
 * A server answer's status code and message, with no payload.
 */
package com.ralvaro.networklib.model

data class BaseModel(
    var code: Int,
    var msg: String?
)
