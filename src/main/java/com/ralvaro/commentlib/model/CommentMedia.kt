/*
 * One attached media item: its URL with its width and height.
 */
package com.ralvaro.commentlib.model

data class CommentMedia constructor(
    var media_url: String,
    var media_width: Int,
    var media_height: Int,
)
