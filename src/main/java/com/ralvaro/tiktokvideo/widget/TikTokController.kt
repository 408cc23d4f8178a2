package com.ralvaro.tiktokvideo.widget

import android.content.Context
import android.util.AttributeSet
import xyz.doikki.videoplayer.controller.BaseVideoController

/**
 * The feed's controller: no views of its own, the current page's TiktokView is its component.
 */
class TikTokController @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseVideoController(context, attrs) {
    /**
     * Layout id 0 means the controller inflates nothing; the attached components supply every
     * view.
     */
    override fun getLayoutId(): Int = 0
}
