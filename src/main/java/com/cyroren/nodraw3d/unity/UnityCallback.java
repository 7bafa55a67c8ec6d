/*
 * Serves the @Keep entry points on the Android activity: saving captured images and videos to the
 * gallery, sharing them, showing a dialog that unlocks a paint bucket by rewarded video, and
 * keeping two preference flags. Save and share requests go through postOnUiThread, which asks for
 * storage permission on the UI thread and runs the work only when it is granted. Save and
 * permission streams are added to the CompositeDisposable passed in, so disposing it stops pending
 * ones. The vibration and finished-work flags are read from app preferences in the constructor and
 * written back by their setters.
 */
package com.cyroren.nodraw3d.unity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Keep;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ew.sdk.SDKAgent;
import com.cyroren.nodraw3d.App;
import com.cyroren.nodraw3d.R;
import com.cyroren.nodraw3d.contract.MainContract;
import com.cyroren.nodraw3d.utils.EventTracker;
import com.cyroren.nodraw3d.utils.ImageSaver;
import com.cyroren.nodraw3d.utils.PathManager;
import com.cyroren.nodraw3d.utils.TextFormatter;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import me.solvino.common.base.rx.RxSchedulers;
import me.solvino.common.function.DisplayKt;
import me.solvino.common.function.IOKt;

public final class UnityCallback {

    private Activity activity;
    private CompositeDisposable disposables;
    /**
     * Time in ms of the last accepted getPaintBucketFormWatchAd call; starting at 0 lets the first
     * call through the debounce.
     */
    private long lastAdTime = 0L;
    /**
     * Set once the dialog is shown and cleared on dismiss or on a failed show, so a second dialog
     * is refused; volatile so a read on another thread sees writes made on the UI thread.
     */
    private volatile boolean dialogShowing = false;
    /**
     * Cached copy of preference "ucb_vib", default true; only setVibrationEnabled changes it.
     */
    private boolean vibrationEnabled;


    /**
     * Cached copy of preference "fWork", default false; once true, this class never sets it back.
     */
    private boolean workFinished;

    /**
     * Supplies the event counter and the VIP dialog action used by the ad dialog buttons.
     */
    private MainContract.MainView gameState;

    @Keep
    public UnityCallback(Activity activity,
                         CompositeDisposable disposables,
                         MainContract.MainView gameState) {
        super();
        this.activity = activity;
        this.disposables = disposables;
        this.gameState = gameState;
        // Both flags are read only here; later changes update the cached field and the preference
        // together.
        SharedPreferences prefs = App.getAppInstance().getPrefs();
        vibrationEnabled = prefs.getBoolean("ucb_vib", true);
        workFinished = prefs.getBoolean("fWork", false);
    }

    @Keep
    public void saveImage(final int number, final int index) {
        // writeImage does not run until the storage permission request grants access.
        postOnUiThread(() -> writeImage(number, index));
    }

    private void writeImage(int number, int index) {
        // Decoding and saving run on the io scheduler and the toast on the main thread; an
        // exception from the save goes to showSaveImageError.
        disposables.add(Observable.fromCallable(() -> saveBitmapToGallery(number, index))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(this::showSaveImageResult
                                , this::showSaveImageError));
    }

    private String saveBitmapToGallery(int modelIndex, int indexOfFrame) throws Exception {
        // Decodes the capture file for this model and frame and hands the bitmap to ImageSaver
        // with a timestamped PNG path under external storage; a missing or undecodable file gives
        // a null bitmap, which is passed on as is.
        return ImageSaver.saveBitmap(activity,
                BitmapFactory.decodeFile(PathManager.getCapturePath(
                        modelIndex,
                        indexOfFrame
                )),
                "NoDraw3D",
                "NoDraw3D Picture",
                Environment.getExternalStorageDirectory().getAbsolutePath() + "/IxtaFen/photo/" + System.currentTimeMillis() + ".png"
        );
    }

