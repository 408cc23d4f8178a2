/*
 * Parent-comment summary holding its text and the user who wrote it.
 */
package com.ralvaro.commentlib.model

data class CommentReply constructor(
    var content: String,
    var userinfo: CommentUserInfo
)
