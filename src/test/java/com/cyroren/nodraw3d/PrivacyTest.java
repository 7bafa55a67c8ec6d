/*
 * Checks first-run privacy consent. With the SDK settings cleared, the launch shows the policy
 * dialog. The footer's last link swaps it for a details dialog, and closing that brings the
 * consent back. Accepting stores "GDPRv1" in the "n3d_app" preferences and a true
 * "setPolicyResult" in the SDK settings. A second activity built afterwards must add no new
 * dialog.
 */
package com.cyroren.nodraw3d;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.ew.sdk.SDKAgent;
import com.ixtafen.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Privacy consent on the first run. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {

    @Test
    public void consentIsAskedAfterTheSplashOnceAndKept() throws Exception {
        // Clearing the recorded settings keeps a result from an earlier run from skipping the
        // prompt.
        SDKAgent.settings.clear();
        ActivityController<MainActivity> first = AppRun.launch();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        // the "see" link opens the details, whose close brings the consent back
        TextView footer = policy.findViewById(R.id.ewc_pp_footer);
        ClickableSpan[] links = ((Spanned) footer.getText()).getSpans(0, footer.length(), ClickableSpan.class);
        // The footer's last clickable span is the link to the details, and calling onClick
        // directly needs no touch event.
        links[links.length - 1].onClick(footer);
        Dialog details = ShadowDialog.getLatestDialog();
        assertFalse(policy.isShowing());
        assertTrue(details.isShowing());
        details.findViewById(R.id.ewc_pp_close).performClick();
        // The dialog read after the close must be showing and carry the accept button.
        Dialog again = ShadowDialog.getLatestDialog();
        assertFalse(details.isShowing());
        assertTrue(again.isShowing());
        assertNotNull(again.findViewById(R.id.ewc_pp_accept));

        again.findViewById(R.id.ewc_pp_accept).performClick();
        assertFalse(again.isShowing());
        assertTrue(App.getAppInstance().getSharedPreferences("n3d_app", Context.MODE_PRIVATE).getBoolean("GDPRv1", false));
        assertEquals(true, SDKAgent.settings.get("setPolicyResult"));

        // the next start does not ask again
        first.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The idle covers the delayed start steps; the latest dialog must still be the accepted
        // one, so no new prompt appeared.
        AppRun.idle(4500);
        assertSame(again, ShadowDialog.getLatestDialog());
    }
}
