/*
 * Wraps one RegisterDataBean under the key data.
 */
package com.ralvaro.splash.model

data class RegisterModel (
    var data: RegisterDataBean
)
