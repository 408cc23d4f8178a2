/*
 * isSlidingEnable sets a flag that both touch methods read on every event, so a change takes
 * effect from the next touch.
 */
package com.ralvaro.tiktokvideo.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager whose swiping can be turned off (while a comment panel is open).
 */
class MyViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    private var slidingEnable = true

    fun isSlidingEnable(enable: Boolean) {
        slidingEnable = enable
    }

    /**
     * With the flag false, both methods return false without calling super, so the pager never
     * takes the gesture and touches stay with its pages.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = slidingEnable && super.onInterceptTouchEvent(ev)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean = slidingEnable && super.onTouchEvent(ev)
}
