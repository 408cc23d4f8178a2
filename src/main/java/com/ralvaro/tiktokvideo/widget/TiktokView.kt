package com.ralvaro.tiktokvideo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import com.ralvaro.tiktokvideo.R
import xyz.doikki.videoplayer.controller.ControlWrapper
import xyz.doikki.videoplayer.controller.IControlComponent
import xyz.doikki.videoplayer.player.VideoView

/**
 * The overlay of a feed page (title, thumb, blur and banner are its children in item_tiktok). The
 * thumb covers the page until the video plays; a tap pauses and resumes it.
 */
class TiktokView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), IControlComponent {
    private var thumb: ImageView? = null
    private var mControlWrapper: ControlWrapper? = null

    init {
        // mControlWrapper is null until attach, so taps before then do nothing.
        setOnClickListener { mControlWrapper?.togglePlay() }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // thumb stays null if the inflated children have no iv_thumb; the ?. calls below then skip
        // it.
        thumb = findViewById(R.id.iv_thumb)
    }

    override fun attach(controlWrapper: ControlWrapper) {
        mControlWrapper = controlWrapper
    }

    override fun getView(): View = this

    override fun onPlayStateChanged(playState: Int) {
        // Only idle and playing change the thumb. Preparing, paused, error and other states leave
        // it as it is, so a paused video stays uncovered.
        when (playState) {
            VideoView.STATE_IDLE -> thumb?.visibility = View.VISIBLE
            VideoView.STATE_PLAYING -> thumb?.visibility = View.GONE
        }
    }

    /**
     * The overlay does not follow controller visibility, player mode, progress or lock, so these
     * stay empty.
     */
    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {}
}
