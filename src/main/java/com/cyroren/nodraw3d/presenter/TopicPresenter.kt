/*
 * Presenter for a topic screen. It gets its context and DrawView through the constructor.
 * loadTopic does nothing when view.topic is null. Otherwise it builds a card adapter whose clicks
 * work out an unlock level and pass it to MaterialActions, sets the theme color, title and
 * description, loads the preview bitmap into the shared disposable, and hooks the activity's
 * refresh to the adapter. onDestroy clears the app's reward callback.
 */
package com.cyroren.nodraw3d.presenter

import android.graphics.Color
import android.content.Context
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.adapter.MaterialCardAdapter
import com.cyroren.nodraw3d.bean.ByteHolder
import com.cyroren.nodraw3d.contract.DrawContract.DrawView
import com.cyroren.nodraw3d.ui.action.MaterialActions
import me.solvino.common.base.BaseComponent

class TopicPresenter(context: Context, view: DrawView) : BaseComponent<DrawView, Any>() {

    init {
        this.mContext = context
        this.view = view
    }

    override fun start() {}

    fun loadTopic() {
        view.topic?.let { topicEntity ->
            val modelCards = MaterialCardAdapter(topicEntity, disposable,
                onClick = { material, _, bitmap ->
                    // Level: archived, VIP, or taken from the material's tag.
                    val modelLevel = when {
                        // An archived material gets level 1 before the premium check. With
                        // isInitialized true, set by a found purchase, every other material gets
                        // 2. Otherwise tag 0 gives 2, tag 2 gives 3, tag 3 gives 4, and any other
                        // tag, such as 1, gives 0.
                        material.archive > 0 -> 1
                        App.appInstance.isInitialized -> 2
                        else -> when (material.tag) {
                            0 -> 2
                            2 -> 3
                            3 -> 4
                            else -> 0
                        }
                    }
                    val holder = ByteHolder()
                    holder.value = modelLevel.toByte()
                    MaterialActions(mContext, view.activityView).run {
                        unlockAction.invoke(material, holder, bitmap)
                    }
                }
            )
            view.setMaterialAdapter(modelCards)
            // A color string that cannot be parsed falls back to white.
            view.setThemeColor(parseColor(topicEntity.data.color))

            // The load subscription goes into the same disposable as the adapter, and load errors
            // are only printed.
            disposable
                    .add(topicEntity.load().subscribe({
                        view.setPreviewBitmap(it)
                    }, ErrorLogger()))

            view.setNameAndDesc(topicEntity.data.title, topicEntity.data.subTitle)
            // With a null activityView no refresh hook is set, and the cards will not refresh from
            // the activity.
            view.activityView?.proxyRefresh = {
                modelCards.refresh()
            }
        }
    }

    private fun parseColor(str: String): Int {
        var color = Color.WHITE
        try {
            // Color.parseColor throws IllegalArgumentException for unknown formats, and that is
            // swallowed here.
            color = Color.parseColor(str)
        } catch (_: Exception) {
        }
        return color
    }

    private class ErrorLogger : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            error.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        App.appInstance.clearRewardCallback()
    }

}
