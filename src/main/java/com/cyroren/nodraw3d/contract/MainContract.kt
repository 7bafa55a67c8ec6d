/*
 * Declares what the main activity exposes to other components: the Unity player, home content,
 * billing and usage tracking, replaceable callbacks for subscribing, refreshing, rating and
 * feedback, and navigation to topics, game, about and help screens.
 */
package com.cyroren.nodraw3d.contract

import com.cyroren.nodraw3d.bean.HomeContent
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.utils.EventTracker
import com.unity3d.player.UnityPlayer
import me.solvino.billing.BillingManager

interface MainContract {
    interface MainView {
        val unityPlayer: UnityPlayer
        val coreBean: HomeContent
        var gotoVipDialog: (() -> Unit)
        var proxyOnSubscribe: (() -> Unit)?
        val checkout: BillingManager
        var proxyRefresh: () -> Unit
        fun isFinishOneWork(): Boolean
        fun resetOnSubscribe()
        var rateClickListener: (() -> Unit)?
        var feedbackClickListener: (() -> Unit)?
        fun gotoTopicsFragment(topic: TopicEntity)
        /**
         * coloring defaults to true, so callers passing only map and archive ids, such as
         * MainPresenter's edit dialog, get coloring = true.
         */
        fun gotoGameView(mapId: Int, archiveId: Int, coloring: Boolean = true)
        fun gotoAboutFragment()
        fun gotoHelpFragment()
        val event: EventTracker.UsageStats
    }
}
