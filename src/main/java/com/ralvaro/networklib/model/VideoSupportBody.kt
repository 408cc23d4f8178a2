/*
 * Mutable data holder pairing a device_id with a video_id and t.
 */
package com.ralvaro.networklib.model

data class VideoSupportBody(
    var device_id: String,
    var video_id: String,
    var t: Long
)
