/*
 * Mutable data holder pairing a device_id with a comment_id and t.
 */
package com.ralvaro.networklib.model

data class CommentSupportBody(
    var device_id: String,
    var comment_id: String,
    var t: Long
)
