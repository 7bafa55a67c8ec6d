/*
 * Declares what a drawing view offers its presenter: setters for preview, material adapter, name,
 * description and theme color, plus its topic and host view.
 */
package com.cyroren.nodraw3d.contract

import android.graphics.Bitmap
import com.cyroren.nodraw3d.adapter.MaterialCardAdapter
import com.cyroren.nodraw3d.bean.TopicEntity

interface DrawContract {
    interface DrawView {
        fun setPreviewBitmap(bitmap : Bitmap?)
        fun setMaterialAdapter(adapter: MaterialCardAdapter?)
        fun setNameAndDesc(name : String ,desc : String?)
        fun setThemeColor(color: Int)
        val topic:TopicEntity?
        val activityView:MainContract.MainView?
    }
}
