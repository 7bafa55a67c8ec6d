package com.cyroren.nodraw3d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClientImpl;
import com.cyroren.nodraw3d.data.SubscriptionConfig;
import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.utils.PathManager;
import com.ew.sdk.SDKAgent;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import contentserver.ContentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does (App from the manifest, then MainActivity) behind the failing
 * signature check, with the content server stand-in in place of the signature-gated address and
 * the other stand-ins as a fresh install finds them, whatever ran before.
 */
public final class AppRun {

    public static String serveContent() throws Exception {
        NoExit.install();
        freshPaths();
        SDKAgent.onlineParams.clear();
        SDKAgent.videosShown.clear();
        SDKAgent.interstitialsShown.clear();
        SDKAgent.bannersShown.clear();
        BillingClientImpl.skuDetails.clear();
        BillingClientImpl.launchedFlows.clear();
        BillingClientImpl.ownedPurchases.clear();
        // purchases go to every connected client: the earlier starts' activities are gone with their process
        Field clients = BillingClientImpl.class.getDeclaredField("connected");
        clients.setAccessible(true);
        ((List<?>) clients.get(null)).clear();
        UnityPlayer.messages.clear();
        // Native graphics fail to load (exit 134) when a JVM's first decode runs on a background thread.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
        SubscriptionConfig.currentSku = ContentServer.start(0, null);
        return SubscriptionConfig.currentSku;
    }

    /** MainActivity created, started and resumed, the main looper past the splash animation. */
    public static ActivityController<MainActivity> launch() throws Exception {
        serveContent();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(4500);
        return controller;
    }

    /**
     * Each start of a process has fresh statics: PathManager's folders and the FileProvider's roots
     * follow the current App (every test gets its own files folder).
     */
    private static void freshPaths() throws Exception {
        Field instance = Class.forName(PathManager.class.getName() + "$Holder").getDeclaredField("INSTANCE");
        Constructor<PathManager> create = PathManager.class.getDeclaredConstructor();
        instance.setAccessible(true);
        create.setAccessible(true);
        instance.set(null, create.newInstance());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        for (String dir : new String[]{"UserMap", "UserSaved", "OtherSaved"}) {
            new File(PathManager.getFilesDir(), dir).mkdirs();
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles (at most 10 s) until the image shows a bitmap (an empty BitmapDrawable does not count); returns it. */
    public static Bitmap shownBitmap(ImageView image) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null) {
                return ((BitmapDrawable) image.getDrawable()).getBitmap();
            }
            idle(100);
            Thread.sleep(50);
        }
        throw new AssertionError("no bitmap shown");
    }
}
