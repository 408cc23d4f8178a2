package com.ralvaro.common.utils

import android.view.View
import android.view.ViewGroup

/**
 * The helper does nothing for null, or for a view whose parent is not a ViewGroup.
 */
class VideoUtils {
    companion object {
        /**
         * Detaches the view from its parent, so that it can be added elsewhere.
         */
        fun removeViewFormParent(view: View?) {
            (view?.parent as? ViewGroup)?.removeView(view)
        }
    }
}
