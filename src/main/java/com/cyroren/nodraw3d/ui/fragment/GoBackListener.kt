/*
 * A shared click listener that sends the app back one navigation step using the clicked view's
 * context.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.view.View
import me.solvino.common.base.NavigationHelper

internal class GoBackListener : View.OnClickListener {
    companion object {
        val instance = GoBackListener()
    }

    override fun onClick(v: View?) {
        NavigationHelper.from(v!!.context).goBack()
    }
}
