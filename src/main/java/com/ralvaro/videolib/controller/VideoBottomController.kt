package com.ralvaro.videolib.controller

import android.content.Context
import android.util.AttributeSet
import android.view.View
import xyz.doikki.videocontroller.R
import xyz.doikki.videocontroller.component.VodControlView

/**
 * The bar under a playing video: play/pause, times and the seek bar, shown with the controller
 * while playing or paused. The players here never go full screen, so its full-screen button is
 * hidden.
 */
class VideoBottomController @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VodControlView(context, attrs, defStyleAttr) {

    init {
        // R.id.fullscreen must exist in VodControlView's own layout; if it is missing, setting
        // visibility throws a NullPointerException.
        findViewById<View>(R.id.fullscreen).visibility = View.GONE
    }
}
