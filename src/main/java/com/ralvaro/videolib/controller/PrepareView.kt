package com.ralvaro.videolib.controller

import android.content.Context
import android.util.AttributeSet

/**
 * What shows before a video plays: the R.id.thumb cover (its parent a FrameLayout), the play button
 * and, while preparing, the loading spinner. It hides once playing starts and shows again when
 * the player goes back to idle, as DKPlayer's prepare view does.
 */
class PrepareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : xyz.doikki.videocontroller.component.PrepareView(context, attrs, defStyleAttr)
