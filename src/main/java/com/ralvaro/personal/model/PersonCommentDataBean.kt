/*
 * One comment a user posted, with its likes, its timestamp in seconds and video info.
 */
package com.ralvaro.personal.model

data class PersonCommentDataBean(
    var content: String,
    var likes: Int,
    var timestamp: Long,
    var videoinfo: PersonCommentVideoInfo
)
