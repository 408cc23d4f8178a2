/*
 * Draws a filled rounded rectangle over the whole view, using a fill color and corner radius read
 * from the RoundTextView XML attributes. The constructor sets up the shared Paint and the corner
 * size. onMeasure takes the spec sizes as the view size. onDraw then paints the rectangle at that
 * size before the superclass draws.
 */
package com.ralvaro.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.ralvaro.common.R

class RoundTextView : View {


    /**
     * Used as both the x and y corner radius in pixels, so 12 gives 12px circular corners; 0 draws
     * square corners.
     */
    private var roundSize = 0
    private lateinit var paint: Paint
    private var mHeight = 0
    private var mWidth = 0
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint = Paint()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true

        var array = (context.theme).obtainStyledAttributes(attrs, R.styleable.RoundTextView, 0, 0)
        try {
            var backgroundColor = array.getColor(R.styleable.RoundTextView_bgColor, 0)
            // A bgColor of 0, meaning unset or fully transparent black, falls back to opaque
            // black, so a transparent fill cannot be chosen this way.
            paint.color = if(backgroundColor == 0) Color.BLACK else backgroundColor
            roundSize = array.getInt(R.styleable.RoundTextView_roundSize, 0)
        }finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            array.recycle()
        }


    }




    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The size is taken whatever the spec mode, so wrap_content under AT_MOST fills the
        // available space and UNSPECIFIED can yield 0.
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(mWidth,mHeight)
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.let {
            // Painted before super.onDraw so anything the base class draws sits on top of the
            // rounded background.
            setBackGroundRounded(it,measuredWidth,measuredHeight)
        }
        super.onDraw(canvas)
    }


    private fun setBackGroundRounded(canvas: Canvas, w: Int, h: Int) {
        // A zero-sized view has nothing to fill, so drawing is skipped.
        if (w > 0 && h > 0) {
            val rectF = RectF(0f, 0f, w.toFloat(),h.toFloat() )
            canvas.drawRoundRect(rectF, roundSize.toFloat(), roundSize.toFloat(), paint)
        }
    }
}
