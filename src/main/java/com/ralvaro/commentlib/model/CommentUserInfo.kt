/*
 * Plain data holder for a comment user: nickname, headpic, sex (default 0), author_id and
 * master_id.
 */
package com.ralvaro.commentlib.model

data class CommentUserInfo(
        var nickname: String,
        var headpic: String,
        var sex: Int = 0,
        val author_id: String,
        val master_id: String
)
