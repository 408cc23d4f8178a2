/*
 * Pairs a status message and an integer code with one image-list payload.
 */
package com.ralvaro.personal.model

data class PersonalAdModel(
        var msg: String,
        var code: Int,
        var data: PersonalAdDataBean
)
