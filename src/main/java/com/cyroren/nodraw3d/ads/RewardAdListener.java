/*
 * Configures the ad SDK, receives its ad events and forwards a reward to a registered callback.
 * With grantImmediately set, onRewarded grants at once; otherwise it marks the reward pending, and
 * onAdClosed grants it when the ad closes. initSdk must run before events can arrive, because it
 * registers this instance as the SDK's listener.
 */
package com.cyroren.nodraw3d.ads;

import com.ew.sdk.AdListener;
import com.ew.sdk.SDKAgent;
import com.ew.sdk.ads.model.AdBase;

public final class RewardAdListener extends AdListener {
    /**
     * No ad available.
     */
    @Override
    public void onAdNoFound(AdBase ad
    ) {

    }

    /**
     * Ad load error.
     */
    @Override
    public void onAdError(AdBase ad, String message, Exception e
    ) {

    }

    /**
     * Ad loaded successfully.
     */
    @Override
    public void onAdLoadSucceeded(AdBase ad
    ) {

    }

    public interface RewardCallback {
        /**
         * Player get reward.
         */
        void rewarded();

    }

    private boolean rewardPending = false;
    private RewardCallback callback;

    public final void initSdk(boolean debug) {
        SDKAgent.setDebug(debug);
        SDKAgent.setHomeShowInterstitial(false);
        SDKAgent.setUnityZoneId("rewardedVideo");//设置unityads的zoneid
        SDKAgent.setTransparentNavBar(true);//导航栏背景透明
        SDKAgent.setVersionCheckEnable(false);//是否开启版本检测
        SDKAgent.autoShowPolicy(false);//不自动显示隐私政策
        SDKAgent.setAdListener(this);
    }


    public void setCallback(RewardCallback callback) {
        this.callback = callback;
    }

    /**
     * A null callback drops the reward, but the pending flag is still cleared, so the same reward
     * cannot fire twice.
     */
    private void grantReward() {
        if (callback != null) {
            callback.rewarded();
        }
        rewardPending = false;
    }

    @Override
    public void onAdClosed(AdBase ad) {
        super.onAdClosed(ad);
        // Grants only a reward that onRewarded deferred; closing an ad without a reward does
        // nothing.
        if (!grantImmediately && rewardPending) {
            grantReward();
        }
    }

    private boolean grantImmediately = true;

    @Override
    public void onRewarded(AdBase ad) {
        super.onRewarded(ad);
        if (grantImmediately) {
            grantReward();
        } else {
            rewardPending = true;
        }
    }

}
