/*
 * Adapts a feed of video items into full-width rows, each backed by the item_video_feed layout,
 * and forwards taps on a row back to the host. Rows are added through addData, which also queues
 * each new video except the first of every batch for preloading. onBindViewHolder then fills a
 * VideoHolder: it shows or hides the ad view, live entry and red dot, sets the texts and avatar,
 * loads the blurred background and the cover, and sizes the container and cover from the video's
 * aspect ratio. An author set with setUserInfo replaces every row's own avatar and nickname.
 */
package com.ralvaro.tiktokvideo.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.ralvaro.advertisement.ad.BlurView
import com.ralvaro.advertisement.ad.LiveAdView
import com.ralvaro.advertisement.ad.NewFeedAdView
import com.ralvaro.advertisement.callback.OnBlurImageListener
import com.ralvaro.common.utils.DensityUtil
import com.ralvaro.common.utils.NumberUtil
import com.ralvaro.networklib.model.ADConfigBean
import com.ralvaro.tiktokvideo.R
import com.ralvaro.tiktokvideo.cache.PreloadManager
import com.ralvaro.tiktokvideo.model.VideoModel
import com.ralvaro.videolib.controller.PrepareView
import com.ralvaro.videolib.controller.VideoBottomController
import jp.wasabeef.glide.transformations.BlurTransformation
import java.util.Random

