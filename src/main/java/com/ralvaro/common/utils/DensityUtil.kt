/*
 * Converts between dp and pixels with the display density, adding 0.5 before truncating so the
 * result rounds: 10 dp at density 1.5 is 15.5, so 15 px; 3 dp gives 4.5 + 0.5, so 5 px.
 */
package com.ralvaro.common.utils

import android.content.Context

class DensityUtil {
    companion object {
        fun dip2px(context: Context, dpValue: Float): Int =
            (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

        fun px2dip(context: Context, pxValue: Float): Int =
            (pxValue / context.resources.displayMetrics.density + 0.5f).toInt()

        fun getWindowWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

        fun getWindowHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
    }
}
