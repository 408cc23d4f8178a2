/*
 * Holds one video's id, image, URL and title, all as reassignable strings.
 */
package com.ralvaro.personal.model

data class PersonCommentVideoInfo(
        var video_id: String,
        var video_img: String,
        var video_url: String,
        var title: String)
