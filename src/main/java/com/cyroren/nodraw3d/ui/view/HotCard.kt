/*
 * A vertical card made of two centered white text rows over a rounded button background. The top
 * row wraps its text, with 4dp vertical padding. The bottom row takes the remaining height.
 * Callers set text through the two public views.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import com.cyroren.nodraw3d.R
import me.solvino.common.function.viewDpToPx

/**
 * Hot Card
 */
class HotCard @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attributeSet, defStyleAttr){

    val topTextView = AppCompatTextView(context)
    val bottomTextView = AppCompatTextView(context)

    init {
        orientation = LinearLayout.VERTICAL
        // The top text wraps its height and the bottom text fills the rest.
        var params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(topTextView, params)
        // With MATCH_PARENT height as the second child, the bottom text fills whatever height the
        // top text leaves.
        params = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(bottomTextView, params)
        topTextView.setBackgroundResource(R.drawable.bg_round_vip_top_btn)
        bottomTextView.setBackgroundResource(R.drawable.bg_round_vip_bottom_btn)
        bottomTextView.setTextColor(Color.WHITE)
        topTextView.textSize = 16F
        topTextView.gravity = Gravity.CENTER
        bottomTextView.gravity = Gravity.CENTER
        bottomTextView.textSize = 16F
        topTextView.setTextColor(Color.WHITE)
        // The padding is converted from dp once and applied only above and below the top text.
        val padding = viewDpToPx(4F)
        topTextView.setPadding(0, padding, 0, padding)
        setBackgroundResource(R.drawable.bg_btn_normal)
    }
}
