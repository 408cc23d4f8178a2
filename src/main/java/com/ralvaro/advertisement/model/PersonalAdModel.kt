/*
 * Wraps one PersonalAdDataBean under a mutable data property.
 */
package com.ralvaro.advertisement.model

data class PersonalAdModel(
    var data : PersonalAdDataBean
)