    private void showSaveImageResult(String path) throws Exception {
        // Any non-blank result counts as saved; an empty or whitespace-only string shows the
        // failure text.
        int msg = path.trim().length() > 0 ? R.string.saved : R.string.operation_failed;
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    private void showSaveImageError(Throwable e) throws Exception {
        Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
        e.printStackTrace();
    }

    @Keep
    public void saveVideo(final String path) {
        postOnUiThread(() -> saveVideoToGallery(path));
    }

    private void saveVideoToGallery(String path) {
        // Builds a MediaStore video row with title, description, mime type and one shared value
        // for both date columns.
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, "NoDraw3DVideo");
        values.put(MediaStore.Video.Media.DESCRIPTION, "NoDraw3D Gaming Video.");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        final long currentTimeMillis = System.currentTimeMillis();
        values.put(MediaStore.Video.Media.DATE_MODIFIED, currentTimeMillis);
        values.put(MediaStore.Video.Media.DATE_ADDED, currentTimeMillis);
        // The row is inserted here on the UI thread; insert can return null, which copyVideoToUri
        // turns into the external storage fallback.
        final Uri url = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        disposables.add(
                Observable.fromCallable(() -> copyVideoToUri(path, url)).compose(RxSchedulers.ioToMain())
                        .subscribe(this::showSaveVideoResult, this::showSaveVideoError)
        );
    }

