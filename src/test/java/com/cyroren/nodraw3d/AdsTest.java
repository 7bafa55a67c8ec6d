package com.cyroren.nodraw3d;

import com.cyroren.nodraw3d.ads.AdHelper;
import com.cyroren.nodraw3d.ads.RewardAdListener;
import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.ew.sdk.SDKAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;

import kotlin.Unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rewarded and interstitial ads, and the interval and gates they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void rewardsAreListenedForAndInterstitialsAreSpaced() throws Exception {
        MainActivity activity = HomeSteps.start();
        activity.unityPostCall();
        assertTrue(SDKAgent.adListener instanceof RewardAdListener);
        // a user's first game has no ads; on a first run the second game's chance is held back
        playAndLeave(activity);
        playAndLeave(activity);
        assertTrue(SDKAgent.interstitialsShown.isEmpty());
        // that chance set the clock to allow one 3 s later
        Thread.sleep(3000);
        playAndLeave(activity);
        assertEquals(Collections.singletonList("main"), SDKAgent.interstitialsShown);
        // within 30 s no other interstitial
        playAndLeave(activity);
        assertEquals(1, SDKAgent.interstitialsShown.size());
    }

    private static void playAndLeave(MainActivity activity) throws InterruptedException {
        HomeSteps.homeCard(activity, 1).performClick();
        HomeSteps.gameStarted(activity);
        AppRun.idle(300);
        HomeSteps.leaveGame(activity);
    }

    /** App.shouldShowAd, AdHelper's premium and banner gates, the reward callback App keeps. */
    @Test
    public void adIntervalGatesAndRewardCallbacks() throws Exception {
        NoExit.install();
        App app = App.getAppInstance();
        Field last = App.class.getDeclaredField("lastAdTime");
        last.setAccessible(true);
        // a first run: the first call says no and sets the clock 3 s short of the interval
        assertEquals(-1L, last.getLong(app));
        long before = System.currentTimeMillis();
        assertFalse(app.shouldShowAd());
        assertTrue(last.getLong(app) >= before - 27000 && last.getLong(app) <= System.currentTimeMillis() - 27000);
        last.setLong(app, System.currentTimeMillis() - 30001);
        assertTrue(app.shouldShowAd());
        assertFalse(app.shouldShowAd());
        last.setLong(app, System.currentTimeMillis() - 29000);
        assertFalse(app.shouldShowAd());

        // premium users get no interstitial and no banner; a banner needs the parameter "1"
        SDKAgent.interstitialsShown.clear();
        last.setLong(app, 0);
        app.setInitialized(true);
        AdHelper.showInterstitial();
        assertTrue(SDKAgent.interstitialsShown.isEmpty());
        SDKAgent.onlineParams.put("banner_ad", " 1 ");
        assertFalse(AdHelper.canShowBanner());
        app.setInitialized(false);
        assertTrue(AdHelper.canShowBanner());
        AdHelper.showInterstitial();
        assertEquals(Collections.singletonList("main"), SDKAgent.interstitialsShown);
        SDKAgent.onlineParams.remove("banner_ad");
        assertFalse(AdHelper.canShowBanner());

        // a reward goes to the latest callback only, and to none once cleared
        int[] got = new int[2];
        app.addRewardCallback(() -> {
            got[0]++;
            return Unit.INSTANCE;
        });
        SDKAgent.showVideo("main");
        app.registerCallback(() -> got[1]++);
        SDKAgent.showVideo("main");
        app.clearRewardCallback();
        SDKAgent.showVideo("main");
        assertArrayEquals(new int[]{1, 1}, got);
    }
}
