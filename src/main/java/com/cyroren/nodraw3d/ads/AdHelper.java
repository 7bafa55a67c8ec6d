/*
 * Gates interstitial and banner ads on app state, an online parameter and an SDK check flag.
 */
package com.cyroren.nodraw3d.ads;

import com.ew.sdk.SDKAgent;
import com.cyroren.nodraw3d.App;

public class AdHelper {
    private static boolean isBannerAdEnabled() {
        String param = SDKAgent.getOnlineParam("banner_ad");
        // Only the trimmed value "1" enables banners; null or any other value disables them.
        return param != null && param.trim().equals("1");
    }

    public static void showInterstitial() {
        if (!App.getAppInstance().isInitialized() && App.getAppInstance().shouldShowAd()) {
            SDKAgent.showInterstitial("main");
        }
    }

    public static boolean canShowBanner() {
        return !App.getAppInstance().isInitialized() &&
                isBannerAdEnabled() &&
                !SDKAgent.getCheckCtrl();
    }
}
