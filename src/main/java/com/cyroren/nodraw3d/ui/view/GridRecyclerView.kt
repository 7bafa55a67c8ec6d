/*
 * A RecyclerView that installs its own vertical GridLayoutManager at construction, with 3 columns
 * when isViewLargeScreen() is true and 2 otherwise; subclasses reach that manager through mgr.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import me.solvino.common.function.isViewLargeScreen

open class GridRecyclerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    val grid = if (isViewLargeScreen()) 3 else 2
    /**
     * Declared after grid because it reads grid's value during construction.
     */
    private val gridManager = GridLayoutManager(context, grid, GridLayoutManager.VERTICAL, false)

    protected val mgr get() = gridManager

    init {
        layoutManager = gridManager
    }
}
