/*
 * Binds a list of FollowDataBean entries to rows that show a circular avatar, a nickname and a
 * follow checkbox, with each row inflated as a FollowHolder. On every bind it reads the stored
 * "selfMasterId" value and hides the checkbox on the row whose master_id matches it. Avatar and
 * checkbox taps go to the OnItemClickListener along with the position that was bound. When a new
 * list is submitted, ListAdapter uses DiffCallback to decide which rows are moved or rebound.
 */
package com.ralvaro.personal.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.personal.R
import com.ralvaro.personal.model.FollowDataBean

class FollowAdapter(
    context: Context,
    onItemClickListener: OnItemClickListener
) :
    ListAdapter<FollowDataBean, FollowHolder>(DiffCallback) {

    private var onItemClickListener: OnItemClickListener? = onItemClickListener
    private var context: Context = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowHolder {
        return FollowHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_follow, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FollowHolder, position: Int) {
        // Loads headpic as a Uri, center-crops it, then applies CircleCrop to make a round avatar;
        // the !! throws if the row has no avatar view.
        Glide.with(holder.itemView).load(Uri.parse(getItem(position).headpic)).centerCrop().apply(
            RequestOptions.bitmapTransform(CircleCrop())
        ).into(holder.avatar!!)

        holder.nickName?.text = getItem(position).nickname
        val selfId = SpUtil(context).getStringValue("selfMasterId")
        // INVISIBLE hides the checkbox but keeps its space in the row, so the user's own entry
        // simply has no button.
        if (getItem(position).master_id == selfId) {
            holder.follow?.visibility = View.INVISIBLE
        } else {
            holder.follow?.visibility = View.VISIBLE
        }
        // Only an is_follow value of 1 checks the box; 0 or any other value leaves it unchecked.
        holder.follow?.isChecked = getItem(position).is_follow == 1
        holder.avatar?.setOnClickListener { onItemClickListener?.avatarClick(position) }
        // The checkbox itself is passed on so the listener can read or set its checked state after
        // the tap.
        holder.follow?.setOnClickListener {
            onItemClickListener?.followClick(
                position,
                holder.follow!!
            )
        }
    }

    object DiffCallback : DiffUtil.ItemCallback<FollowDataBean>() {
        /**
         * Items match only when they are the same object, so an equal bean from a new list counts
         * as a removal plus an insertion.
         */
        override fun areItemsTheSame(oldItem: FollowDataBean, newItem: FollowDataBean): Boolean {
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: FollowDataBean, newItem: FollowDataBean): Boolean {
            return oldItem.master_id == newItem.master_id
        }

    }

    interface OnItemClickListener {
        fun avatarClick(position: Int)
        fun followClick(position: Int, checkBox: CheckBox)
    }
}
