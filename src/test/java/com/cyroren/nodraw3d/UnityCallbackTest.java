/*
 * Drives the UnityCallback methods that Unity calls, through the activity's own callback, and
 * checks what each one does in the app. Saving a capture writes one file to the photo folder and a
 * gallery row. Shares go through the chooser with a file provider URI, or straight to an installed
 * package, and only once storage permission is held. A paint bucket bought with an ad sends a
 * reward message back to Unity. The VIP state, the vibration setting and a finished work are
 * checked, and new callback instances must read back the vibration setting and the finished work.
 * Each test starts from the home page, with or without both storage permissions.
 */
package com.cyroren.nodraw3d;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.unity.UnityCallback;
import com.cyroren.nodraw3d.utils.PathManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import io.reactivex.disposables.CompositeDisposable;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The calls Unity makes into UnityCallback. */
@RunWith(RobolectricTestRunner.class)
public class UnityCallbackTest {

    @Test
    public void unityCallsReachTheApp() throws Exception {
        MainActivity activity = start(true);
        UnityCallback unity = activity.getCallBack();
        // the capture of a work goes to the gallery
        writeCapture(1, 2);
        // The capture must exist first, since saving reads the file written at the capture path
        // for map 1 and archive 2.
        unity.saveImage(1, 2);
        HomeSteps.awaitToast(activity, R.string.saved);
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "IxtaFen/photo").list().length);
        try (Cursor gallery = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.TITLE, MediaStore.Images.Media._ID}, null, null, null)) {
            assertTrue(gallery.moveToFirst());
            assertEquals("NoDraw3D", gallery.getString(0));
            Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getLong(1));
            try (InputStream picture = activity.getContentResolver().openInputStream(row)) {
                // Width 5 matches the 5×5 capture, so the gallery row holds that very picture.
                assertEquals(5, BitmapFactory.decodeStream(picture).getWidth());
            }
        }
        // and is shared through the chooser, by the file provider
        unity.shareImage(1, 2, 0);
        // getNextStartedActivity takes the intent off the queue, so later checks only see starts
        // made after it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream's authority equals the file_provider string, so the image goes out
        // through the app's file provider.
        assertEquals(activity.getString(R.string.file_provider), shared.getAuthority());
        // a paint bucket for an ad: the reward goes back to Unity
        int unlocks = activity.getEvent().unlockAdCount;
        unity.getPaintBucketFormWatchAd();
        Dialog bucket = HomeSteps.dialogWith(R.id.watch_ad_btn);
        // The watch-ad button is only clicked once the dialog has enabled it.
        HomeSteps.waitFor(() -> bucket.findViewById(R.id.watch_ad_btn).isEnabled());
        bucket.findViewById(R.id.watch_ad_btn).performClick();
        // The last message sent to Unity carries an empty first part, the method name Reward and
        // the argument 1#5.
        assertArrayEquals(new String[]{"", "Reward", "1#5"}, UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
        assertEquals(unlocks + 1, activity.getEvent().unlockAdCount);
        // a finished work is remembered
        unity.finishGeqOneWork();
        assertTrue(activity.isFinishOneWork());
        assertTrue(App.getAppInstance().getPrefs().getBoolean("fWork", false));
    }

    @Test
    public void sharesAndSavesBehindThePermission() throws Exception {
        // No storage permission is granted, so the first share must be refused with a toast and
        // start nothing.
        MainActivity activity = start(false);
        UnityCallback unity = activity.getCallBack();
        writeCapture(1, 2);
        unity.shareImage(1, 2, 0);
        HomeSteps.awaitToast(activity, R.string.permission_denied);
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Instagram is not installed
        unity.shareImage(1, 2, 1);
        HomeSteps.awaitToast(activity, R.string.app_not_install);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Facebook is
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.Main");
        packages.addActivityIfNotPresent(facebook);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(facebook, launcher);
        unity.shareImage(1, 2, 2);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals("image/*", share.getType());
        // a video: shared through the chooser; saved when it holds anything
        File video = new File(activity.getCacheDir(), "work.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3});
        }
        unity.shareVideo(video.getPath(), 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        unity.saveVideo(video.getPath());
        HomeSteps.awaitToast(activity, R.string.saved);
        // Truncating the video to zero bytes makes the next save fail with operation_failed.
        new FileOutputStream(video).close();
        unity.saveVideo(video.getPath());
        HomeSteps.awaitToast(activity, R.string.operation_failed);
    }

    @Test
    public void vipAndSettingsCalls() throws Exception {
        MainActivity activity = start(true);
        UnityCallback unity = activity.getCallBack();
        // isVip follows App's initialized flag: it is false at start and true once the flag is
        // set.
        assertFalse(unity.isVip());
        App.getAppInstance().setInitialized(true);
        assertTrue(unity.isVip());
        // vibration follows the setting, kept for the next start
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        unity.setVibrationEnabled(false);
        activity.vibrate(40);
        assertFalse(shadowOf(vibrator).isVibrating());
        // A fresh callback reads the setting as off, so it is stored, not only held by the first
        // instance.
        assertFalse(new UnityCallback(activity, new CompositeDisposable(), activity).isVibrationEnabled());
        unity.setVibrationEnabled(true);
        activity.vibrate(40);
        assertTrue(shadowOf(vibrator).isVibrating());
        // a finished work is known to the next start
        unity.finishGeqOneWork();
        // A new callback sees the finished work too, through the saved preference checked in the
        // first test.
        assertTrue(new UnityCallback(activity, new CompositeDisposable(), activity).isWorkFinished());
    }

    /**
     * Starts on the home page and grants both storage permissions to the application when storage
     * is true.
     */
    private static MainActivity start(boolean storage) throws Exception {
        MainActivity activity = HomeSteps.start();
        if (storage) shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    /** The capture Unity writes of a work. */
    private static void writeCapture(int mapId, int archiveId) throws Exception {
        // Writes a 5×5 PNG at PathManager's capture path for the two ids. Its width is what the
        // gallery check reads back.
        try (FileOutputStream out = new FileOutputStream(PathManager.getCapturePath(mapId, archiveId))) {
            Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
