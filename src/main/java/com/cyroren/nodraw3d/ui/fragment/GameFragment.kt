/*
 * Shows the shared Unity player taken from its MainView host. On view creation it pulls the player
 * out of any earlier parent, starts the chosen level through UnityBridge, adds the player full
 * size, and schedules an interstitial and a bottom banner. Launch values come from arguments
 * written by Factory.newInstance and read in onCreate, which runs before onCreateView. onDetach
 * removes the player again and clears both references, and onDestroyView hides the banner.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ew.sdk.SDKAgent
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.ads.AdHelper
import com.cyroren.nodraw3d.contract.MainContract.MainView
import com.cyroren.nodraw3d.unity.UnityBridge
import com.cyroren.nodraw3d.handler.MainHandlerHolder
import com.unity3d.player.UnityPlayer

import me.solvino.common.base.BasePresenter
import me.solvino.common.function.dpToPx

class GameFragment : BaseFragment<BasePresenter<*, *>>() {

    private var host: MainView? = null
    private var unityPlayer: UnityPlayer? = null
    private var levelId = -1
    private var variant = -1
    private var showAd = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Keys must match those written in newInstance; a missing key keeps the default above,
            // e.g. levelId stays -1.
            levelId = it.getInt("8d48", levelId)
            variant = it.getInt("vMrZ", variant)
            showAd = it.getBoolean("sWad", showAd)
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context != null && context is MainView) {
            host = context
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_game, container, false) as ViewGroup
        // Without a MainView host or its player the fragment returns no view, and none of the
        // steps below run.
        val host = host ?: return null
        val unityPlayer = host.unityPlayer ?: return null
        // A view can have only one parent, so addView below would throw IllegalStateException if
        // the player were still attached elsewhere.
        detachPlayer(unityPlayer)

        UnityBridge.startGame(levelId, variant)

        view.addView(unityPlayer, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)

        scheduleAd()
        applyBannerPadding(unityPlayer)
        this.unityPlayer = unityPlayer

        return view
    }

    private fun applyBannerPadding(player: UnityPlayer) {
        val ctx = context
        if (AdHelper.canShowBanner() && ctx != null) {
            // Leave room for the bottom banner
            player.setPadding(0, 0, 0, ctx.dpToPx(50f))

            // The banner is shown 300 ms later, and only if the fragment still has an activity at
            // that point.
            Handler().postDelayed({
                if (activity != null) {
                    SDKAgent.showBanner(activity, Gravity.BOTTOM)
                }
            }, 300)
        } else {
            player.setPadding(0, 0, 0, 0)
        }
    }

    private object DelayedAdTask : Runnable {
        override fun run() {
            AdHelper.showInterstitial()
        }
    }

    private fun scheduleAd() {
        if (showAd && !App.appInstance.isLowMemory) {
            // The interstitial is posted after 230 ms, only when showAd is set and the device is
            // not low on memory.
            MainHandlerHolder.mainHandler.postDelayed(
                    DelayedAdTask, 230L)
        }
    }

    /**
     * Removes the player and then clears every other child of its former parent; a parent that is
     * not a ViewGroup is left alone, and exceptions are logged.
     */
    private fun detachPlayer(player: UnityPlayer) {
        val parent = player.parent
        if (parent != null) {
            try {
                if (parent is ViewGroup) {
                    parent.removeView(player)
                    parent.removeAllViews()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDetach() {
        unityPlayer?.let {
            detachPlayer(it)
        }

        super.onDetach()
        host = null
        unityPlayer = null
    }

    override fun onDestroyView() {
        val host = host
        // Uses the host when it is an Activity, otherwise the fragment's activity; with neither,
        // no hide call is made.
        if (host is Activity) {
            SDKAgent.hideBanner(host)
        } else if (activity != null) {
            SDKAgent.hideBanner(activity)
        }

        super.onDestroyView()
    }

    companion object Factory {
        /**
         * Packs the three launch values under the keys onCreate reads; newInstance(3, 0, false)
         * gives levelId 3, variant 0 and no scheduled interstitial.
         */
        fun newInstance(
                levelId: Int, variant: Int, showAd: Boolean
        ): GameFragment {
            return GameFragment().apply {
                arguments = Bundle().apply {
                    putInt("8d48", levelId)
                    putInt("vMrZ", variant)
                    putBoolean("sWad", showAd)
                }
            }
        }
    }
}
