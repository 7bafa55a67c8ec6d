package com.cyroren.nodraw3d;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyroren.nodraw3d.ui.activity.EulaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: EulaActivity shows the terms for the path /eula and the policy for any other. */
@RunWith(RobolectricTestRunner.class)
public class EulaTest {

    private static EulaActivity open(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EulaActivity.class).setData(Uri.parse(uri));
        return Robolectric.buildActivity(EulaActivity.class, intent).setup().get();
    }

    private static void assertShows(EulaActivity activity, String asset, int title) {
        assertEquals("file:///android_asset/" + asset, shadowOf((WebView) activity.findViewById(R.id.html_web_view)).getLastLoadedUrl());
        assertEquals(activity.getString(title), ((TextView) activity.findViewById(R.id.dlg_title)).getText().toString());
    }

    @Test
    public void eulaPathShowsTermsAndCloses() {
        EulaActivity terms = open("ew://app.example/eula");
        assertShows(terms, "termsofservice.html", R.string.term_of_service);
        terms.findViewById(R.id.dlg_close).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    public void anyOtherPathShowsPolicy() {
        assertShows(open("ew://app.example/privacy"), "privacypolicy.html", R.string.privacy_policy);
        assertShows(open("ew://app.example/eula/"), "privacypolicy.html", R.string.privacy_policy);
        assertShows(open("ew://app.example"), "privacypolicy.html", R.string.privacy_policy);
    }
}