    /**
     * Returns true when more than zero bytes reach the media row or, failing that, a timestamped
     * file under external storage, and false when the fallback copy throws. A missing source path
     * makes the FileInputStream constructor throw before the try, so that error reaches
     * showSaveVideoError.
     */
    private Boolean copyVideoToUri(String path, Uri uri) throws Exception {
        final InputStream in = new FileInputStream(path);
        long copied;
        Thread.sleep(100);

        try {
            // Without a media entry the video goes to external storage, as when it can't be opened.
            if (uri == null) throw new FileNotFoundException("No media entry");
            OutputStream out = activity.getContentResolver().openOutputStream(uri);
            // copied is a byte count, so an empty source gives 0 and the result false.
            copied = IOKt.copy(in, out);
            return copied > 0;
        } catch (FileNotFoundException e) {
            // The media entry could not be opened, write to external storage instead
            File videoDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/IxtaFen/video");
            File to = new File(videoDir, System.currentTimeMillis() + ".mp4");
            try {
                // If the directory still cannot be made, the FileOutputStream below throws, which
                // is caught and ends in false.
                if (!videoDir.exists()) {
                    videoDir.mkdirs();
                }
                copied = IOKt.copy(in, new FileOutputStream(to));
                // Asks the media scanner to index the new file so it shows in the gallery.
                activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(to)));
                return copied > 0;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // IOKt.copy closes both streams; this closes the input where no copy ran.
            in.close();
        }
        // Reached only when the fallback copy threw; other errors from the first copy propagate to
        // the subscriber.
        return false;
    }

    private void showSaveVideoResult(Boolean success) throws Exception {
        Toast.makeText(activity, success ? R.string.saved : R.string.operation_failed, Toast.LENGTH_SHORT).show();
    }

    private void showSaveVideoError(Throwable e) throws Exception {
        Toast.makeText(activity, R.string.operation_failed, Toast.LENGTH_SHORT).show();
        e.printStackTrace();
    }

    @Keep
    public boolean isVip() {
        // The VIP answer is the app's isInitialized flag.
        return App.getAppInstance().isInitialized();
    }

    @Keep
    public void getPaintBucketFormWatchAd() {
        long cur = System.currentTimeMillis();
        // Ignore calls that come in less than 360 ms after the previous one
        if (cur - lastAdTime < 360) return;
        // Only accepted calls move the mark: with calls at t, t+300 and t+700 ms, t+300 is dropped
        // (300 < 360) and t+700 passes, measured from t.
        lastAdTime = cur;
        // Checked after the mark is set, so a call refused here still restarts the 360 ms window.
        if (dialogShowing) {
            return;
        }
        // dialogShowing turns true only at the end of showWatchAdDialog, after the dialog is
        // shown.
        this.activity.runOnUiThread(this::showWatchAdDialog);
    }

    /**
     * Builds the dialog with the watch button disabled, polls until SDKAgent.hasVideo("main") is
     * true and then enables it; a failure while building is logged, reported through MobclickAgent
     * and leaves dialogShowing false.
     */
    private void showWatchAdDialog() {
        try {
            final Dialog dialog = new Dialog(activity, R.style.ThemeOverlay_AppCompat_Dialog);
            final LayoutInflater inflater = LayoutInflater.from(activity);
            final View view_dialog = inflater.inflate(R.layout.dlg_paint_bucket, null, false);
            dialog.setContentView(view_dialog);
            Window window = dialog.getWindow();
            if (window != null) {
                int width = DisplayKt.getScreenWidth(activity);
                int dialogWidth;
                // Large screens get 56% of the screen width, others 80%; a 1080 px wide screen
                // that is not large gives an 864 px dialog.
                if (DisplayKt.isLargeScreen(activity))
                    dialogWidth = (int) (width * 0.56F);
                else {
                    dialogWidth = (int) (width * 0.8F);
                }
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            view_dialog.findViewById(com.picfun.paintly3d.R.id.dlg_cancel).setOnClickListener(v -> dismissDialog(dialog, v));
            View watchAdButton = view_dialog.findViewById(com.picfun.paintly3d.R.id.watch_ad_btn);
            watchAdButton.setOnClickListener(v -> onUnlockByAd(dialog, v));
            view_dialog.findViewById(com.picfun.paintly3d.R.id.goto_vip_page).setOnClickListener(v -> onGotoVip(dialog, v));

            // The button stays disabled until the poll below finds a video.
            watchAdButton.setEnabled(false);
            TextView textView = view_dialog.findViewById(com.picfun.paintly3d.R.id.watch_ad_text);
            textView.setText(R.string.please_wait);
            // Check every 2 seconds whether a rewarded video is ready
            Observable.interval(0, 2, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Long>() {

                        private Disposable disposable;

                        @Override
                        public void onSubscribe(Disposable d) {
                            this.disposable = d;
                            // The dismiss listener is attached in onSubscribe so it can dispose
                            // this exact subscription on any dismissal.
                            dialog.setOnDismissListener(this::onDialogDismiss);
                        }

                        // Clears dialogShowing so the next request can open a dialog; the null
                        // check covers a dismissal after the poll already stopped itself.
                        private void onDialogDismiss(DialogInterface dialog) {
                            dialogShowing = false;
                            if (disposable == null) {
                                return;
                            }
                            disposable.dispose();
                            disposable = null;
                        }

                        @Override
                        public void onNext(Long aLong) {
                            onTick(aLong);
                        }

                        public void onTick(Long l) {
                            // The first tick comes at once (delay 0), then every 2 s; ticks before
                            // a video is ready change nothing.
                            if (!SDKAgent.hasVideo("main")) return;
                            // Polling stops before the UI changes, so the button is enabled once;
                            // nulling the field makes a later dismiss skip dispose.
                            disposable.dispose();
                            disposable = null;
                            watchAdButton.setEnabled(true);
                            TextView textView = view_dialog.findViewById(com.picfun.paintly3d.R.id.watch_ad_text);
                            textView.setText(TextFormatter.toSpanned(activity.getString(R.string.watch_video_get_bucket)));
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            dialog.show();
            // Set only after show returns; the catch below resets it if anything above threw.
            dialogShowing = true;
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(activity, e);
            dialogShowing = false;
        }
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Registers grantReward (Unity "Reward" 1#5) with the app before showing the video, then
     * counts the unlock in the event tracker and the game's event counter.
     */
    private void onUnlockByAd(Dialog dialog, View view) {
        dialog.dismiss();
        App.getAppInstance().registerCallback(UnityBridge::grantReward);
        SDKAgent.showVideo("main");
        EventTracker.trackEvent("UNLOCK_AD");
        gameState.getEvent().unlockAdCount++;
    }

    private void onGotoVip(Dialog dialog, View view) {
        dialog.dismiss();
        // getGotoVipDialog returns a Kotlin function object; invoke runs it.
        gameState.getGotoVipDialog().invoke();
    }

    @Keep
    public void finishGeqOneWork() {
        // After the first call the preference has been written once and every later call returns
        // here.
        if (workFinished) return;
        workFinished = true;
        App.getAppInstance().getPrefs().edit().putBoolean("fWork", true).apply();
    }

    public boolean isWorkFinished() {
        return workFinished;
    }

    @Keep
    public void shareImage(int type, int index, final int id) {
        postOnUiThread(() -> doShareImage(type, index, id));
    }

    /**
     * id picks the target: 1 and 2 each send to a fixed app package, any other value opens the
     * system chooser; the file is the stored capture for this type and index.
     */
    private void doShareImage(int type, int index, final int id) {
        final File file = new File(PathManager.getCapturePath(type, index));
        switch (id) {
            case 1:
                startShareIntent("image/*", file, "com.instagram.android");
                EventTracker.trackEvent("SHARE_INSTAGRAM");
                break;
            case 2:
                startShareIntent("image/*", file, "com.facebook.katana");
                EventTracker.trackEvent("SHARE_FB");
                break;
            default:
                startShareIntent("image/*", file, null);
                EventTracker.trackEvent("SHARE_MORE");
                break;
        }
    }

    @Keep
    public void shareVideo(final String path, final int id) {
        postOnUiThread(() -> doShareVideo(path, id));
    }

    /**
     * Same id mapping as doShareImage, with a video mime type and the given path used directly.
     */
    private void doShareVideo(String path, int id) {
        final File file = new File(path);
        switch (id) {
            case 1:
                startShareIntent("video/*", file, "com.instagram.android");
                EventTracker.trackEvent("SHARE_INSTAGRAM");
                break;
            case 2:
                startShareIntent("video/*", file, "com.facebook.katana");
                EventTracker.trackEvent("SHARE_FB");
                break;
            default:
                startShareIntent("video/*", file, null);
                EventTracker.trackEvent("SHARE_MORE");
                break;
        }
    }

    /**
     * Starts the permission request on the UI thread; the runnable runs later from the permission
     * result, and only if it is granted.
     */
    private void postOnUiThread(Runnable runnable) {
        activity.runOnUiThread(() -> requestStoragePermission(runnable));
    }

    private void requestStoragePermission(Runnable runnable) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        // request emits one combined result for both permissions, true only when both are granted.
        disposables.add(rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(enable -> runIfGranted(runnable, enable)));
    }

    private void runIfGranted(Runnable runnable, Boolean enable) throws Exception {
        if (enable) {
            runnable.run();
        } else {
            Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With a package set, the target app must have a launch intent or a toast is shown; a null
     * package skips the check and opens a chooser.
     */
    private void startShareIntent(String type, File path, String pkg) {
        if (pkg != null && !isAppInstalled(activity, pkg)) {
            Toast.makeText(activity, R.string.app_not_install, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Uri fileUri = null;
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType(type);
            // On API 24 and up the file is shared through the FileProvider authority in
            // R.string.file_provider with read and write grants; earlier versions copy it to a
            // fixed temp file and share a file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(activity, activity.getString(R.string.file_provider), path);
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                File temDir = new File(Environment.getExternalStorageDirectory(), "temp");
                // A plain file named temp is deleted so the directory can be created in its place.
                if (!temDir.exists() || temDir.isFile()) {
                    temDir.delete();
                    temDir.mkdirs();
                }
                // The fixed names mean each share replaces the previous temp copy, which is
                // deleted first.
                File file = new File(temDir, type.equals("image/*") ? "NoDraw3dTmp.png" : "NoDraw3DTmp.mp4");
                file.delete();
                IOKt.copyFile(path, file);
                fileUri = Uri.fromFile(file);
                share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
            if (pkg != null) {
                share.setPackage(pkg);
                activity.startActivity(share);
            } else {
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_to)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.app_not_install, Toast.LENGTH_SHORT).show();
        }
    }

    private static boolean isAppInstalled(Context context, String pkg) {
        // Counts an app as installed only if it has a launch intent; blank names are refused
        // first.
        return !isBlank(pkg) && getLaunchIntent(context, pkg) != null;
    }

    /**
     * True for null, empty or all-whitespace strings: "  " gives true, " a" gives false.
     */
    private static boolean isBlank(String message) {
        if (message == null) {
            return true;
        }
        final int length = message.length();
        for (int index = 0; index < length; index++) {
            if (!Character.isWhitespace(message.charAt(index))) {
                return false;
            }
        }
        return true;
    }

    private static Intent getLaunchIntent(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        return pm.getLaunchIntentForPackage(pkg);
    }

    /**
     * synchronized keeps the field and the stored preference in step between concurrent setters;
     * apply writes the preference asynchronously while the field changes at once.
     */
    public synchronized void setVibrationEnabled(boolean enabled) {
        vibrationEnabled = enabled;
        SharedPreferences prefs = App.getAppInstance().getPrefs();
        prefs.edit().putBoolean("ucb_vib", vibrationEnabled).apply();
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }
}
