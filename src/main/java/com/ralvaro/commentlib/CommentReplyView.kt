package com.ralvaro.commentlib

import android.content.Context
import com.ralvaro.commentlib.depository.CommentDepository
import com.github.gzuliyujiang.oaid.DeviceID

/**
 * The replies sheet of one comment: the comment panel, paging that comment's replies.
 */
class CommentReplyView(context: Context) : CommentView(context) {

    /**
     * The same panel as CommentView with another page source. Here id is the parent comment's,
     * sent with the device id.
     */
    override fun fetchPage(id: String, page: Int) = CommentDepository.fetchCommentReply(DeviceID.getClientIdMD5(), id, page)
}
