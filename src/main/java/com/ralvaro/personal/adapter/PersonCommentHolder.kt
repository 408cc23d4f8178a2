/*
 * Holds the views of one item_personal_comment row for PersonCommentAdapter: author header, video
 * thumbnail, author name, comment text, video title and the clickable video block. Each view is
 * null if its id is missing.
 */
package com.ralvaro.personal.adapter

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.personal.R

class PersonCommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var header: ImageView? = itemView.findViewById(R.id.header)
    var videoThumb: ImageView? = itemView.findViewById(R.id.videoThumb)
    var author: TextView? = itemView.findViewById(R.id.author)
    var content: TextView? = itemView.findViewById(R.id.content)
    var videoContent: TextView? = itemView.findViewById(R.id.videoContent)
    var videoInfoLayout: RelativeLayout? = itemView.findViewById(R.id.videoInfoLayout)
}
