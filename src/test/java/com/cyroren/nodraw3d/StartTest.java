/*
 * Checks a full start with time under the test's control. The io and computation schedulers of
 * RxJava are replaced by one TestScheduler, so timed waits only advance when the test moves that
 * clock. The test then checks the saved prefs, the empty user table, the toast, where the Unity
 * player sits and that Home is resumed and visible. It then shows that a game asked for early
 * waits behind a dialog until 16 s have passed, and that a later request opens at once. The
 * finally block resets both handlers so later tests get the default schedulers.
 */
package com.cyroren.nodraw3d;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.cyroren.nodraw3d.model.database.UserService;
import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.utils.security.CodedMessages;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** App and MainActivity start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appAndMainActivityStart() throws Exception {
        // the background clocks of the start (Unity's 16 s wait, the wait dialog's polling) run on this one
        TestScheduler clock = new TestScheduler();
        // The handlers are installed before launch, so every io or computation scheduler the start
        // asks for is this clock.
        RxJavaPlugins.setIoSchedulerHandler(s -> clock);
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            MainActivity activity = AppRun.launch().get();
            SharedPreferences prefs = App.getAppInstance().getPrefs();
            assertEquals(1, prefs.getInt("GVer", -1));
            assertTrue(prefs.contains("GDPRv1") && prefs.contains("LXr8"));
            assertTrue(UserService.INSTANCE.selectAllSync().isEmpty());
            assertEquals(CodedMessages.getMessage(), ShadowToast.getTextOfLatestToast());
            ViewGroup unityFrame = activity.findViewById(R.id.mUnityFrame);
            assertTrue(unityFrame.getChildAt(0) instanceof UnityPlayer);
            assertSame(activity.getUnityPlayer(), unityFrame.getChildAt(0));
            // The Unity frame and content_main share one parent, so the player sits beside the app
            // content, not inside it.
            assertSame(unityFrame.getParent(), activity.findViewById(R.id.content_main).getParent());
            Fragment home = activity.getSupportFragmentManager().findFragmentByTag("Home");
            assertTrue(home.isResumed());
            // the splash has faded out and shown the home page under it
            assertEquals(View.VISIBLE, home.getView().getVisibility());

            // a game asked for before Unity is ready waits behind a dialog until 16 s have passed
            activity.gotoGameView(1, 0, false);
            Dialog wait = ShadowDialog.getLatestDialog();
            // After 15 simulated seconds the 16 s wait has not run out, so the dialog still shows
            // and no Game fragment exists.
            seconds(clock, 15);
            assertTrue(wait.isShowing());
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("Game"));
            // Three more seconds make 18, past the 16 s mark, so the dialog closes and the game
            // opens.
            seconds(clock, 3);
            assertFalse(wait.isShowing());
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Game"));
            // once ready, the game opens at once
            activity.onBackPressed();
            AppRun.idle(500);
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("Game"));
            activity.gotoGameView(2, 0, false);
            AppRun.idle(500);
            // The latest dialog is still the first one, so no new wait dialog was created for the
            // second game.
            assertSame(wait, ShadowDialog.getLatestDialog());
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Game"));
        } finally {
            // Passing null restores RxJava's default schedulers for the tests that run after this
            // one.
            RxJavaPlugins.setIoSchedulerHandler(null);
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    /**
     * Advances the clock one second at a time, idling the main looper 100 ms after each tick. This
     * way the main-thread work posted by one tick runs before the next tick fires. Advancing n
     * seconds in one call would fire every tick before the UI could react.
     */
    private static void seconds(TestScheduler clock, int n) {
        for (int i = 0; i < n; i++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            AppRun.idle(100);
        }
    }
}
