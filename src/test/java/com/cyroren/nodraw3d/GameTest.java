/*
 * Opens the game from the home card of material 1 once Unity is ready. The test checks that the
 * Unity player moves into the game fragment with room for a bottom banner. On Unity's back call it
 * checks that home returns with the banner hidden and with the card showing the preview the game
 * saved.
 */
package com.cyroren.nodraw3d;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.ui.fragment.HomeFragment;
import com.cyroren.nodraw3d.utils.PathManager;
import com.ew.sdk.SDKAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

import me.solvino.common.base.LifeFragmentV4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The game screen. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Test
    public void theGameHoldsUnityAndGoesBackHome() throws Exception {
        MainActivity activity = HomeSteps.start();
        // With the banner_ad online parameter set, the banner checks below have a banner to look
        // at.
        SDKAgent.onlineParams.put("banner_ad", "1");
        // Unity ready (StartTest covers the wait dialog before that): the game opens at once
        activity.unityPostCall();
        HomeSteps.homeCard(activity, 1).performClick();
        // The start message names map 1 and archive 2, the same pair the preview path below is
        // built from.
        assertEquals("1#2", HomeSteps.gameStarted(activity));
        UnityPlayer player = activity.getUnityPlayer();
        assertSame(HomeSteps.game(activity).getView(), player.getParent());
        // The player is taken out of the activity's Unity frame and put under the game fragment's
        // view.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.mUnityFrame)).getChildCount());
        // room for the banner, shown at the bottom
        assertTrue(player.getPaddingBottom() > 0);
        AppRun.idle(500);
        // The banner is shown only after the main looper has run for a while, and the SDK stub
        // records the gravity it was given.
        assertEquals(Gravity.BOTTOM, (int) SDKAgent.bannersShown.get(0));
        // the game saves the work's preview; back home, the card shows it
        Bitmap preview = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(PathManager.getPreviewPath(1, 2))) {
            preview.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HomeSteps.leaveGame(activity);
        assertTrue(LifeFragmentV4.getLifeFragment(activity).getTopFragment() instanceof HomeFragment);
        assertFalse(SDKAgent.bannerVisible);
        ImageView card = (ImageView) HomeSteps.homeCard(activity, 1);
        assertEquals(7, HomeSteps.shown(card).getWidth());
    }
}
