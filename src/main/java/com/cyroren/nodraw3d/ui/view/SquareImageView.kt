/*
 * An image view that always measures as a square, using the smaller of its width and height. An
 * EXACTLY or AT_MOST spec gives its full size, and an UNSPECIFIED spec falls back to 16dp. For
 * example, width EXACTLY 300 and height AT_MOST 200 measure as 200×200.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import me.solvino.common.function.viewDpToPx

class SquareImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatImageView(context, attributeSet, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure still runs first, but its result is replaced by setMeasuredDimension
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)


        val width = measureDimension(viewDpToPx(16F), widthMeasureSpec)
        val height = measureDimension(viewDpToPx(16F), heightMeasureSpec)

        // Taking the smaller side keeps the square within both limits; an UNSPECIFIED height next
        // to an EXACTLY 300 width gives 16dp by 16dp.
        var result = if (width >= height) height else width //Set a size for width and height
        setMeasuredDimension(result, result)
    }

    private fun measureDimension(defaultSize: Int, measureSpec: Int): Int {

        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)

        if (mode == MeasureSpec.EXACTLY) {
            //Must be this size
            return size
        } else if (mode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            return size
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            //Be whatever you want
            return defaultSize
        } else {
            //Be whatever you want
            return defaultSize
        }
    }
}
