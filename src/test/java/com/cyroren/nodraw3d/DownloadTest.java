/*
 * Checks, under Robolectric, the download path of a material and the pieces it relies on. A
 * material from the local content server must be fetched byte for byte into its model and preview
 * paths and then shown on its home card. A material the server lacks, or cannot send because it is
 * stopped, must end in a NullPointerException from fetchBitmap and leave no file behind. KeyedLock
 * must let only one holder have a key at a time while other keys stay free, and DisposableCalls
 * must cancel every OkHttp call it holds when disposed.
 */
package com.cyroren.nodraw3d;

import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.cyroren.nodraw3d.bean.MaterialBean;
import com.cyroren.nodraw3d.model.BitmapLoaderKt;
import com.cyroren.nodraw3d.model.DisposableCalls;
import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.utils.KeyedLock;
import com.cyroren.nodraw3d.utils.PathManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import contentserver.ContentServer;
import io.reactivex.observers.TestObserver;
import okhttp3.Call;
import okhttp3.Request;
import rxstorage.Api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloading a material, and the lock and call cancelling it rests on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void aServerMaterialIsDownloadedThenShown() throws Exception {
        AppRun.serveContent();
        File model = new File(PathManager.getModelPath(50003));
        File preview = new File(PathManager.getDefaultPreviewPath(50003));
        // Both files are deleted before the app starts, so the byte comparisons below can only
        // pass if the app downloaded them again from the server.
        model.delete();
        preview.delete();
        MainActivity activity = HomeSteps.start();
        Bitmap shown = AppRun.shownBitmap((ImageView) HomeSteps.homeCard(activity, 50003));
        assertArrayEquals(served("50003.m"), Files.readAllBytes(model.toPath()));
        assertArrayEquals(served("50003.p"), Files.readAllBytes(preview.toPath()));
        // Robolectric records the path a bitmap was decoded from, so this proves the card shows
        // the downloaded preview file rather than a built-in image.
        assertEquals(preview.getPath(), shadowOf(shown).getCreatedFromPath());
        // the server's VIP material (tag 1) shows the VIP tag
        ImageView vip = ((View) HomeSteps.homeCard(activity, 50002).getParent()).findViewById(R.id.itemVipTag);
        assertEquals(View.VISIBLE, vip.getVisibility());
        // getDrawable returns a new Drawable each call, so the test compares constant states,
        // which are shared by every drawable of the same resource.
        assertEquals(ContextCompat.getDrawable(activity, R.drawable.tag_vip_heart).getConstantState(), vip.getDrawable().getConstantState());
    }

    @Test
    public void aMaterialTheServerLacksOrCannotSendFailsAndKeepsNoFile() throws Exception {
        AppRun.serveContent();
        // Passing the app's own lock puts the fetch under the same per-key locking the app uses.
        KeyedLock lock = App.getAppInstance().getHelper();
        // not on the server: its error pages are saved as no model and no preview
        assertFails(new MaterialBean(50009, 0, 20240101, -1, 0L, null), lock);
        assertFalse(new File(PathManager.getModelPath(50009)).exists());
        assertFalse(new File(PathManager.getDefaultPreviewPath(50009)).exists());
        // the server gone: the load ends in an error, not in silence
        ContentServer.stop();
        assertFails(new MaterialBean(50002, 0, 20240101, -1, 0L, null), lock);
    }

    /**
     * Subscribes a TestObserver, waits up to 10 s for a terminal event, then requires that event
     * to be an error. A load that neither completes nor fails in time fails on the assertTrue
     * before the error type is checked.
     */
    private static void assertFails(MaterialBean bean, KeyedLock lock) throws InterruptedException {
        TestObserver<Bitmap> load = BitmapLoaderKt.fetchBitmap(bean, lock).test();
        assertTrue(load.awaitTerminalEvent(10, TimeUnit.SECONDS));
        load.assertError(NullPointerException.class);
    }

    /**
     * Reads a file as the content server stores it in its default data directory, named by map id
     * with ".m" for the model or ".p" for the preview, the same names the download URLs use.
     */
    private static byte[] served(String name) throws Exception {
        return Files.readAllBytes(new File(ContentServer.DEFAULT_DATA_DIR, name).toPath());
    }

    @Test
    public void keyedLockHoldsEachKeyForOneAtATime() throws Exception {
        NoExit.install();
        KeyedLock lock = new KeyedLock();
        CountDownLatch otherKey = new CountDownLatch(1);
        CountDownLatch sameKey = new CountDownLatch(1);
        // The worker first takes a key nobody holds, then the key the test thread holds; each
        // latch marks how far it got.
        Thread other = new Thread(() -> {
            lock.acquire("map_2.byte");
            otherKey.countDown();
            lock.release("map_2.byte");
            lock.acquire("map_1.byte");
            sameKey.countDown();
            lock.release("map_1.byte");
        });
        // A daemon thread left blocked on the lock cannot keep the JVM alive if an assertion fails
        // before join.
        other.setDaemon(true);
        lock.acquire("map_1.byte");
        other.start();
        // Holding map_1.byte must not block a different key.
        assertTrue(otherKey.await(5, TimeUnit.SECONDS));
        // While the test thread still holds map_1.byte, the worker must not get past its acquire
        // within 300 ms.
        assertFalse(sameKey.await(300, TimeUnit.MILLISECONDS));
        lock.release("map_1.byte");
        // The release hands the key to the waiting worker, which then counts down.
        assertTrue(sameKey.await(5, TimeUnit.SECONDS));
        other.join();
        // once every holder has released a key, releasing it again is an error
        assertThrows(IllegalStateException.class, () -> lock.release("map_1.byte"));
    }

    @Test
    public void disposingCallsCancelsThem() throws Exception {
        String base = AppRun.serveContent();
        DisposableCalls calls = new DisposableCalls();
        // A new DisposableCalls with no calls counts as disposed.
        assertTrue(calls.isDisposed());
        Call model = Api.client().newCall(new Request.Builder().url(base + "/models%2F50001.m?alt=media").build());
        Call preview = Api.client().newCall(new Request.Builder().url(base + "/models%2F50001.p?alt=media").build());
        calls.getCalls().add(model);
        calls.getCalls().add(preview);
        model.cancel();
        // One call was cancelled directly, but with calls still in the list the set is not
        // disposed.
        assertFalse(calls.isDisposed());
        calls.dispose();
        assertTrue(preview.isCanceled());
        // dispose cancels the call still live and empties the list, after which isDisposed is true
        // again.
        assertTrue(calls.getCalls().isEmpty() && calls.isDisposed());
    }
}
