// Stand-in for the ad SDK's SDKAgent. It shows no ads and uses no network: a video is always ready
// and showing one rewards at once; banners and interstitials are only recorded; online parameters
// come from onlineParams, which a run fills. The settings and ads the app asks for are kept in
// public statics.
package com.ew.sdk;

import android.app.Activity;
import android.util.Log;

import com.ew.sdk.ads.model.AdBase;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SDKAgent {
    private static final String TAG = "SDKAgent";

    /** Online parameters by key; getOnlineParam answers null for a missing key. */
    public static final Map<String, String> onlineParams = new ConcurrentHashMap<>();
    /** The settings the app made, by setter name (e.g. "setPolicyResult" -> true). */
    public static final Map<String, Object> settings = new ConcurrentHashMap<>();
    /** Placements of the videos shown, in order. */
    public static final List<String> videosShown = new CopyOnWriteArrayList<>();
    /** Placements of the interstitials shown, in order. */
    public static final List<String> interstitialsShown = new CopyOnWriteArrayList<>();
    /** Gravity of each banner shown, in order. */
    public static final List<Integer> bannersShown = new CopyOnWriteArrayList<>();
    /** Whether a banner is up: set by showBanner, cleared by hideBanner. */
    public static volatile boolean bannerVisible;
    /** The listener that ad events go to. */
    public static volatile AdListener adListener;

    private SDKAgent() {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void setDebug(boolean debug) {
        settings.put("setDebug", debug);
    }

    public static void setHomeShowInterstitial(boolean show) {
        settings.put("setHomeShowInterstitial", show);
    }

    public static void setUnityZoneId(String zoneId) {
        settings.put("setUnityZoneId", zoneId);
    }

    public static void setTransparentNavBar(boolean transparent) {
        settings.put("setTransparentNavBar", transparent);
    }

    public static void setVersionCheckEnable(boolean enable) {
        settings.put("setVersionCheckEnable", enable);
    }

    public static void autoShowPolicy(boolean auto) {
        settings.put("autoShowPolicy", auto);
    }

    public static void setPolicyResult(boolean accepted) {
        settings.put("setPolicyResult", accepted);
    }

    public static void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public static boolean getCheckCtrl() {
        return false;
    }

    public static String getOnlineParam(String key) {
        return onlineParams.get(key);
    }

    public static boolean hasVideo(String page) {
        return true;
    }

    /** Reports onRewarded, then onAdClosed, to the listener. */
    public static void showVideo(String page) {
        Log.i(TAG, "showVideo " + page);
        videosShown.add(page);
        AdListener listener = adListener;
        if (listener != null) {
            AdBase ad = new AdBase();
            listener.onRewarded(ad);
            listener.onAdClosed(ad);
        }
    }

    public static void showInterstitial(String page) {
        Log.i(TAG, "showInterstitial " + page);
        interstitialsShown.add(page);
    }

    public static void showBanner(Activity activity, int gravity) {
        Log.i(TAG, "showBanner " + gravity);
        bannersShown.add(gravity);
        bannerVisible = true;
    }

    public static void hideBanner(Activity activity) {
        bannerVisible = false;
    }
}
