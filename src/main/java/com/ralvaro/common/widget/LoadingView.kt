/*
 * Draws three filled dots in a row at the view's centre and pulses their radii while a coroutine
 * on the main thread runs. show starts that loop and hide cancels it. Detaching cancels the loop
 * too, and reattaching restarts it only if it had been cancelled while the view stayed visible.
 */
package com.ralvaro.common.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.ralvaro.common.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.sin

class LoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var mWidth = 0
    private var mHeight = 0
    private var angleOffset = 0f
    /**
     * Base dot radius; the loop swings each radius 6 either side of it, from 10 to 22.
     */
    private val defaultRadius = 16f
    private var radius1 = defaultRadius
    private var radius2 = defaultRadius
    private var radius3 = defaultRadius
    /**
     * Distance from the middle dot's centre to each outer dot's centre.
     */
    private var spacing = 55f
    private val fillCirclePaint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    /**
     * The running pulse loop; null until show is first called.
     */
    private var job: Job? = null

    /**
     * A color attribute of 0, or none set, falls back to black.
     */
    init {
        val ta: TypedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.LoadingView, 0, 0
        )
        try {
            val backgroundColor =
                ta.getColor(R.styleable.LoadingView_backgroundColor, 0)

            if (backgroundColor == 0) {
                fillCirclePaint.color = Color.BLACK
            } else {
                fillCirclePaint.color = backgroundColor
            }

        } finally {
            ta.recycle()
        }
    }

    /**
     * The spec sizes are taken as they are, so under wrap_content the view fills all the space its
     * parent offers.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(mWidth, mHeight)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) drawRefreshCircle(canvas)
    }

    /**
     * Translates to the centre so the dots sit at x = -spacing, 0 and +spacing. restoreToCount
     * undoes the translate even if a draw throws.
     */
    private fun drawRefreshCircle(canvas: Canvas) {
        val centerX = mWidth / 2f
        val centerY = mHeight / 2f
        val count = canvas.save()
        canvas.translate(centerX, centerY)
        try {
            canvas.drawCircle(-spacing, 0f, radius1, fillCirclePaint)
            canvas.drawCircle(0f, 0f, radius2, fillCirclePaint)
            canvas.drawCircle(spacing, 0f, radius3, fillCirclePaint)
        } finally {
            canvas.restoreToCount(count)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A view that was never shown has a null job, so attaching alone does not start the loop.
        if (job?.isCancelled == true && visibility == View.VISIBLE) show()
    }

    override fun onDetachedFromWindow() {
        job?.cancel()
        super.onDetachedFromWindow()
    }

    fun show() {
        if (visibility == View.INVISIBLE || visibility == View.GONE) visibility = View.VISIBLE
        // A loop started by an earlier show stops, so hide has only one to cancel.
        job?.cancel()
        // Every 50 ms the phase grows by 0.4 and the view redraws. kotlin.math.sin takes radians,
        // so each dot's fixed offset (-270, -90, +90) shifts its phase by that many radians.
        job = CoroutineScope(Dispatchers.Main).launch {
            delay(50)
            while (true) {
                angleOffset += 0.4f
                radius1 = defaultRadius + 6f * sin(angleOffset - 270).toFloat()
                radius2 = defaultRadius + 6f * sin(angleOffset - 90).toFloat()
                radius3 = defaultRadius + 6f * sin(angleOffset + 90).toFloat()
                invalidate()
                delay(50)
            }
        }
    }

    fun show1() {
        job = CoroutineScope(Dispatchers.Main).launch {
        }
    }

    /**
     * Because the job stays cancelled and the view is INVISIBLE, a later reattach does not restart
     * the loop.
     */
    fun hide() {
        job?.cancel()
        visibility = View.INVISIBLE
    }
}
