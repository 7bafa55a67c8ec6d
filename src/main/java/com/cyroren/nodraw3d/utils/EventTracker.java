/*
 * Sends named events to analytics and keeps local usage counters. trackEvent always reports the
 * category to MobclickAgent and, for six known categories, also sends a matching Adjust event;
 * other categories go only to MobclickAgent. UsageStats holds counters and accumulated time as
 * annotated fields that its EventLite store writes to and reads from a file under the app files
 * directory.
 */
package com.cyroren.nodraw3d.utils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cyroren.nodraw3d.App;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class EventTracker {
    /**
     * category must not be null, because a switch on a null String throws NullPointerException
     * once the onEvent call has run.
     */
    public static void trackEvent(String category) {
        MobclickAgent.onEvent(App.getAppInstance(), category);
        switch (category) {
            case "SHARE_FB":
                Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN_SHARE_FB"));
                break;
            case "SHARE_INSTAGRAM":
                Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN_SHARE_INSTAGRAM"));
                break;
            case "CLICK_WEEK":
                Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN_CLICK_WEEK"));
                break;
            case "CLICK_MONTH":
                Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN_CLICK_MONTH"));
                break;
            case "CLICK_YEAR":
                Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN_CLICK_YEAR"));
                break;
            case "UNLOCK_AD":
                Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN_UNLOCK_AD"));
                break;
        }
    }

    public final static class UsageStats {
        /**
         * Declared before store on purpose: field initializers run in declaration order, and store
         * uses logFile's value when it is built.
         */
        private File logFile = new File(PathManager.getFilesDir() + "/EventLite/Lite.log");
        /**
         * Passing this during construction means the store reads and writes this object's
         * annotated fields by reflection.
         */
        private final EventLite<UsageStats> store = new EventLite<>(logFile, UsageStats.class, this);

        /**
         * Makes sure the EventLite folder exists, replacing a plain file at that path with a
         * directory so Lite.log can be created inside it.
         */
        public UsageStats() {
            File f = new File(PathManager.getFilesDir() + "/EventLite");
            if (!f.exists() || f.isFile()) {
                f.delete();
                f.mkdirs();
            }
        }

        /**
         * The ids set the byte order in the file: ids 1 to 5 and 7 are 4-byte ints and id 6 is an
         * 8-byte long. Changing an id or type makes older files load into the wrong fields.
         */
        @EventLite.EventLitePolicy(id = 0x01, type = EventLite.EventLitePolicy.Types.INT)
        public int launchCount = 0;

        @EventLite.EventLitePolicy(id = 0x02, type = EventLite.EventLitePolicy.Types.INT)
        public int shareCount = 0;

        @EventLite.EventLitePolicy(id = 0x03, type = EventLite.EventLitePolicy.Types.INT)
        public int weekClickCount = 0;

        @EventLite.EventLitePolicy(id = 0x04, type = EventLite.EventLitePolicy.Types.INT)
        public int monthClickCount = 0;

        @EventLite.EventLitePolicy(id = 0x05, type = EventLite.EventLitePolicy.Types.INT)
        public int yearClickCount = 0;

        @EventLite.EventLitePolicy(id = 0x06, type = EventLite.EventLitePolicy.Types.LONG)
        private long totalMillis = 0;

        @EventLite.EventLitePolicy(id = 0x07, type = EventLite.EventLitePolicy.Types.INT)
        public int unlockAdCount = 0;
        /**
         * accumulateAndSave does nothing while this is false.
         */
        private AtomicBoolean timing = new AtomicBoolean(false);
        private long lastResumeMillis = 0;

        /**
         * 累加并保存数据
         */
        public void accumulateAndSave() {
            if (!timing.get()) return;
            // Adds the time since the last resume or save, then moves the start point to now so no
            // interval is counted twice; for example, resume at 1000 and calls at 4000 and 6000
            // add 3000 and then 2000.
            long millis = System.currentTimeMillis();
            totalMillis += millis - lastResumeMillis;
            lastResumeMillis = millis;
            new Thread(store::save).run();
        }

        public void resume() {
            // Starts a new interval but does not change timing.
            lastResumeMillis = System.currentTimeMillis();
        }

        public void pause() {
            timing.set(false);
            // timing stays false until loadNow sets it back.
            new Thread(this::loadNow).run();
        }

        private void loadNow() {
            try {
                store.load();
            } finally {
                // Set in finally so counting comes back on even if loading throws.
                timing.set(true);
            }
        }
    }
}
