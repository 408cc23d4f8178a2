/*
 * Paints three vertical bars with rounded ends rising from a bottom baseline, plus a fixed text
 * label, over the shape_live background. startAnimate launches a coroutine that advances a phase
 * every 60 ms, recomputes the three bar lengths from phase-shifted sines and invalidates, so
 * onDraw repaints with the new lengths. The job is cancelled on detach and restarted on attach
 * only if it had been started and then cancelled.
 */
package com.ralvaro.advertisement.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet

import com.ralvaro.advertisement.R
import com.ralvaro.common.utils.DensityUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.sin

class LiveImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) :
    androidx.appcompat.widget.AppCompatImageView(context, attrs){

    /**
     * Bar end offsets in pixels relative to the baseline, where negative values reach upward; they
     * start at 0, so before the first tick each bar draws as a round dot of bar width.
     */
    private  var line1 = 0f
    private  var line2 = 0f
    private var line3 = 0f
    /**
     * Defaults in pixels, each replaced by its styled attribute when set in XML.
     */
    private var liveBarWidth = 10.0f
    private var liveBarPadding = 16.0f
    private var firstBarPadding = 24.0f
    private var liveBarBottomPadding = 16.0f
    private var textPadding = 16.0f

    private var textPaint: Paint
    private var line1Paint : Paint
    private var line2Paint : Paint
    private var line3Paint : Paint

    /**
     * The running animation coroutine, null until startAnimate is first called.
     */
    private var job : Job? = null
    /**
     * Phase in radians passed to sin.
     */
    private var angleOffset = 0f


    init {
        textPaint = Paint().apply {
            color = Color.WHITE  // 文字颜色
            isAntiAlias = true  // 抗锯齿
        }
        line1Paint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }
        line2Paint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }
        line3Paint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
        }

        setBackgroundResource(R.drawable.shape_live)
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.LiveImageView, 0, 0
        ).apply {

            // Stroke widths are set only after liveBarWidth is read, so the XML value reaches all
            // three bars; recycle in finally runs even if a lookup throws.
            try {
                textPaint.textSize = getDimensionPixelSize(
                    R.styleable.LiveImageView_liveTextSize, 32
                ).toFloat()
                liveBarWidth = getDimension(R.styleable.LiveImageView_liveBarWidth, liveBarWidth)

                liveBarPadding = getDimension(
                    R.styleable.LiveImageView_liveBarPadding,
                    liveBarPadding
                )
                firstBarPadding =
                    getDimension(R.styleable.LiveImageView_firstBarPadding, firstBarPadding)
                liveBarBottomPadding = getDimension(
                    R.styleable.LiveImageView_liveBarBottomPadding,
                    liveBarBottomPadding
                )
                textPadding = getDimension(R.styleable.LiveImageView_textPadding, textPadding)
                line1Paint.strokeWidth = liveBarWidth
                line2Paint.strokeWidth = liveBarWidth
                line3Paint.strokeWidth = liveBarWidth
            } finally {
                recycle()
            }
        }
    }


    /**
     * AT_MOST sizes fall back to 32 dp per side, while EXACTLY and UNSPECIFIED take the spec size
     * as given, which can be 0 when unspecified.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        setMeasuredDimension(
            if (widthMode == MeasureSpec.AT_MOST) {
                DensityUtil.dip2px(context, 32f)
            } else {
                MeasureSpec.getSize(widthMeasureSpec)
            },
            if (heightMode == MeasureSpec.AT_MOST) {
                DensityUtil.dip2px(context, 32f)
            } else {
                MeasureSpec.getSize(heightMeasureSpec)
            }
        )


    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.apply {
            drawTiktok(this)
            drawText(this)
        }


    }


    private fun drawTiktok(canvas: Canvas) {

        // The baseline sits liveBarBottomPadding above the view's bottom edge.
        var bottom = height -liveBarBottomPadding

        // Restoring to this count keeps the translation from shifting the text drawn next in
        // onDraw.
        val save = canvas.save()
        // 移动画布到柱条底部基线
        canvas.translate(0f,bottom)

        try {
            // Bars sit at x = firstBarPadding plus 0, 1 and 2 times liveBarPadding; with the
            // defaults that is 24, 40 and 56 px.
            canvas.drawLine(firstBarPadding,0f,firstBarPadding,line1,line1Paint)
            canvas.drawLine(firstBarPadding + liveBarPadding,0f
                ,firstBarPadding + liveBarPadding,line2,line2Paint)
            canvas.drawLine(firstBarPadding + liveBarPadding * 2,0f
                ,firstBarPadding + liveBarPadding * 2,line3,line3Paint)
        }finally {
            canvas.restoreToCount(save)
        }

    }


    private fun drawText(canvas: Canvas) {
        // 测量文字宽度和高度
        val bounds = Rect()
        textPaint.getTextBounds("直播中", 0, "直播中".length, bounds)

        // With the defaults and width 200 the text starts at (200 - 56) / 2 + 16 = 88 px from the
        // left edge.
        val x = (width - (firstBarPadding + liveBarPadding * 2)) / 2 + textPadding
        // drawText takes a baseline, so the vertical center is shifted by half the font box height
        // minus its bottom; height / 2 is integer division.
        val fontMetrics = textPaint.fontMetrics
        // 计算文字在Y轴上的居中位置
        val y = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom + height / 2
        // 绘制文字
        canvas.drawText("直播中", x, y, textPaint)

    }


    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts only a job that was started and later cancelled; a view that never called
        // startAnimate stays still after attach.
        if (job?.isCancelled == true) startAnimate()
    }

    override fun onDetachedFromWindow() {
        job?.cancel()
        super.onDetachedFromWindow()
    }

    fun startAnimate(){

        // Cancelling first keeps a single loop driving the bars of this view.
        job?.cancel()


        // The Main dispatcher is needed for invalidate. A later startAnimate call or a detach from
        // the window cancels this job; attaching again starts it anew.
        job =  CoroutineScope(Dispatchers.Main).launch {

            delay(60)

            while (true) {

                // At 0.4 rad per tick a full sine period takes about 16 ticks, close to one
                // second.
                angleOffset += (0.4f)

                // height / 5 is integer division; for height 100 each value runs from -40 to 0, so
                // a bar grows upward by up to 40 px, and the constant phase shifts keep the three
                // bars out of step.
                line1 = (-height / 5) + (height / 5) * sin(angleOffset - 270)
                line2 = (-height / 5) + (height / 5) * sin(angleOffset - 90)
                line3 = (-height / 5) + (height / 5) * sin(angleOffset + 90)

                invalidate()
                delay(60)
            }
        }


    }
}
