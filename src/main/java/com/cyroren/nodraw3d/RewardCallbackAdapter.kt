/*
 * Adapts a Kotlin lambda to RewardCallback, calling it whenever rewarded() fires.
 */
package com.cyroren.nodraw3d

import com.cyroren.nodraw3d.ads.RewardAdListener

internal class RewardCallbackAdapter(private val rewardCallback: () -> Unit) : RewardAdListener.RewardCallback {

    override fun rewarded() {
        rewardCallback()
    }
}
