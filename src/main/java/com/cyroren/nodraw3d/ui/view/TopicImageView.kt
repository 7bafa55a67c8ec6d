/*
 * An image view that paints a filled circle of bgColor behind its image. The circle is centered,
 * and its radius is half the smaller side minus 16 pixels. Setting bgColor changes the paint's
 * color and schedules a redraw.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

class TopicImageView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0)
    : WidthImageView(context, attr, defStyleAttr) {
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var bgColor: Int
        get() = bgPaint.color
        set(value) {
            bgPaint.color = value
            postInvalidateOnAnimation()
        }

    companion object;

    init {
        bgPaint.color = Color.BLACK
        bgPaint.style = Paint.Style.FILL
        bgPaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        val radius = Math.min(width, height) / 2.0F
        // For a 200×150 view the circle is centered at (100, 75) with radius 75 - 16 = 59.
        canvas.drawCircle(width / 2.0F, height / 2.0F, radius - 16, bgPaint)
        // The image is drawn after the circle, so it appears on top.
        super.onDraw(canvas)
    }
}
