/*
 * A CardView that is always measured as a square whose side comes from the width measure spec
 * alone. super.onMeasure still runs first, and its result is then overwritten. For AT_MOST and
 * EXACTLY the side is the offered width; otherwise it falls back to 16dp converted by viewDpToPx.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.support.v7.widget.CardView
import android.util.AttributeSet
import me.solvino.common.function.viewDpToPx

class WidthCardView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : CardView(context, attrs, defStyleAttr) {

    private val sizePx = viewDpToPx(16f)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // onMeasure must end with setMeasuredDimension, so the parent's measurement is replaced by
        // the square size here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For example, a width spec of EXACTLY 300 with a height spec of 100 still yields 300x300.
        val size = measureSize(sizePx, widthMeasureSpec)
        setMeasuredDimension(size, size)
    }

    private fun measureSize(defaultSize: Int, measureSpec: Int): Int {
        val result: Int
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)

        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize
        } else if (specMode == MeasureSpec.UNSPECIFIED) {
            result = defaultSize
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize
        } else {
            // MeasureSpec defines only three modes, so this branch is reached only for an
            // unexpected mode value.
            result = defaultSize
        }

        return result
    }
}
