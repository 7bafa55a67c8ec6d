/*
 * Checks UsageStats and the EventLite file it is kept in. The first test counts a click on the
 * weekly VIP offer. It shows that pausing writes Lite.log and lets Umeng record the click in its
 * database, and that a new activity reads the count back one higher with a positive total time.
 * The second test pins the binary layout: an 8-byte LOG-LITE magic, a 4-byte version, six ints and
 * one long. A cut file yields only the fields it holds. A bad magic, a wrong version or a file too
 * short for the header leaves the preset values and deletes the file.
 */
package com.cyroren.nodraw3d;

import android.app.Dialog;

import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.utils.EventLite;
import com.cyroren.nodraw3d.utils.EventTracker.UsageStats;
import com.cyroren.nodraw3d.utils.PathManager;
import com.umeng.commonsdk.service.UMGlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Usage statistics, and the Lite.log format they are kept in. */
@RunWith(RobolectricTestRunner.class)
public class UsageStatsTest {

    @Test
    public void countsAndTimeKeptAcrossStartsAndEventsReachUmeng() throws Exception {
        ActivityController<MainActivity> controller = HomeSteps.started();
        MainActivity activity = controller.get();
        // The count is read first, since earlier runs may have left it above zero.
        int weeks = activity.getEvent().weekClickCount;
        activity.getCallBack().getPaintBucketFormWatchAd();
        HomeSteps.dialogWith(R.id.goto_vip_page).findViewById(R.id.goto_vip_page).performClick();
        Dialog vip = HomeSteps.dialogWith(R.id.vip_week);
        vip.findViewById(R.id.vip_week).performClick();
        // the user leaves the app: the counts and the time used are saved, Umeng stores the event
        controller.pause();
        assertTrue(new File(PathManager.getFilesDir(), "EventLite/Lite.log").isFile());
        File umeng = UMGlobalContext.getAppContext().getDatabasePath("ua.db");
        // Umeng writes ua.db in the background, so the test polls until the file exists and holds
        // the event name.
        HomeSteps.waitFor(() -> umeng.isFile() && contains(umeng, "CLICK_WEEK"));
        controller.stop().destroy();

        // A newly built activity loads the saved stats, so its counts show what the pause stored.
        UsageStats next = Robolectric.buildActivity(MainActivity.class).setup().get().getEvent();
        assertEquals(weeks + 1, next.weekClickCount);
        assertTrue(totalMillis(next) > 0);
    }

    /** EventLite: values by id order after a magic and version 1; a bad header drops the file. */
    @Test
    public void liteLogFormat() throws Exception {
        AppRun.serveContent();
        // nothing is saved before the stats were loaded (timing starts there)
        File lite = new File(PathManager.getFilesDir(), "EventLite/Lite.log");
        lite.delete();
        UsageStats early = new UsageStats();
        early.launchCount = 2;
        // Timing starts when the stats are loaded, so saving a never-loaded instance writes no
        // file.
        early.accumulateAndSave();
        assertFalse(lite.exists());

        File file = new File(PathManager.getFilesDir(), "format.log");
        UsageStats saved = new UsageStats();
        saved.launchCount = 3;
        saved.shareCount = 4;
        saved.weekClickCount = 5;
        saved.monthClickCount = 6;
        saved.yearClickCount = 7;
        saved.unlockAdCount = 8;
        // totalMillis is private, so the test sets it through reflection.
        totalField().setLong(saved, 123456789012L);
        new EventLite<>(file, UsageStats.class, saved).save();
        byte[] good = Files.readAllBytes(file.toPath());
        // 8 bytes of magic, 4 of version, 6 ints of 4 bytes and one 8-byte long make 44 bytes.
        assertEquals(8 + 4 + 6 * 4 + 8, good.length);
        assertEquals("LOG-LITE", new String(good, 0, 8, "US-ASCII"));
        UsageStats read = load(file, 0);
        assertEquals(Arrays.asList(3, 4, 5, 6, 7, 8, 123456789012L), Arrays.asList(read.launchCount, read.shareCount,
                read.weekClickCount, read.monthClickCount, read.yearClickCount, read.unlockAdCount, totalMillis(read)));

        // a cut file gives the values it holds
        Files.write(file.toPath(), Arrays.copyOf(good, 20));
        UsageStats part = load(file, 9);
        assertEquals(Arrays.asList(3, 4, 9), Arrays.asList(part.launchCount, part.shareCount, part.weekClickCount));

        byte[] magic = good.clone();
        magic[0] = 'X';
        byte[] version = good.clone();
        // Byte 11 is the last byte of the version field, where the 1 is written. Setting it to 2
        // gives a version the reader rejects.
        version[11] = 2;
        // The three bad files have a wrong magic, version 2 and an 11-byte file cut inside the
        // header. Each one leaves the preset 9 and is deleted.
        for (byte[] bad : new byte[][]{magic, version, Arrays.copyOf(good, 11)}) {
            Files.write(file.toPath(), bad);
            assertEquals(9, load(file, 9).launchCount);
            assertFalse(file.exists());
        }
    }

    /**
     * Presets the first three fields, so a test can tell which ones the file overwrote.
     */
    private static UsageStats load(File file, int preset) {
        UsageStats stats = new UsageStats();
        stats.launchCount = stats.shareCount = stats.weekClickCount = preset;
        new EventLite<>(file, UsageStats.class, stats).load();
        return stats;
    }

    private static Field totalField() throws NoSuchFieldException {
        Field f = UsageStats.class.getDeclaredField("totalMillis");
        f.setAccessible(true);
        return f;
    }

    private static long totalMillis(UsageStats stats) throws Exception {
        return totalField().getLong(stats);
    }

    /**
     * Any read error gives false, so waitFor keeps polling while the file is missing or half
     * written. ISO-8859-1 maps each byte to one char, so a byte search never fails on decoding.
     */
    private static boolean contains(File file, String text) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
