/*
 * Exercises the settings page: rating, the two license pages, feedback mail and the vibration
 * switch, each reached through openSettings and click, which idle after acting. Rate and feedback
 * are judged by the next intent the application starts. The licenses are judged by the
 * UserLicenseDialog fragment found by its tag. Vibration is judged by the "ucb_vib" preference and
 * a freshly built activity. Package-manager shadows decide how many mail handlers exist, and
 * checkActivities makes a missing market handler count.
 */
package com.cyroren.nodraw3d;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyroren.nodraw3d.ui.action.UserLicenseDialog;
import com.cyroren.nodraw3d.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import me.solvino.common.base.LifeFragmentV4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page (bottom navigation "navigation_setting"). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Starts the app and opens the settings page. */
    static ActivityController<MainActivity> openSettings() throws Exception {
        // The controller is returned instead of the activity so a test can recreate it.
        ActivityController<MainActivity> controller = HomeSteps.started();
        controller.get().findViewById(R.id.navigation_setting).performClick();
        AppRun.idle(1000);
        return controller;
    }

    static Fragment top(MainActivity activity) {
        return LifeFragmentV4.getLifeFragment(activity).getTopFragment();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // The idle lets work posted by the click run before any assertion.
        AppRun.idle(500);
    }

    @Test
    public void settingsPage() throws Exception {
        MainActivity activity = openSettings().get();
        Application app = RuntimeEnvironment.getApplication();

        click(activity, R.id.page_rate);
        // The market intent is taken from the application's shadow, and the click also sets
        // "isRate".
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertTrue(app.getSharedPreferences("n3d_app", Context.MODE_PRIVATE).getBoolean("isRate", false));

        assertLicense(activity, R.id.page_tof, "termsofservice.html", R.string.term_of_service);
        assertLicense(activity, R.id.page_policy, "privacypolicy.html", R.string.privacy_policy);

        click(activity, R.id.page_feedback);
        // With no mail handler registered, feedback shows this toast and starts nothing.
        assertEquals("E-Mail application not installed.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        SwitchCompat vibration = activity.findViewById(R.id.vibrationSwitch);
        // Vibration starts on; one click stores false under "ucb_vib".
        assertTrue(vibration.isChecked());
        vibration.performClick();
        assertFalse(app.getSharedPreferences("n3d_app", Context.MODE_PRIVATE).getBoolean("ucb_vib", true));
        // A new activity, idled past its start steps, must show the switch off, so the page reads
        // the stored preference.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle(4500);
        again.findViewById(R.id.navigation_setting).performClick();
        AppRun.idle(1000);
        assertFalse(((SwitchCompat) again.findViewById(R.id.vibrationSwitch)).isChecked());
    }

    private static void assertLicense(MainActivity activity, int button, String asset, int title) {
        // Opens the page, checks its content, closes it with dlg_close, and then the fragment must
        // be gone from the manager.
        click(activity, button);
        View view = assertShows(activity, asset, title);
        view.findViewById(R.id.dlg_close).performClick();
        AppRun.idle(500);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("UserLicenseDialog"));
    }

    private static View assertShows(MainActivity activity, String asset, int title) {
        UserLicenseDialog dialog = (UserLicenseDialog) activity.getSupportFragmentManager().findFragmentByTag("UserLicenseDialog");
        View view = dialog.getView();
        // The page must be loaded from the app's bundled asset path, and the dialog title must
        // match the given string resource.
        assertEquals("file:///android_asset/" + asset, shadowOf((WebView) view.findViewById(R.id.html_web_view)).getLastLoadedUrl());
        assertEquals(activity.getString(title), ((TextView) view.findViewById(R.id.dlg_title)).getText().toString());
        return view;
    }

    @Test
    public void licenseDialogKeepsItsPageWhenRecreated() throws Exception {
        ActivityController<MainActivity> controller = openSettings();
        click(controller.get(), R.id.page_policy);
        // After recreation the dialog is found again by its tag and must still load the privacy
        // page with its title.
        controller.recreate();
        AppRun.idle(500);
        assertShows(controller.get(), "privacypolicy.html", R.string.privacy_policy);
    }

    @Test
    public void feedbackOpensMailAppOrChooser() throws Exception {
        MainActivity activity = openSettings().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@app.example"));
        // With one registered handler, feedback starts the SENDTO intent directly, and its subject
        // begins with "Feedback(" and the package name.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, handler("one"));
        click(activity, R.id.page_feedback);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:support@app.example", sent.getDataString());
        assertTrue(sent.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Feedback(" + app.getPackageName()));

        // A second handler makes feedback wrap the same SENDTO intent in a chooser, carried as
        // EXTRA_INTENT.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail, handler("two"));
        click(activity, R.id.page_feedback);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    static ResolveInfo handler(String name) {
        // Package and activity names come from the given name, so two calls register two distinct
        // handlers.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "mail." + name;
        info.activityInfo.name = "mail." + name + ".Compose";
        return info;
    }

    @Test
    public void rateIsKeptWithoutMarketApp() throws Exception {
        MainActivity activity = openSettings().get();
        Application app = RuntimeEnvironment.getApplication();
        // checkActivities(true) makes unresolved intents fail to start. With no market app nothing
        // is started, yet "isRate" is still stored.
        shadowOf(app).checkActivities(true);
        click(activity, R.id.page_rate);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(app.getSharedPreferences("n3d_app", Context.MODE_PRIVATE).getBoolean("isRate", false));
    }
}
