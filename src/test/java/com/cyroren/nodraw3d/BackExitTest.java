/*
 * Checks the exit dialog that back raises on home: declining leaves the activity running with home
 * on top, and confirming finishes it. The back helper presses back, idles the main looper, and
 * reads the newest dialog through ShadowDialog.
 */
package com.cyroren.nodraw3d;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.ui.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.cyroren.nodraw3d.SettingsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Back on home asks to exit (each screen's test takes its own back step). */
@RunWith(RobolectricTestRunner.class)
public class BackExitTest {

    private static AlertDialog back(MainActivity activity) {
        activity.onBackPressed();
        // Half a second of looper time lets the dialog appear before it is fetched.
        AppRun.idle(500);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void backOnHomeAsksToExit() throws Exception {
        MainActivity activity = HomeSteps.start();
        AlertDialog ask = back(activity);
        assertEquals(activity.getString(R.string.ew_exit_app), ((TextView) ask.findViewById(R.id.alertTitle)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle(100);
        assertFalse(ask.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(top(activity) instanceof HomeFragment);

        ask = back(activity);
        // A SecurityException from confirming is caught so the checks after it still run.
        try {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle(100);
        } catch (SecurityException exitKeptByNoExit) {
        }
        assertFalse(ask.isShowing());
        // Confirming is judged by the activity finishing.
        assertTrue(activity.isFinishing());
    }
}
