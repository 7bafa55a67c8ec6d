// Stand-in for the ad SDK's AdListener: the callbacks SDKAgent reports ad events to.
package com.ew.sdk;

import com.ew.sdk.ads.model.AdBase;

public abstract class AdListener {
    public abstract void onAdLoadSucceeded(AdBase ad);

    public abstract void onAdNoFound(AdBase ad);

    public abstract void onAdError(AdBase ad, String message, Exception e);

    public void onAdClosed(AdBase ad) {
    }

    public void onRewarded(AdBase ad) {
    }
}
