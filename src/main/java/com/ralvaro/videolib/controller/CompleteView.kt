package com.ralvaro.videolib.controller

import android.content.Context
import android.util.AttributeSet

/**
 * Shows when a video has played to its end, with a button that plays it again, as DKPlayer's
 * complete view does.
 */
class CompleteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : xyz.doikki.videocontroller.component.CompleteView(context, attrs, defStyleAttr)
