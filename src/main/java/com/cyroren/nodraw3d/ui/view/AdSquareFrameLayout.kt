/*
 * A FrameLayout sized as a square, capped at a share of the screen width, whose children are drawn
 * only inside an inset circle. onMeasure fixes the side, onLayout rebuilds clipPath from the
 * resulting size, and dispatchDraw clips to that path before the children draw.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import me.solvino.common.function.getScreenWidth
import me.solvino.common.function.isLargeScreen

/**
 * 将 FrameLayout 裁剪成圆形
 * Android 4.3 以下使用软件绘制
 */
class AdSquareFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The cap is 35% of the screen width on large screens and 50% otherwise, so a 1080 px wide
     * screen gives 540.
     */
    private val sideLength: Int = run {
        val ratio = if (context.isLargeScreen()) 0.35f else 0.5f
        (context.getScreenWidth() * ratio).toInt()
    }

    private val clipPath = Path()

    init {
        // if version < 4.3 software
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Canvas.clipPath is not supported by hardware acceleration before API 18.
            setLayerType(LAYER_TYPE_SOFTWARE, null)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Takes the larger side and then caps it, so a 300x500 measure with a 540 cap becomes
        // 500x500.
        var length = Math.max(measuredWidth, measuredHeight)
        length = Math.min(length, sideLength)
        setMeasuredDimension(length, length)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        clipPath.reset()
        // The radius is half the shorter side minus 16 px, so a 500 px square gets radius 234
        // centred at 250,250.
        clipPath.addCircle(width / 2f,
                height / 2f,
                Math.min(width, height) / 2.toFloat() - 16,
                Path.Direction.CW)
    }

    override fun dispatchDraw(canvas: Canvas) {
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
    }
}
