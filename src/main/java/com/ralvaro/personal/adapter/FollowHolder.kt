/*
 * Holds the three views of an item_follow row that FollowAdapter fills; they are looked up once
 * per inflated row, and each is null if that id is missing.
 */
package com.ralvaro.personal.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralvaro.personal.R

class FollowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var avatar: ImageView? = itemView.findViewById(R.id.avatar)
    var nickName: TextView? = itemView.findViewById(R.id.nickName)
    var follow: CheckBox? = itemView.findViewById(R.id.follow)
}
