/*
 * Registration request body holding the device ID and the millisecond timestamp as text.
 */
package com.ralvaro.splash.model

data class RegisterBody(
    var device_id: String,
    var t: String
)
