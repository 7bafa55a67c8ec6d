/*
 * A vertical grid list with three columns on large screens and two otherwise. Its layout manager
 * is public so subclasses can adjust spans. When a touch goes down while the list is still moving
 * and sits at the very top, the scroll is stopped at once.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import me.solvino.common.function.isViewLargeScreen

class TopicRecyclerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0)
    : RecyclerView(context, attributeSet, defStyleAttr) {

    val grid = if (isViewLargeScreen()) 3 else 2

    val mgr = GridLayoutManager(context, grid, GridLayoutManager.VERTICAL, false)

    init {
        layoutManager = mgr
        isFocusableInTouchMode = false
    }

    private fun getScrollYDistance(): Int {
        val firstVisiblePosition = mgr.findFirstVisibleItemPosition()
        val item = mgr.findViewByPosition(firstVisiblePosition)?:return 1
        // This estimate assumes every row is as tall as the first visible one; position 0 with top
        // 0 gives 0. If no view is found it returns 1, which skips the stop check.
        return firstVisiblePosition * item.height - item.top
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // The scroll is stopped only on ACTION_DOWN, at the top, while not idle; the event then
        // continues through normal interception.
        if (getScrollYDistance() < 1 && scrollState != SCROLL_STATE_IDLE && e.action == MotionEvent.ACTION_DOWN) {
            stopScroll()
        }
        return super.onInterceptTouchEvent(e)
    }
}
