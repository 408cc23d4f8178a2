/*
 * Pull-to-refresh header that inflates a tab bar and a refresh header over a CustomRelativeLayout
 * and reacts to its drag callbacks. While the user drags down, touchMove slides the tab bar and
 * fades it out. Past half the tab bar's height, the refresh header moves along with the finger and
 * fades in. On release, touchUp animates both views back and, if the header reached full opacity,
 * sets isRefresh and calls doRefresh. Until refreshFinish clears isRefresh, drags are ignored.
 */
package com.ralvaro.common.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.LinearLayoutCompat

import com.ralvaro.common.R
import com.ralvaro.common.utils.Loge

class RefreshHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private var tabLayout: LinearLayout? = null
    private var refreshHeader: LinearLayoutCompat? = null
    private var container: CustomRelativeLayout? = null
    /**
     * Offset of the last drag step that touchMove accepted; touchUp reads it to decide whether the
     * header had moved.
     */
    private var offSetY = 0F
    /**
     * Set when a refresh starts; cleared only by refreshFinish.
     */
    private var isRefresh = false
    private var onRefreshListener: OnRefreshListener? = null

    interface OnRefreshListener {
        fun doRefresh()
    }

    init {
        // Inflates into this view, so the ids below are looked up among its own children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_header, this, true)
        tabLayout = rootView.findViewById(R.id.tabLayout)
        refreshHeader = rootView.findViewById(R.id.refreshHeader)
        container = rootView.findViewById(R.id.container)

        container?.setOnTouchListener(object : CustomRelativeLayout.OnTouchListener {
            override fun touchUp(offset: Float) {
                // Read before the fade below, whose animator sets the alpha to 1 as it starts.
                val alpha = refreshHeader?.alpha!!
                Loge.out("alpha = $alpha")
                if (!isRefresh) {
                    ObjectAnimator.ofFloat(tabLayout, "translationY", 0f).apply {
                        duration = 300
                        start()
                    }
                    ObjectAnimator.ofFloat(tabLayout, "alpha", 0f, 1f).apply {
                        duration = 300
                        start()
                    }
                    // tabLayout height is an Int, so halving it uses integer division: a height of
                    // 101 gives 50.
                    if (offSetY >= tabLayout?.height!! / 2) {
                        ObjectAnimator.ofFloat(refreshHeader, "translationY", 0f).apply {
                            duration = 300
                            start()
                        }
                        ObjectAnimator.ofFloat(refreshHeader, "alpha", 1f, 0f).apply {
                            duration = 300
                            start()
                        }
                    }
                }
                // With a tab bar 100 tall, the header is fully opaque once the drag reaches 90,
                // since 90/100 + 0.1 = 1.
                if (alpha >= 1f) {
                    isRefresh = true
                    onRefreshListener?.doRefresh()
                }
            }

            override fun touchMove(offset: Float) {
                // Steps beyond the tab bar's height are dropped, so views and offSetY keep their
                // values from the last accepted step.
                if (offset <= tabLayout?.height!! && !isRefresh) {
                    offSetY = offset
                    ObjectAnimator.ofFloat(tabLayout, "translationY", offset).apply {
                        duration = 0
                        start()
                    }
                    // The tab bar is fully transparent at half its height; with a height of 100,
                    // an offset of 25 gives alpha 0.5.
                    tabLayout?.alpha = 1f - offset / tabLayout?.height!! * 2
                    if (offset >= tabLayout?.height!! / 2) {
                        ObjectAnimator.ofFloat(refreshHeader, "translationY", offset).apply {
                            duration = 0
                            start()
                        }
                    }
                    refreshHeader?.alpha = (offset / tabLayout?.height!! + 0.1f)
                }
            }
        })
    }

    /**
     * Only clears the flag, which lets drags and the reset on release take effect again; no view
     * is moved here.
     */
    fun refreshFinish() {
        isRefresh = false
    }

    fun setOnRefreshListener(onRefreshListener: OnRefreshListener) {
        this.onRefreshListener = onRefreshListener
    }
}
