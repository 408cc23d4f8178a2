/*
 * Fills a full-screen video pager from a list of video beans and reuses page views through a pool.
 * instantiateItem takes a pooled view or inflates a new one, gets its ViewHolder from the view
 * tag, binds the bean's data and adds a preload task for the page's video URL. destroyItem
 * detaches the view, removes that URL's preload task and returns the view to the pool. Taps on the
 * avatar, like, comment and zf areas go to OnItemClickListener along with the page position.
 */
package com.ralvaro.tiktokvideo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ralvaro.advertisement.ad.BlurView
import com.ralvaro.advertisement.ad.LiveAdView
import com.ralvaro.advertisement.callback.OnBlurImageListener
import com.ralvaro.advertisement.model.VipModel
import com.ralvaro.common.utils.NumberUtil
import com.ralvaro.common.utils.SpUtil
import com.ralvaro.tiktokvideo.R
import com.ralvaro.tiktokvideo.cache.PreloadManager
import com.ralvaro.tiktokvideo.model.VideoModel
import com.ralvaro.tiktokvideo.widget.TiktokView

import java.util.ArrayList
import java.util.Random

/**
 * 抖音的VideoAdapter
 * 这里我把创建的view view保存了，这样滑动列表才会顺畅。
 */
class TiktokAdapter(private val mVideoBeans: MutableList<VideoModel.DataBean>) : PagerAdapter() {
    /**
     * Views that destroyItem detaches are kept here, and instantiateItem takes them from the
     * front, so a new layout is inflated only when the pool is empty.
     */
    private val mViewPool: MutableList<View> = ArrayList()
    /**
     * The click lambdas read this field when a tap happens, so a listener set after pages exist is
     * still used.
     */
    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    private var onItemClickListener: OnItemClickListener? = null
   override fun getCount(): Int {
        return if (mVideoBeans == null) 0 else mVideoBeans.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val context = container.context
        var view: View? = null
        // Views are taken in first-in, first-out order; any pooled view can serve any position
        // because every field is bound again below.
        if (mViewPool.size > 0) {
            view = mViewPool[0]
            mViewPool.removeAt(0)
        }
        val holder: ViewHolder
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tiktok, container, false)
            holder = ViewHolder(view)
        } else {
            // Reused views carry the ViewHolder that its init stored as the tag, so the child
            // lookups run once per inflated view.
            holder = view.getTag() as ViewHolder
        }
        if (mVideoBeans != null) {
          val  dataBean = mVideoBeans[position]
            // The preload task is keyed by position; destroyItem removes it again by URL.
            if (dataBean.getVideo_url() != null) {
                //在这里添加预加载任务
                PreloadManager.getInstance(context).addPreloadTask(dataBean.getVideo_url(), position)
            }

            // When the blur overlay is active, the thumbnail is loaded only after the blur view
            // reports loadSuccess. On page 0, a user whose stored isVip flag is false has the blur
            // view registered with VipModel, while a VIP user gets a performClick on it.
            if(holder.blurView !=null && holder.blurView!!.isShowBlur) {
                if(position ==0) {
                    //模仿没vip用户
                    val isVip = SpUtil(context).getBooleanValue("isVip", false)
                    if (!isVip) {
                        VipModel.getInstance().add(holder.blurView!!)
                    }else{
                        holder.blurView?.performClick()
                    }
                }

                holder.blurView?.setImageUrl(dataBean.getVideo_img())
                holder.blurView?.setVisibility(View.VISIBLE)
                holder.blurView?.setOnBlurImageListener(object : OnBlurImageListener {
                    override fun loadSuccess() {
                        Glide.with(context)
                            .load(dataBean.getVideo_img())
                            .centerCrop()
                            .into(holder.thumb!!)
                    }
                })

            }else{
                // Without blur, the overlay is hidden and the thumbnail loads at once.
                holder.blurView?.setVisibility(View.GONE)
                Glide.with(context)
                    .load(dataBean.getVideo_img())
                    .centerCrop()
                    .into(holder.thumb!!)
            }

            //模仿广告位
            if (Random().nextInt(4)+1==1 ||position ==0) {
                holder.liveImageView?.isBannerView(true)
            }else{
                holder.liveImageView?.setVisibility(View.GONE)
            }
            
            // The avatar is cropped to a circle after centerCrop.
            Glide.with(context)
                .load(dataBean.getUserinfo().headpic)
                .centerCrop()
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(holder.avatar!!)
            if (holder.titleText != null) {
                holder.titleText!!.text = dataBean.getTitle()
            }
            if (holder.supportText != null) {
                holder.supportText!!.text =
                    NumberUtil.number2String(dataBean.getLikes())
            }
            if (holder.commentText != null) {
                // Only a comment count of exactly 0 shows the placeholder "评论". A null or non-zero
                // count goes through number2String; for example, 12 becomes number2String(12).
                holder.commentText!!.text =
                    if (dataBean.getComments() == null || dataBean.getComments() != 0) NumberUtil.number2String(
                        dataBean.getComments()
                    ) else "评论"
            }
            if (holder.zfText != null) {
                holder.zfText!!.text = NumberUtil.number2String(dataBean.getWatchs())
            }
            // An is_like value of 1 shows icon_dz1, and any other value shows icon_dz.
            if (dataBean.getIs_like() == 1) {
                holder.supportView?.setBackgroundResource(R.mipmap.icon_dz1)
            } else {
                holder.supportView?.setBackgroundResource(R.mipmap.icon_dz)
            }
        }

        // Listeners are set again on every bind, so a reused view reports its current position
        // rather than an old one.
        holder.avatar?.setOnClickListener { onItemClickListener?.avatarClick(position) }
        holder.supportLayout?.setOnClickListener {
             onItemClickListener?.supportClick(
                position,
                holder.supportView!!,
                holder.supportText!!
            )
        }
        holder.commentLayout?.setOnClickListener { onItemClickListener?.commentClick(position) }
        holder.zfLayout?.setOnClickListener { onItemClickListener?.zfClick(position) }
        holder.position = position
        container.addView(view)
        return view!!
    }

    /**
     * The bean is looked up by position before the view is pooled, so the list must still hold
     * this index when the pager destroys the page.
     */
    override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
        val view = o as View
        container.removeView(view)
        val videoBean = mVideoBeans[position]
        val url = videoBean.getVideo_url()
        PreloadManager.getInstance(container.context).removePreloadTask(url)
        mViewPool.add(view)
    }

    /**
     * instantiateItem returns the page view itself as the key, so matching is by equality with
     * that view.
     */
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }

   /**
    * Finds the page's child views once. The title, thumb and blurView are searched inside
    * tiktokView, so they stay null when tiktokView is missing, and setTag lets instantiateItem
    * recover this holder later.
    */
   inner class ViewHolder(itemView: View) {
        var tiktokView: TiktokView? = null
        var titleText: TextView? = null
        var thumb: ImageView? = null
        var blurView: BlurView? = null
        var mPlayerContainer //view _container
                : FrameLayout? = null
        var position = 0
        var supportLayout: LinearLayoutCompat? = null
        var commentLayout: LinearLayoutCompat? = null
        var zfLayout: LinearLayoutCompat? = null
        var supportText: TextView? = null
        var commentText: TextView? = null
        var zfText: TextView? = null
        var avatar: ImageView? = null
        var supportView: ImageView? = null
        var liveImageView : LiveAdView?=null

        init {

            liveImageView = itemView.findViewById<View>(R.id.liveLayout) as LiveAdView?
            tiktokView = itemView.findViewById<View>(R.id.tiktok_View) as TiktokView?
            titleText = tiktokView?.findViewById<View>(R.id.title) as TextView?
            thumb = tiktokView?.findViewById<View>(R.id.iv_thumb) as ImageView?
            blurView =  tiktokView?.findViewById<View>(R.id.blurView) as BlurView?
            mPlayerContainer = itemView.findViewById<View>(R.id.container) as FrameLayout?
            supportLayout =
                itemView.findViewById<View>(R.id.supportLayout) as LinearLayoutCompat?
            commentLayout =
                itemView.findViewById<View>(R.id.commentLayout) as LinearLayoutCompat?
            zfLayout = itemView.findViewById<View>(R.id.zfLayout) as LinearLayoutCompat?
            supportText = itemView.findViewById<View>(R.id.supportText) as TextView?
            commentText = itemView.findViewById<View>(R.id.commentText) as TextView?
            zfText = itemView.findViewById<View>(R.id.zfText) as TextView?
            avatar = itemView.findViewById<View>(R.id.avatar) as ImageView?
            supportView = itemView.findViewById<View>(R.id.supportView) as ImageView?
            itemView.setTag(this)
        }
    }

    interface OnItemClickListener {
        fun avatarClick(position: Int)
        /**
         * supportClick receives the like icon and count views, so the listener can update them
         * directly.
         */
        fun supportClick(
            position: Int,
            view: ImageView,
            text: TextView
        )

        fun commentClick(position: Int)
        fun zfClick(position: Int)
    }


}
