/*
 * Response envelope pairing msg and code with a list of comments.
 */
package com.ralvaro.commentlib.model

data class CommentItem constructor(
    var msg: String,
    var code: Int,
    var data: ArrayList<CommentDataBean>
)