class VideoRecyclerViewAdapter(private val context: Context) :
    RecyclerView.Adapter<VideoRecyclerViewAdapter.VideoHolder>() {
    /**
     * Backing rows in display order; only addData changes it, so positions in the click callbacks
     * index into this list.
     */
    private val videoList = ArrayList<VideoModel.DataBean>()
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * When set, the avatar and nickname shown on every row come from this author instead of each
     * item's own userinfo.
     */
    private var userInfo: VideoModel.DataBean.UserBean? = null
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_feed, parent, false)
        return VideoHolder(view)
    }

    /**
     * Does not notify the adapter, so only rows bound after this call show the new author.
     */
    fun setUserInfo(userInfo: VideoModel.DataBean.UserBean) {
        this.userInfo = userInfo

    }

    /**
     * Binds one row; every branch sets visibility or content explicitly because holders are
     * recycled between positions.
     */
    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        val model = videoList[position]
        val adInfo = model.adInfo
        // Since && binds tighter than ||, the ad view is shown when adInfo has google == 1 or has
        // a non-null adid; a null adInfo hides it.
        if (null != adInfo && adInfo.google == 1 || adInfo?.adid != null) {
            holder.feedAdView?.setVisibility(View.VISIBLE)
            holder.feedAdView?.putAdInfo(adInfo)
        } else {
            holder.feedAdView?.setVisibility(View.GONE)
        }
        val media_width = model.media_width
        val media_height = model.media_height
        val windowWidth =
            DensityUtil.getWindowWidth(
                context
            ).toFloat()
        val defaultHeight = DensityUtil.dip2px(
            context, 360f
        ).toFloat()
        // Height-to-width ratio of the video, compared below with defaultHeight / windowWidth to
        // choose between a fixed-height or a full-width layout.
        val videoHWRate = media_height.toFloat() / media_width
        // Alternates between two background colours by even and odd position.
        val color = if (position % 2 == 0) Color.parseColor("#F1D8E0") else Color.parseColor("#D0C7C1")
        holder.container?.setBackgroundColor(color)
        val headpic = if (userInfo == null) model.userinfo.headpic else userInfo!!.headpic
        val nickname = if (userInfo == null) model.userinfo.nickname else userInfo!!.nickname
        holder.author?.setText(nickname)
        holder.content?.setText(model.title)
        holder.support!!.text = NumberUtil.number2String(model.likes)
        // A count of exactly 0 shows a fixed label instead of the number.
        holder.comment!!.text =
            if ((model.comments == null || model.comments != 0)) NumberUtil.number2String(model.comments) else "评论"
        Glide.with(holder.header!!.context)
            .load(Uri.parse(headpic))
            .fitCenter()
            .apply(
                RequestOptions.bitmapTransform(CircleCrop())
            )
            .into(holder.header!!)
        // Random 1..4; the live entry is always set up on the first item
        val showLive = Random().nextInt(4) + 1

        // The live entry is set up when the draw hits 1 or the row is first; otherwise it is
        // hidden.
        if (showLive == 1 || position == 0) {
            holder.liveImageLayout?.isBannerView(false)
        } else {
            holder.liveImageLayout?.setVisibility(View.GONE)
        }
        // Reuses the same draw, so the red dot appears only on rows where the draw hit 1 and that
        // have at least one comment.
        if (showLive == 1 && model.comments > 0) {
            holder.redPot!!.visibility = View.VISIBLE
        } else holder.redPot!!.visibility = View.GONE
        holder.zf!!.text = NumberUtil.number2String(model.watchs)
        // An is_like of 1 shows the filled like icon; any other value shows the plain one.
        if (model.is_like == 1) {

            holder.ivSupport!!.setImageResource(R.mipmap.icon_dz_feed1)
        } else holder.ivSupport!!.setImageResource(R.mipmap.icon_dz_feed)
        // When the BlurView reports it is showing a blur, both images load only after its
        // loadSuccess callback; otherwise the BlurView is hidden and the same two loads start at
        // once.
        if (holder.blurView?.isShowBlur == true) {
            holder.blurView?.setImageUrl(model.video_img)
            holder.blurView?.setVisibility(View.VISIBLE)
            holder.blurView?.setOnBlurImageListener(object : OnBlurImageListener {
                override fun loadSuccess() {
                    // BlurTransformation takes a blur radius of 24 and a downsampling factor of 5
                    // for the background copy of the cover.
                    Glide.with(holder.blurImage!!.context)
                        .load(Uri.parse(model.video_img))
                        .fitCenter()
                        .apply(
                            RequestOptions.bitmapTransform(
                                BlurTransformation(24, 5)
                            )
                        )
                        .into(holder.blurImage!!)

                    Glide.with(holder.coverImage!!.context)
                        .load(Uri.parse(model.video_img))
                        .fitCenter()
                        .listener(object : RequestListener<Drawable?> {
                            // Resizes the cover only once the image is ready; returning false lets
                            // Glide still put the drawable into the view itself.
                            override fun onResourceReady(
                                resource: Drawable?,
                                model: Any,
                                target: Target<Drawable?>,
                                dataSource: DataSource,
                                isFirstResource: Boolean,
                            ): Boolean {
                                val params = holder.coverImage!!.getLayoutParams() as FrameLayout.LayoutParams
                                params.gravity = Gravity.CENTER
                                // With a window 1080 px wide and 360 dp equal to 1080 px, the
                                // threshold is 1.0. A 720x1280 video (ratio 1.78) gets width
                                // 720*1080/1280 = 607 and height 1080. A 1280x720 video (ratio
                                // 0.56) gets width 1080 and height 1080*720/1280 = 607.
                                if (defaultHeight / windowWidth <= videoHWRate) {
                                    params.width = (media_width * defaultHeight / media_height).toInt()
                                    params.height = defaultHeight.toInt()
                                } else {
                                    params.width = windowWidth.toInt()
                                    params.height = (windowWidth * media_height / media_width).toInt()
                                }
                                holder.coverImage!!.setLayoutParams(params)
                                return false
                            }

                            // Returning false leaves failure handling to Glide; the cover keeps
                            // its previous layout params.
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any,
                                target: Target<Drawable?>,
                                isFirstResource: Boolean,
                            ): Boolean {
                                return false
                            }
                        })
                        .into(holder.coverImage!!)
                }

            })

        } else {
            holder.blurView?.setVisibility(View.GONE)
            Glide.with(holder.blurImage!!.context)
                .load(Uri.parse(model.video_img))
                .fitCenter()
                .apply(
                    RequestOptions.bitmapTransform(
                        BlurTransformation(24, 5)
                    )
                )
                .into(holder.blurImage!!)
            Glide.with(holder.coverImage!!.context)
                .load(Uri.parse(model.video_img))
                .fitCenter()
                .listener(object : RequestListener<Drawable?> {
                    // Same sizing as in the delayed path above, run when the cover is ready.
                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any,
                        target: Target<Drawable?>,
                        dataSource: DataSource,
                        isFirstResource: Boolean,
                    ): Boolean {
                        val params = holder.coverImage!!.getLayoutParams() as FrameLayout.LayoutParams
                        params.gravity = Gravity.CENTER
                        if (defaultHeight / windowWidth <= videoHWRate) {
                            params.width = (media_width * defaultHeight / media_height).toInt()
                            params.height = defaultHeight.toInt()
                        } else {
                            params.width = windowWidth.toInt()
                            params.height = (windowWidth * media_height / media_width).toInt()
                        }
                        holder.coverImage!!.setLayoutParams(params)
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<Drawable?>,
                        isFirstResource: Boolean,
                    ): Boolean {
                        return false
                    }
                })
                .into(holder.coverImage!!)
        }


        // The container is centred in its RelativeLayout parent and always spans the width. Its
        // height is the 360 dp default for tall videos, or the width scaled by the video ratio for
        // wider ones, so it matches the cover's box.
        val containerLP = holder.container?.getLayoutParams() as RelativeLayout.LayoutParams
        containerLP.addRule(RelativeLayout.CENTER_IN_PARENT)
        if (defaultHeight / windowWidth <= videoHWRate) {
            containerLP.width = RelativeLayout.LayoutParams.MATCH_PARENT
            containerLP.height = defaultHeight.toInt()
        } else {
            containerLP.width = RelativeLayout.LayoutParams.MATCH_PARENT
            containerLP.height = (windowWidth * media_height / media_width).toInt()
        }
        holder.container?.setLayoutParams(containerLP)

        // The listeners capture the position at bind time. The comment tap also passes the
        // container's on-screen x and y so the host can start its UI from that point.
        holder.layoutComment?.setOnClickListener {
            var location = IntArray(2)
            holder.container?.getLocationOnScreen(location)
            onItemClickListener?.itemComment(position, location)
        }
        holder.layoutSupport?.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener!!.itemSupport(position, holder.ivSupport!!, holder.support!!)
            }
        }
        holder.layoutShare?.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener!!.itemShare(position)
            }
        }
        holder.header?.setOnClickListener {
            if (onItemClickListener != null) {
                onItemClickListener!!.avatarClick(position)
            }
        }
        // Stored so code that gets the holder back from the item view's tag knows which row it
        // shows.
        holder.mPosition = position
    }

    override fun getItemCount(): Int {
        return videoList.size
    }

    /**
     * Appends a batch of rows, or replaces all rows when needClear is true.
     */
    fun addData(list: List<VideoModel.DataBean>, needClear: Boolean) {
        if (needClear) {
            videoList.clear()
        }
        // Read after the optional clear, so it is 0 for a replacement and the old count for an
        // append. For example, appending 5 rows to 10 reports the range starting at 10 with a
        // count of 5.
        val lastSize: Int = videoList.size
        // Preload every item of the new list except the first one
        for (index in 1 until list.size) {
            // The second argument is the item's index within the incoming batch, not its adapter
            // position.
            PreloadManager.getInstance(context).addPreloadTask(list[index].video_url, index)
        }
        videoList.addAll(list)
        // A cleared list is reported whole; appended rows as inserted after the old ones.
        if (needClear) notifyDataSetChanged() else notifyItemRangeInserted(lastSize, list.size)
    }

    /**
     * Callbacks for row actions. Each gets the adapter position of the tapped row; itemSupport
     * also gets the like icon and count views so the host can update them in place.
     */
    open interface OnItemClickListener {
        fun itemComment(position: Int, startLocation: IntArray)
        fun itemSupport(position: Int, image: ImageView, textView: TextView)
        fun itemShare(position: Int)
        fun avatarClick(position: Int)
        fun adClick(position: Int, adModel: ADConfigBean)
    }

    /**
     * Looks up each child view once per holder. The cover image is searched inside the prepare
     * view rather than the whole row, so it is null when prepare_view is absent.
     */
    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Adapter position of the row last bound into this holder, written at the end of
         * onBindViewHolder.
         */
        var mPosition = 0
        var mPrepareView: PrepareView? = null

        var blurView: BlurView? = null
        var liveImageLayout: LiveAdView?
        var feedAdView: NewFeedAdView?
        var layoutContainer: RelativeLayout?
        var bottomController: VideoBottomController?
        var container: FrameLayout?
        var ivComment: ImageView?
        var share: ImageView?
        var coverImage: ImageView? = null
        var blurImage: ImageView? = null
        var header: ImageView? = null
        var author: TextView? = null
        var content: TextView? = null
        var support: TextView? = null
        var comment: TextView? = null
        var zf: TextView? = null
        var ivSupport: ImageView? = null
        var footer: LinearLayout? = null
        var layoutSupport: LinearLayout? = null
        var layoutComment: RelativeLayout? = null
        var layoutShare: LinearLayout? = null
        var adFooter: ConstraintLayout? = null
        var redPot: View? = null

        init {
            blurView = itemView.findViewById<BlurView>(R.id.blurView)
            liveImageLayout = itemView.findViewById(R.id.liveLayout)
            feedAdView = itemView.findViewById(R.id.adLayout)
            layoutContainer = itemView.findViewById(R.id.layoutContainer)
            bottomController = itemView.findViewById(R.id.bottom)
            mPrepareView = itemView.findViewById(R.id.prepare_view)
            container = itemView.findViewById(R.id.container)
            ivComment = itemView.findViewById(R.id.ivComment)
            share = itemView.findViewById(R.id.share)
            coverImage = mPrepareView?.findViewById(R.id.thumb)
            blurImage = itemView.findViewById(R.id.blurImage)
            header = itemView.findViewById(R.id.header)
            author = itemView.findViewById(R.id.author)
            content = itemView.findViewById(R.id.content)
            support = itemView.findViewById(R.id.support)
            comment = itemView.findViewById(R.id.comment)
            zf = itemView.findViewById(R.id.zf)
            ivSupport = itemView.findViewById(R.id.ivSupport)
            footer = itemView.findViewById(R.id.footer)
            layoutSupport = itemView.findViewById(R.id.layoutSupport)
            layoutComment = itemView.findViewById(R.id.layoutComment)
            layoutShare = itemView.findViewById(R.id.layoutShare)
            redPot = itemView.findViewById(R.id.redPot)

            // Stores the holder on its root view so code that only has the view can get back to
            // these fields.
            itemView.setTag(this)

        }
    }

}
