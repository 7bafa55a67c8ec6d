/*
 * Checks the rate prompt. Leaving an unfinished game shows nothing and leaves "isRate" false.
 * After the game callback reports finishGeqOneWork, returning home shows the star dialog and sets
 * "isRate". Its rate button dismisses it and starts a market VIEW intent for the app's package. A
 * further game must not bring a second star dialog.
 */
package com.cyroren.nodraw3d;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.cyroren.nodraw3d.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rate prompt after the first finished work. */
@RunWith(RobolectricTestRunner.class)
public class RateTest {

    @Test
    public void starDialogOnceAfterFirstFinishedWork() throws Exception {
        MainActivity activity = HomeSteps.start();
        activity.unityPostCall();
        // The privacy dialog is the baseline: while it stays the latest dialog, no prompt has
        // appeared.
        Dialog privacy = ShadowDialog.getLatestDialog();
        // a game left unfinished: no prompt
        HomeSteps.homeCard(activity, 1).performClick();
        HomeSteps.gameStarted(activity);
        HomeSteps.leaveGame(activity);
        assertSame(privacy, ShadowDialog.getLatestDialog());
        assertFalse(App.getAppInstance().getPrefs().getBoolean("isRate", false));

        // Unity reports the first finished work; back home the star dialog asks once
        HomeSteps.homeCard(activity, 1).performClick();
        HomeSteps.gameStarted(activity);
        // The report is made while the game is open, so the prompt appears only on the way back
        // home.
        activity.getCallBack().finishGeqOneWork();
        HomeSteps.leaveGame(activity);
        Dialog star = HomeSteps.dialogWith(R.id.dlg_rate);
        assertTrue(App.getAppInstance().getPrefs().getBoolean("isRate", false));
        star.findViewById(R.id.dlg_rate).performClick();
        assertFalse(star.isShowing());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), market.getData());

        HomeSteps.homeCard(activity, 1).performClick();
        HomeSteps.gameStarted(activity);
        HomeSteps.leaveGame(activity);
        int stars = 0;
        // getShownDialogs covers the whole test, so exactly one star dialog proves the prompt did
        // not repeat.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.dlg_rate) != null) stars++;
        assertEquals(1, stars);
    }
}
