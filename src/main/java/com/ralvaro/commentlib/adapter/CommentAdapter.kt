/*
 * Binds comment beans to a RecyclerView and adds one footer row after the last comment; the
 * footer's spinner and text follow footerViewState. ListAdapter stores the submitted list and
 * diffs it with DiffCallback. getItemCount adds one, and getItemViewType marks that last position
 * as the footer, so onBindViewHolder treats every earlier position as a comment. A comment row
 * shows its media, avatar, optional reply quote, reply count, like state and text. Like, reply and
 * avatar taps go to the OnItemClickListener with the row's current adapter position.
 */
package com.ralvaro.commentlib.adapter

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ralvaro.commentlib.R
import com.ralvaro.commentlib.model.CommentDataBean
import com.ralvaro.commentlib.model.FooterViewState
import com.ralvaro.common.utils.Loge

class CommentAdapter(private val context: Context, private val onItemClickListener: OnItemClickListener) : ListAdapter<CommentDataBean, Holder>(
    DiffCallback
) {
    private var adapter: TextImageAdapter? = null
    /**
     * Read only while the footer row is being bound, so changing it alone does not redraw a footer
     * that is already on screen.
     */
    var footerViewState: FooterViewState = FooterViewState.LOADING

    companion object {
        /**
         * FOOTER_VIEW chooses the footer layout in onCreateViewHolder; any other value inflates a
         * comment row.
         */
        const val FOOTER_VIEW = 0
        const val NORMAL_VIEW = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return if (viewType == FOOTER_VIEW) {
            val footerView = LayoutInflater.from(parent.context).inflate(R.layout.layout_footer_view, parent, false)
            Holder(footerView)
        } else {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
            Holder(view)
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // With no comments, itemCount is 1 and only the footer exists. Returning here leaves that
        // footer as inflated, without applying footerViewState.
        if (itemCount - 1 == 0) {
            return
        }

        if (position == itemCount - 1) {
            // 底部加载更多布局
            Loge.out("footerViewState = $footerViewState")
            // LOADING shows both the spinner and the text. NO_MORE_DATA hides only the spinner and
            // leaves the text's visibility as last set. Any other state changes nothing, so the
            // row keeps what an earlier bind left.
            when (footerViewState) {
                FooterViewState.LOADING -> {
                    holder.itemView.findViewById<ProgressBar>(R.id.loadingBar).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.loadingText).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.loadingText).text = "加载更多"
                }
                FooterViewState.NO_MORE_DATA -> {
                    holder.itemView.findViewById<ProgressBar>(R.id.loadingBar).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.loadingText).text = "没有更多数据了"
                }
                else -> {}
            }
        } else {
            // No media hides both views. One item loads into the single image. Two or more get a
            // fresh TextImageAdapter on a three-column grid, created with imageOnly true so
            // captions are hidden.
            if (getItem(position).media.isEmpty()) {
                holder.itemView.findViewById<ImageView>(R.id.image).visibility = View.GONE
                holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
            } else if (getItem(position).media.size == 1) {
                holder.itemView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
                holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                Glide.with(holder.itemView)
                    .load(Uri.parse(getItem(position).media[0].media_url))
                    .fitCenter()
                    .into(holder.itemView.findViewById(R.id.image))
            } else if (getItem(position).media.size > 1) {
                holder.itemView.findViewById<ImageView>(R.id.image).visibility = View.GONE
                holder.itemView.findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                val recyclerView: RecyclerView = holder.itemView.findViewById(R.id.recyclerView)
                recyclerView.adapter = TextImageAdapter(false, true, getItem(position).media)
                recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 3)
            }

            Glide.with(holder.itemView)
                .load(Uri.parse(getItem(position).userinfo.headpic))
                .fitCenter()
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(holder.itemView.findViewById<ImageView>(R.id.avatar))
            holder.itemView.findViewById<TextView>(R.id.nickName).text = getItem(position).userinfo.nickname
            // The quote box shows only when the parent comment, its user info and non-empty
            // content are all present. Otherwise it is hidden, so a recycled row does not keep an
            // older quote.
            if (getItem(position).parent_comment != null && getItem(position).parent_comment.userinfo != null && !TextUtils.isEmpty(getItem(position).parent_comment.content)) {
                holder.itemView.findViewById<LinearLayout>(R.id.commentReply).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.replyContent).text =
                    getItem(position).parent_comment.userinfo.nickname + ": " + getItem(position).parent_comment.content
            } else {
                holder.itemView.findViewById<LinearLayout>(R.id.commentReply).visibility = View.GONE
            }
            // reply_num 0 shows the plain label without the arrow. For example, reply_num 3 sets
            // "3条回复" and shows the arrow.
            if (getItem(position).reply_num == 0) {
                holder.itemView.findViewById<ImageView>(R.id.replyArrow).visibility = View.GONE
                holder.itemView.findViewById<TextView>(R.id.tvReply).text = "回复"
            } else {
                holder.itemView.findViewById<ImageView>(R.id.replyArrow).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tvReply).text = getItem(position).reply_num.toString() + "条回复"
            }
            // Only is_like equal to 1 picks the liked icon; every other value shows the unliked
            // one.
            if (getItem(position).is_like == 1)
                holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.mipmap.icon_feed_dz1)
            else holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.mipmap.icon_dz_feed)
            holder.itemView.findViewById<TextView>(R.id.commentLikes).text = getItem(position).likes.toString()
            if (TextUtils.isEmpty(getItem(position).content))
                holder.itemView.findViewById<TextView>(R.id.content).visibility = View.GONE
            else {
                holder.itemView.findViewById<TextView>(R.id.content).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.content).text = getItem(position).content
            }
            // Listeners are replaced on every bind and read bindingAdapterPosition when tapped, so
            // they report where the row is now. itemLikes also gets the icon and count views, so
            // the caller can update them in place.
            holder.itemView.findViewById<ImageView>(R.id.like).setOnClickListener {
                if (onItemClickListener != null) {
                    onItemClickListener.itemLikes(holder.bindingAdapterPosition, holder.itemView.findViewById(R.id.like),
                        holder.itemView.findViewById(R.id.commentLikes)
                    )
                }
            }
            holder.itemView.findViewById<RelativeLayout>(R.id.reply).setOnClickListener {
                if (onItemClickListener != null) {
                    onItemClickListener.itemReply(holder.bindingAdapterPosition)
                }
            }
            holder.itemView.findViewById<ImageView>(R.id.avatar).setOnClickListener {
                if (onItemClickListener != null) {
                    onItemClickListener.avatarClick(holder.bindingAdapterPosition)
                }
            }
        }
    }

    /**
     * The last position is always the footer, including position 0 when the list is empty.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1) {
            FOOTER_VIEW
        } else {
            NORMAL_VIEW
        }
    }

    /**
     * Example: 5 comments give 6 rows. Positions 0 to 4 are comments and position 5 is the footer.
     */
    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    /**
     * Items match only when they are the same object reference, so equal data in a new object
     * counts as a different item. Contents count as unchanged whenever comment_id matches,
     * whatever the other fields hold.
     */
    object DiffCallback : DiffUtil.ItemCallback<CommentDataBean>() {
        override fun areItemsTheSame(oldItem: CommentDataBean, newItem: CommentDataBean): Boolean {
            return oldItem === newItem
        }

        override fun areContentsTheSame(oldItem: CommentDataBean, newItem: CommentDataBean): Boolean {
            return oldItem.comment_id == newItem.comment_id
        }

    }

    /**
     * Implemented by the caller; the footer row never fires these.
     */
    interface OnItemClickListener{
        fun itemLikes(position: Int, like : ImageView, likes : TextView)
        fun itemReply(position: Int)
        fun avatarClick(position: Int)
    }
}
