/*
 * Mutable data holder for an ad post: nullable adid, ad_type, device_id, t.
 */
package com.ralvaro.networklib.model

data class AdPostBody(
    var adid: String?,
    var ad_type: String,
    var device_id: String,
    var t: Long
)
