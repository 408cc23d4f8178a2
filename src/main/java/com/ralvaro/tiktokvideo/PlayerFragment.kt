/*
 * Shows one video page. The fragment reads its VideoModel.DataBean and position from its
 * arguments, queues a preload of the video URL, and fills in the cover, avatar, title and
 * counters. It plays only while resumed: each onResume builds a new VideoView with a
 * TikTokController in the container, and onPause releases and detaches it, so the two must stay
 * paired.
 */
package com.ralvaro.tiktokvideo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.ralvaro.common.utils.NumberUtil
import com.ralvaro.common.utils.VideoUtils
import com.ralvaro.tiktokvideo.cache.PreloadManager
import com.ralvaro.tiktokvideo.model.VideoModel
import com.ralvaro.tiktokvideo.widget.TikTokController
import com.ralvaro.tiktokvideo.widget.render.TikTokRenderViewFactory
import kotlinx.coroutines.Job
import xyz.doikki.videoplayer.controller.IControlComponent
import xyz.doikki.videoplayer.player.VideoView

class PlayerFragment(): Fragment() {
    // The video and its position travel in the arguments, so a fragment the system recreates
    // has them too.
    constructor(videoModel: VideoModel.DataBean, position: Int) : this() {
        arguments = Bundle().apply {
            putString("videoModel", Gson().toJson(videoModel))
            putInt("position", position)
        }
    }
    /**
     * Decoded lazily on first use, after the constructor has stored the arguments.
     * requireArguments throws if the no-argument constructor was used without arguments.
     */
    private val videoModel by lazy { Gson().fromJson(requireArguments().getString("videoModel"), VideoModel.DataBean::class.java) }
    private val position by lazy { requireArguments().getInt("position") }
    private var mVideoView: VideoView?=null
    private var mController: TikTokController?=null
    private var job: Job?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hands the URL and this page's position to the shared PreloadManager as soon as the view
        // exists, before any playback starts.
        PreloadManager.getInstance(context).addPreloadTask(videoModel.video_url, position)

        Glide.with(this)
            .load(videoModel.video_img)
            .centerCrop()
            .into(requireView().findViewById(R.id.iv_thumb))
        // The thumbnail is loaded and then hidden right away, so Glide still fills it while it
        // stays invisible.
        requireView().findViewById<ImageView>(R.id.iv_thumb).visibility = View.INVISIBLE
        Glide.with(this)
            .load(videoModel.userinfo.headpic)
            .centerCrop()
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(requireView().findViewById(R.id.avatar))

        requireView().findViewById<TextView>(R.id.title).text = videoModel.title
        val supportText=requireView().findViewById<TextView>(R.id.supportText)
        supportText.text=NumberUtil.number2String(videoModel.likes)
        val commentText=requireView().findViewById<TextView>(R.id.commentText)
        commentText.text=NumberUtil.number2String(videoModel.comments)
        val zfText=requireView().findViewById<TextView>(R.id.zfText)
        zfText.text=NumberUtil.number2String(videoModel.watchs)
        // Only is_like equal to 1 shows icon_dz1. Any other value, such as 0, shows icon_dz.
        if (videoModel.is_like==1){
            requireView().findViewById<ImageView>(R.id.supportView).setBackgroundResource(R.mipmap.icon_dz1)
        }else{
            requireView().findViewById<ImageView>(R.id.supportView).setBackgroundResource(R.mipmap.icon_dz)
        }
    }

    override fun onResume() {
        super.onResume()
        createPlayer()
        startPlay()
    }

    override fun onPause() {
        super.onPause()
        // Frees the media player whenever the page leaves the foreground, and takes it out of the
        // page. onResume builds a fresh one.
        mVideoView?.release()
        VideoUtils.removeViewFormParent(mVideoView)
    }

    /**
     * Must run after onViewCreated because it looks up views. The old mVideoView reference is
     * simply replaced.
     */
    private fun createPlayer() {
        mVideoView = VideoView(requireContext()).apply {
            setLooping(true)
        }

        mVideoView?.apply {
            setRenderViewFactory(TikTokRenderViewFactory.create())
        }
        mController = TikTokController(requireContext())
        mVideoView?.setVideoController(mController)
        mVideoView?.setUrl(videoModel.video_url)

        val tiktokView = requireView().findViewById<View>(R.id.tiktok_View)
        // tiktok_View is cast to IControlComponent, so its class must implement that interface or
        // this throws ClassCastException. mController was set just above, so the !! cannot fail.
        mController!!.addControlComponent(tiktokView as IControlComponent, true)
        // Detaches the new player from any parent before adding it, because a view can have only
        // one parent.
        VideoUtils.removeViewFormParent(mVideoView)
        val container = requireView().findViewById<FrameLayout>(R.id.container)
        container.addView(mVideoView)
    }
    private fun startPlay() {
        mVideoView?.start()
    }
}
