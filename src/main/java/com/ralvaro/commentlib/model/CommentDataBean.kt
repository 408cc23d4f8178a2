/*
 * One comment: its text, counts, media list, author and parent comment; likes, reply_num and
 * is_like default to 0.
 */
package com.ralvaro.commentlib.model

data class CommentDataBean constructor(
    var master_id: String,
    var content: String,
    var likes: Int = 0,
    var create_time: String,
    var comment_id: String,
    var reply_num: Int = 0,
    var media: MutableList<CommentMedia>,
    var userinfo: CommentUserInfo,
    var parent_comment: CommentReply,
    var is_like: Int = 0
)
