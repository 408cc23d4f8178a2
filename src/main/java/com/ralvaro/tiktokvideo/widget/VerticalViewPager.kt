package com.ralvaro.tiktokvideo.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager that pages vertically: each page is moved from the side to above or below, and
 * touches are handed to the pager with x and y swapped.
 */
class VerticalViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    init {
        // -width × position cancels the pager's own sideways shift, and height × position moves
        // the page vertically: position 1 sits directly below.
        setPageTransformer(false) { page: View, position: Float ->
            page.translationX = page.width * -position
            page.translationY = page.height * position
        }
    }

    /**
     * Changes ev itself and returns it. Swapping twice gives back the original point, apart from
     * float rounding.
     */
    private fun swapXY(ev: MotionEvent): MotionEvent {
        // Each coordinate is scaled by its share of the other axis. On 360×640, y 320 becomes x
        // 180 and x 90 becomes y 160.
        ev.setLocation(ev.y / height * width, ev.x / width * height)
        return ev
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swapXY(ev))
        // back to the caller's coordinates
        swapXY(ev)
        return intercepted
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = super.onTouchEvent(swapXY(ev))
}
