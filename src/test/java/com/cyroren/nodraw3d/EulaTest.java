/*
 * Checks the consent dialog's links. Tapping a link fires a VIEW intent that the package manager
 * must resolve to EulaActivity; that activity is then built by hand from the intent. The footer
 * link must load the terms page and title, and the body link the privacy policy page and title.
 */
package com.cyroren.nodraw3d;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyroren.nodraw3d.ui.activity.EulaActivity;
import com.cyroren.nodraw3d.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consent dialog's links open EulaActivity, which shows the terms for /eula and the policy for any other path. */
@RunWith(RobolectricTestRunner.class)
public class EulaTest {

    @Test
    public void consentLinksOpenTermsAndPolicy() throws Exception {
        // Launching without accepting leaves the consent dialog showing, so both of its links can
        // be tapped in turn.
        MainActivity activity = AppRun.launch().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        EulaActivity terms = tap(activity, consent.findViewById(com.ixtafen.common.R.id.ewc_pp_footer));
        assertShows(terms, "termsofservice.html", R.string.term_of_service);
        terms.findViewById(R.id.dlg_close).performClick();
        // The close button finishes the terms screen; the dialog beneath it stays and is used
        // again for the second link.
        assertTrue(terms.isFinishing());
        assertShows(tap(activity, consent.findViewById(com.ixtafen.common.R.id.ewc_pp_body)), "privacypolicy.html", R.string.privacy_policy);
    }

    /** Taps the text's link and opens the activity that its VIEW intent resolves to, as Android does. */
    private static EulaActivity tap(MainActivity activity, TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0].onClick(text);
        // The span's click only records the intent; getNextStartedActivity takes that intent, and
        // no activity starts on its own.
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Resolving through the package manager checks that the manifest's intent filter routes
        // the link to EulaActivity.
        assertEquals(EulaActivity.class.getName(), activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(EulaActivity.class, view).setup().get();
    }

    private static void assertShows(EulaActivity activity, String asset, int title) {
        assertEquals("file:///android_asset/" + asset, shadowOf((WebView) activity.findViewById(R.id.html_web_view)).getLastLoadedUrl());
        assertEquals(activity.getString(title), ((TextView) activity.findViewById(R.id.dlg_title)).getText().toString());
    }
}
