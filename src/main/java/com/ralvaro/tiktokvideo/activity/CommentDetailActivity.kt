/*
 * Hosts a video player in a detail screen, with a blurred thumbnail behind it, and times player
 * setup to the shared-element enter transition. initView binds the views and gives them transition
 * names. It then builds the player either when the enter transition starts or, if there is no such
 * transition, right away. initVideoView reuses the player registered as "seamless" or creates one,
 * attaches the controller and listener, and then either mirrors the existing playback state or
 * starts the url. The listener moves the player to the top of the container once it is prepared,
 * and onBackPressed unhooks the controller and listener.
 */
package com.ralvaro.tiktokvideo.activity

import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import android.os.Parcelable
import android.transition.Transition
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.app.SharedElementCallback
import androidx.core.view.ViewCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.ralvaro.common.ui.BaseActivity
import com.ralvaro.common.utils.VideoUtils
import com.ralvaro.tiktokvideo.R
import com.ralvaro.videolib.MyVideoView
import com.ralvaro.videolib.controller.CompleteView
import com.ralvaro.videolib.controller.PrepareView
import com.ralvaro.videolib.controller.VideoBottomController

import jp.wasabeef.glide.transformations.BlurTransformation

import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.GestureView
import xyz.doikki.videoplayer.player.BaseVideoView
import xyz.doikki.videoplayer.player.VideoView
import xyz.doikki.videoplayer.player.VideoViewManager

class CommentDetailActivity : BaseActivity() {
    companion object {
        /**
         * Transition names given to container and blurImage in initView; shared elements are
         * matched across screens by these strings.
         */
        const val VIEW_NAME_PLAYER_CONTAINER = "player_container"
        const val VIEW_NAME_THUMB = "thumb_container"
    }

    private lateinit var container: FrameLayout
    private lateinit var blurImage: ImageView
    private lateinit var prepareView: PrepareView
    private lateinit var listener:MyStateChangeListener

    override fun getLayoutId(): Int {
        return R.layout.activity_comment_detail
    }

    override fun initView() {
        super.initView()

        // When this screen's shared elements are snapshotted on exit, each one is forced visible
        // and fully opaque first, so the captured image is never hidden or faded.
        setExitSharedElementCallback(object : SharedElementCallback() {
            override fun onCaptureSharedElementSnapshot(
                sharedElement: View?,
                viewToGlobalMatrix: Matrix?,
                screenBounds: RectF?
            ): Parcelable {
                if (sharedElement != null) {
                    sharedElement.visibility = View.VISIBLE
                    sharedElement.alpha = 1f
                }
                return super.onCaptureSharedElementSnapshot(
                    sharedElement,
                    viewToGlobalMatrix,
                    screenBounds
                )
            }
        })

        container = findViewById(R.id.container)
        blurImage = findViewById(R.id.blurImage)
        prepareView = findViewById(R.id.prepare_view)
        ViewCompat.setTransitionName(container, VIEW_NAME_PLAYER_CONTAINER)
        ViewCompat.setTransitionName(blurImage, VIEW_NAME_THUMB)
        // A true result means the listener was attached, and initVideoView will run from
        // onTransitionStart instead.
        if (addTransitionListener().not()) {
            // 如果没有动画，直接设置VideoView
            initVideoView()
        }
    }

    override fun initData() {
        super.initData()

    }

    /**
     * Returns true only when the window has a shared-element enter transition, in which case
     * player setup is deferred to that transition's start.
     */
    private fun addTransitionListener(): Boolean {
        val transition = window.sharedElementEnterTransition
        if (transition != null) {
            // There is an entering shared element transition so add a listener to it
            transition.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition?) {
                    // Detaching here keeps a later run of the same Transition object from calling
                    // initVideoView a second time.
                    transition?.removeListener(this)
                }

                override fun onTransitionResume(transition: Transition?) {
                }

                override fun onTransitionPause(transition: Transition?) {
                }

                override fun onTransitionCancel(transition: Transition?) {
                    transition?.removeListener(this)
                }

                override fun onTransitionStart(transition: Transition?) {
                    // Set up the player as soon as the transition starts
                    initVideoView()
                }
            })
            return true
        }
        // If we reach here then there is not an entering shared element transition so we can
        // play the video immediately
        return false
    }

    private fun initVideoView() {
        // Takes the player instance registered under "seamless", so a video already playing
        // elsewhere carries on in this screen; with none registered, a new player plays the url.
        mVideoView = VideoViewManager.instance().get("seamless") as MyVideoView? ?: MyVideoView(this)

        listener = MyStateChangeListener()
        mVideoView?.addOnStateChangeListener(listener)
        // A reused player may still be attached to another parent, and adding a view that already
        // has a parent throws IllegalStateException. Index 0 makes it the first child, so later
        // children draw over it.
        VideoUtils.removeViewFormParent(mVideoView)
        container?.addView(mVideoView,0)
        val videoController = StandardVideoController(this)
        videoController.addControlComponent(ErrorView(this))
        videoController.addControlComponent(prepareView, true)
        videoController.addControlComponent(CompleteView(this))
        videoController.addControlComponent(VideoBottomController(this))
        videoController.addControlComponent(GestureView(this))
        // Keeps the controller from switching orientation while this screen is shown.
        videoController.setEnableOrientation(false)
        mVideoView?.setVideoController(videoController)

        intent.apply {
            if (getBooleanExtra("seamless_play",false)) {//如果是首页播放这次动画的视频，直接将状态复制过来
                // Copies the player's current states into the new controller so its components
                // match playback that is already running, without restarting it.
                videoController.setPlayState(mVideoView!!.currentPlayState)
                videoController.setPlayerState(mVideoView!!.currentPlayerState)
            } else {//如果不是，直接播放url
                val url = getStringExtra("url")
                mVideoView?.setUrl(url)

                mVideoView?.start()
            }

            // The thumbnail is blurred with radius 24 and downsampled by 5 before it is
            // centre-cropped into blurImage.
            Glide.with(this@CommentDetailActivity)
                .load(Uri.parse(getStringExtra("thumbUrl")))
                .centerCrop()
                .apply(RequestOptions.bitmapTransform(BlurTransformation(24, 5)))
                .into(blurImage)
        }
    }

    override fun onBackPressed() {
        // The player may be the shared "seamless" instance, so this controller and listener are
        // removed from it before the screen finishes. Without this, the player would keep calling
        // back into this activity.
        mVideoView!!.setVideoController(null)
        mVideoView?.removeOnStateChangeListener(listener)
        mVideoView = null
        super.onBackPressed()
    }

    inner class MyStateChangeListener: BaseVideoView.SimpleOnStateChangeListener(){
        override fun onPlayStateChanged(playState: Int) {
            when(playState){
                // prepared
                VideoView.STATE_PREPARED ->{
                    VideoUtils.removeViewFormParent(mVideoView)
                    container?.addView(mVideoView)
                }
            }
        }
    }
}
