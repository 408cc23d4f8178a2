/*
 * startShimmer shows the view and runs an endless animator whose value positions the gradient
 * band; each tick stores the value and redraws. hideShimmer and detaching from the window both
 * cancel it.
 */
package com.ralvaro.tiktokvideo.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * The lists' loading placeholder: grey blocks of a video row with a light band sweeping across
 * them, from startShimmer until hideShimmer.
 */
class ShimmerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var offset = 0f
    /**
     * The band's centre is width times the value, so for width 360 it runs from -360 to 720; with
     * the band a third of the width on each side, it starts and ends off the view.
     */
    private val animator = ValueAnimator.ofFloat(-1f, 2f).apply {
        duration = 1200
        repeatCount = ValueAnimator.INFINITE
        addUpdateListener {
            offset = it.animatedValue as Float
            invalidate()
        }
    }

    fun startShimmer() {
        visibility = VISIBLE
        animator.start()
    }

    fun hideShimmer() {
        animator.cancel()
        visibility = GONE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val band = width * offset
        // Rebuilt every frame because the band moves; CLAMP keeps everything outside the band
        // light grey.
        paint.shader = LinearGradient(band - width / 3f, 0f, band + width / 3f, 0f,
            intArrayOf(Color.LTGRAY, Color.WHITE, Color.LTGRAY), null, Shader.TileMode.CLAMP)
        // One row: the video block, then the author's avatar and a title line
        val pad = width / 24f
        canvas.drawRect(0f, 0f, width.toFloat(), height * 0.6f, paint)
        canvas.drawCircle(pad * 2, height * 0.7f, pad, paint)
        canvas.drawRect(pad * 4, height * 0.68f, width * 0.7f, height * 0.72f, paint)
        canvas.drawRect(pad, height * 0.8f, width - pad, height * 0.84f, paint)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling leaves the visibility unchanged, so startShimmer is needed again after
        // reattaching.
        animator.cancel()
    }
}
