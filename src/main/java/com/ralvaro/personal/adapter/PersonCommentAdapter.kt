/*
 * Binds PersonCommentDataBean entries to rows that pair one comment with the video it belongs to,
 * with each row inflated as a PersonCommentHolder. The author's avatar and nickname are passed to
 * the constructor once and shown on every row. The comment text, video title and video thumbnail
 * come from each item. Taps on a row's video area go to the OnItemClickListener with the position
 * that was bound.
 */
package com.ralvaro.personal.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ralvaro.personal.R
import com.ralvaro.personal.model.PersonCommentDataBean

class PersonCommentAdapter(
    var avatar: String,
    var nickName: String,
    context: Context,
    var onItemClickListener: OnItemClickListener
) : ListAdapter<PersonCommentDataBean, PersonCommentHolder>(DiffCallback) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PersonCommentHolder {
        return PersonCommentHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_personal_comment, parent, false)
        )
    }

    override fun onBindViewHolder(holder: PersonCommentHolder, position: Int) {
        // The shared avatar string is parsed and drawn as a circle on every bind; the !! throws if
        // the row has no header view.
        Glide.with(holder.itemView).load(Uri.parse(avatar)).fitCenter().apply(
            RequestOptions.bitmapTransform(CircleCrop())
        ).into(holder.header!!)
        holder.author?.text = nickName
        holder.content?.text = this.getItem(position).content
        holder.videoContent?.text = this.getItem(position).videoinfo.title
        Glide.with(holder.itemView).load(Uri.parse(getItem(position).videoinfo.video_img)).centerCrop()
            .into(holder.videoThumb!!)
        // Only the video block is clickable, and the listener receives the position captured at
        // bind time.
        holder.videoInfoLayout?.setOnClickListener { onItemClickListener.videoClick(position) }
    }

    object DiffCallback : DiffUtil.ItemCallback<PersonCommentDataBean>() {
        override fun areItemsTheSame(oldItem: PersonCommentDataBean, newItem: PersonCommentDataBean): Boolean {
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: PersonCommentDataBean, newItem: PersonCommentDataBean): Boolean {
            // Contents are compared only by video_id, so the other fields of a bean do not affect
            // the result.
            return oldItem.videoinfo.video_id == newItem.videoinfo.video_id
        }

    }

    interface OnItemClickListener {
        fun videoClick(position: Int)
    }
}
