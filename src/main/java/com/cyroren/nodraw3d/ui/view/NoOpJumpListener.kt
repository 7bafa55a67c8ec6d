/*
 * A shared do-nothing click target, used as the default jump listener so an unset listener is
 * simply ignored.
 */
package com.cyroren.nodraw3d.ui.view

import android.graphics.Bitmap
import com.cyroren.nodraw3d.bean.ByteHolder
import com.cyroren.nodraw3d.bean.MaterialBean

/**
 * 空 Function
 */
internal object NoOpJumpListener : Function3<MaterialBean, ByteHolder, Bitmap?, Unit> {
    override fun invoke(bean: MaterialBean, type: ByteHolder, bitmap: Bitmap?) {
        // IGNORE
    }

}
