/*
 * Watches touches passing through the layout and reports downward drags to a listener, which
 * RefreshHeader uses as a pull-to-refresh gesture. ACTION_DOWN records the start y. Each later
 * event is measured against it, and the canRefresh flag decides whether a downward move is
 * consumed here or passed on.
 */
package com.ralvaro.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class CustomRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RelativeLayout(context, attrs) {
    /**
     * Y of the last ACTION_DOWN; every reported offset is measured from it.
     */
    private var touchY = 0F
    private var onTouchListener: OnTouchListener? = null
    private var canRefresh: Boolean = true

    interface OnTouchListener {
        fun touchUp(offset: Float)
        fun touchMove(offset: Float)
    }

    fun setOnTouchListener(onTouchListener: OnTouchListener) {
        this.onTouchListener = onTouchListener
    }

    fun canRefresh(canRefresh: Boolean) {
        this.canRefresh = canRefresh
    }

    /**
     * Upward moves always reach the children. A downward move (including zero) while canRefresh is
     * set goes to touchMove, and returning true keeps it from the children. ACTION_UP still
     * reaches super after touchUp.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    touchY = ev.y
                }
                MotionEvent.ACTION_MOVE -> {
                    if (ev.y - touchY < 0) return super.dispatchTouchEvent(ev)
                    else if (canRefresh) {
                        onTouchListener?.touchMove(ev.y - touchY)
                        return true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // touchUp fires only when the finger ends below its start, for example at an
                    // offset of 40 for a press at 100 released at 140.
                    if (ev.y - touchY > 0) onTouchListener?.touchUp(ev.y - touchY)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
