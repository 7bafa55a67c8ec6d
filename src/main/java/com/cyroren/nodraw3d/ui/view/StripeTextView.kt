/*
 * Draws a text cell over a solid stripeColor background. Two thin white bands run across, one near
 * the top and one near the bottom. White strokes run along the top and right edges. Text is drawn
 * last, so it sits over all of these. Changing stripeColor schedules a redraw on the next
 * animation frame.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import me.solvino.common.function.dpToPx

/**
 * Stripe - Line Cell
 */
open class StripeTextView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        def: Int = android.R.attr.textViewStyle)
    : AppCompatTextView(context, attributeSet, def) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val stripeMargin = context.dpToPx(4.0F)
    /**
     * The stroke width is stored as a float for the Paint, and it also shifts the top band and
     * trims the band ends.
     */
    private val strokeWidth = context.dpToPx(1.0F).toFloat()

    var stripeColor = Color.BLACK
        set(value) {
            field = value
            postInvalidateOnAnimation()
        }

    init {
        fillPaint.color = Color.WHITE
        strokePaint.color = Color.WHITE
        strokePaint.strokeWidth = strokeWidth
        strokePaint.style = Paint.Style.STROKE
        fillPaint.style = Paint.Style.FILL
    }

    /**
     * Each band is a quarter of stripeMargin thick. With a margin of 8px and a stroke of 2px, the
     * top band spans y 10 to 12 and the bottom band spans height-10 to height-8.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(stripeColor)
        // Draw Top Stripe
        canvas.drawRect(0F, stripeMargin + strokeWidth,
                width - strokeWidth, stripeMargin * 1.25F + strokeWidth, fillPaint)
        // Unlike the top band, the bottom band is not offset by strokeWidth, because no bottom
        // stroke is drawn.
        canvas.drawRect(0F, height - stripeMargin * 1.25F,
                width - strokeWidth, height.toFloat() - stripeMargin, fillPaint)

        // Draw Stroke Line
        canvas.drawLine(0F, 0F, width.toFloat(), 0F, strokePaint) // top
        canvas.drawLine(width.toFloat(), 0F, width.toFloat(), height.toFloat(), strokePaint) // right
        // super.onDraw comes last so the text paints over the background and the stripes.
        super.onDraw(canvas)
    }
}
