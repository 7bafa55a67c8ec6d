/*
 * Clicks the about screen's link buttons and checks the ACTION_VIEW intents they start, read back
 * in turn from the shadow application. The first test covers the default links and going back to
 * home. The second installs packages through the shadow package manager and watches the links
 * switch between an app form and a plain web address.
 */
package com.cyroren.nodraw3d;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.ui.fragment.AboutFragment;
import com.cyroren.nodraw3d.ui.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.cyroren.nodraw3d.SettingsTest.click;
import static com.cyroren.nodraw3d.SettingsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about screen, opened from the settings page. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutLinksAndBack() throws Exception {
        MainActivity activity = SettingsTest.openSettings().get();
        Application app = RuntimeEnvironment.getApplication();
        click(activity, R.id.page_about);
        assertTrue(top(activity) instanceof AboutFragment);

        click(activity, R.id.aboutFb);
        // getNextStartedActivity removes the intent it returns, so each click is matched to its
        // own intent.
        Intent fb = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fb.getAction());
        assertEquals("https://www.facebook.com/SamplePage", fb.getDataString());

        click(activity, R.id.aboutIns);
        Intent ins = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ins.getAction());
        assertEquals("http://instagram.com/_u/sample.profile", ins.getDataString());
        // This link is pinned to a package, unlike the aboutFb one.
        assertEquals("com.instagram.android", ins.getPackage());

        click(activity, R.id.go_back);
        assertTrue(top(activity) instanceof HomeFragment);
        // After going back, home is on top and the about entry shows again.
        assertTrue(activity.findViewById(R.id.page_about).isShown());
    }

    @Test
    public void linksFollowInstalledApps() throws Exception {
        MainActivity activity = SettingsTest.openSettings().get();
        Application app = RuntimeEnvironment.getApplication();
        click(activity, R.id.page_about);

        PackageInfo fbApp = new PackageInfo();
        fbApp.packageName = "com.facebook.katana";
        fbApp.versionCode = 3002850;
        // Installing the same package name again below with a lower versionCode replaces this
        // entry.
        shadowOf(app.getPackageManager()).installPackage(fbApp);
        click(activity, R.id.aboutFb);
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/SamplePage",
                shadowOf(app).getNextStartedActivity().getDataString());
        // At 3002849, one below, the aboutFb link switches from the web-modal form to the page
        // form.
        fbApp.versionCode = 3002849;
        shadowOf(app.getPackageManager()).installPackage(fbApp);
        click(activity, R.id.aboutFb);
        assertEquals("fb://page/SamplePage", shadowOf(app).getNextStartedActivity().getDataString());

        // Without the Instagram app the pinned intent fails and the web page opens instead.
        shadowOf(app).checkActivities(true);
        // Only the unpinned web intent gets a resolver, here a browser handler. With activity
        // checking on, the pinned intent finds none, and the code falls back to this one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://instagram.com/sample.profile")),
                SettingsTest.handler("browser"));
        click(activity, R.id.aboutIns);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals("http://instagram.com/sample.profile", web.getDataString());
        // The fallback carries no package, so any handler may take it.
        assertNull(web.getPackage());
    }
}
