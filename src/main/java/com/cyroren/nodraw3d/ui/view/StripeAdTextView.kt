/*
 * A stripe text view whose text color is always white, whatever color is requested.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

class StripeAdTextView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, def: Int = android.R.attr.textViewStyle)
    : StripeTextView(context, attributeSet, def) {

    /**
     * Any requested color is replaced by opaque white.
     */
    override fun setTextColor(color: Int) {
        super.setTextColor(Color.WHITE)
    }
}
