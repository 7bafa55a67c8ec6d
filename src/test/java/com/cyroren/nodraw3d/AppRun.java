package com.cyroren.nodraw3d;

import android.os.Looper;

import com.cyroren.nodraw3d.data.SubscriptionConfig;
import com.cyroren.nodraw3d.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (App from the manifest, then MainActivity) behind the failing
 * signature check, with the content server stand-in in place of the signature-gated address.
 */
public final class AppRun {

    public static String serveContent() throws IOException {
        NoExit.install();
        SubscriptionConfig.currentSku = ContentServer.start(0, null);
        return SubscriptionConfig.currentSku;
    }

    /** MainActivity created, started and resumed, the main looper past the splash animation. */
    public static ActivityController<MainActivity> launch() throws IOException {
        serveContent();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(4500);
        return controller;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
