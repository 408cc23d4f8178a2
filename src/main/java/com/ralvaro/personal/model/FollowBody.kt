/*
 * Request body carrying a master_id, a device_id and a numeric time t.
 */
package com.ralvaro.personal.model

data class FollowBody(
    var  master_id: String,
    var device_id: String,
    var t: Long
)
