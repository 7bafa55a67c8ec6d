/*
 * Tests the download, cache and merge of the three content lists. The first test launches the app
 * against the content server and checks the merged home data and cache files, then relaunches
 * offline with a stale cache. The second runs cacheRules on each list source, changing file times,
 * the base address and the shadow network, then checks a download cut off midway. The third calls
 * the merge and filter functions on hand-built lists.
 */
package com.cyroren.nodraw3d;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;

import com.cyroren.nodraw3d.bean.HomeContent;
import com.cyroren.nodraw3d.bean.MaterialBean;
import com.cyroren.nodraw3d.bean.TopicEntity;
import com.cyroren.nodraw3d.bean.TopicListKt;
import com.cyroren.nodraw3d.data.SubscriptionConfig;
import com.cyroren.nodraw3d.model.ModelsSource;
import com.cyroren.nodraw3d.model.RecommendFilter;
import com.cyroren.nodraw3d.model.RecommendSource;
import com.cyroren.nodraw3d.model.TopicsSource;
import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.utils.PathManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import contentserver.ContentServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The content refresh, and the cache, date and merge rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ContentRefreshTest {

    /**
     * The files Api fetches from the base address; each source caches them under these names in
     * PathManager's cache folder.
     */
    private static final String[] LISTS = {"models_v1.json", "topics_v1.json", "recommend_v1.json"};
    private static final long HOUR = 3600_000L;

    @Test
    public void listsAreFetchedCachedMergedAndReadOfflineFromTheCache() throws Exception {
        ActivityController<MainActivity> first = AppRun.launch();
        assertMerged(first.get());
        // Each cache file holds exactly the served bytes.
        for (String name : LISTS) {
            assertArrayEquals(Files.readAllBytes(new File(ContentServer.DEFAULT_DATA_DIR, name).toPath()),
                    Files.readAllBytes(new File(PathManager.getCacheDir(), name).toPath()));
        }
        // the next start, offline, the server gone and the cache 9 hours old: the cached lists
        first.pause().stop().destroy();
        // With the server stopped every fetch fails, so the second launch can only use cached
        // data.
        ContentServer.stop();
        for (String name : LISTS) new File(PathManager.getCacheDir(), name).setLastModified(System.currentTimeMillis() - 9 * HOUR);
        // A null active network makes isNetworkAvailable report offline.
        online(null);
        assertMerged(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    private static void assertMerged(MainActivity activity) throws InterruptedException {
        HomeContent home = activity.getCoreBean();
        // Waits for the lists to reach 62 models, 5 topics and 2 recommendations before checking
        // their order.
        HomeSteps.waitFor(() -> home.getLocalMaterials().size() == 62 && home.getTopics().size() == 5
                && home.getRecommendMaterials().size() == 2);
        // the future-dated model and topic are left out
        assertEquals("50003,50002,50001,1", ids(home.getLocalMaterials().subList(0, 4)));
        assertEquals("Garden,Animals", titles(home.getTopics().subList(0, 2)));
        // 50002 heads the models but is not among the recommendations.
        assertEquals("50003,50001", ids(home.getRecommendMaterials()));
        // The home list shows 3 items besides the 62 models.
        assertEquals(62 + 3, ((RecyclerView) activity.findViewById(R.id.home_recycler_id)).getAdapter().getItemCount());
    }

    @Test
    public void eachListKeepsItsCacheEightHoursAndFallsBackOffline() throws Exception {
        AppRun.serveContent();
        // cached lists drop their leading entries dated after today
        cacheRules("models_v1.json", "[" + model(8, 20991231) + "," + model(7, 20200101) + "," + model(9, 20991231) + "]",
                "7,9", "50003,50002,50001", false, () -> ids(ModelsSource.INSTANCE.loadModels().blockingFirst()));
        cacheRules("topics_v1.json", "[" + topic("Soon", 20991231) + "," + topic("Cached", 20200101) + "," + topic("Last", 20991231) + "]",
                "Cached,Last", "Garden", false, () -> titles(TopicsSource.INSTANCE.loadTopics().blockingFirst()));
        // recommendations: the cache is read as it is; a modified time in the future still counts as fresh
        cacheRules("recommend_v1.json", "[" + model(7, 20200101) + "," + model(9, 20991231) + "]",
                "7,9", "50003,50001", true, () -> ids(RecommendSource.INSTANCE.loadRecommend().blockingFirst()));
        // a download cut short leaves the cache as it was too
        File models = new File(PathManager.getCacheDir(), "models_v1.json");
        write(models, "[]", System.currentTimeMillis());
        // Two bytes arrive before the stream throws, so the failure comes partway through saving.
        InputStream cut = new SequenceInputStream(new ByteArrayInputStream("[{".getBytes(StandardCharsets.UTF_8)), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("cut");
            }
        });
        assertThrows(IOException.class, () -> ModelsSource.INSTANCE.saveStream(cut, models));
        // The cache keeps its earlier content, not the partial download.
        assertEquals("[]", read(models));
    }

    /**
     * fromCache and fromServer are the ids or titles each path should yield. futureIsFresh says
     * whether a modified time ahead of now keeps the cache.
     */
    private static void cacheRules(String name, String cached, String fromCache, String fromServer, boolean futureIsFresh,
                                   Callable<String> load) throws Exception {
        File file = new File(PathManager.getCacheDir(), name);
        long now = System.currentTimeMillis();
        // Seven hours old is inside the eight-hour window, so this load comes from the cache.
        write(file, cached, now - 7 * HOUR);
        assertEquals(fromCache, load.call());
        // a server error leaves the stale cache as it was
        String base = SubscriptionConfig.currentSku;
        // Api builds every list URL from currentSku, so this suffix makes each request miss on the
        // server.
        SubscriptionConfig.currentSku = base + "/gone";
        // Nine hours old is stale, so the next load tries the server.
        file.setLastModified(now - 9 * HOUR);
        try {
            // Only the file's content is checked afterwards, whatever the load does.
            load.call();
        } catch (Exception e) {
            // the refresh fails, or finds nothing new
        }
        SubscriptionConfig.currentSku = base;
        assertEquals(cached, read(file));
        // Set back to nine hours, so this load again sees a stale cache whatever the failed
        // attempt did to the time.
        file.setLastModified(now - 9 * HOUR);
        assertEquals(fromServer, load.call());
        write(file, cached, now + HOUR);
        // An hour ahead of now: recommendations still read the cache, while models and topics
        // fetch again.
        assertEquals(futureIsFresh ? fromCache : fromServer, load.call());
        // offline without a cache: an error (with one: the job's test above)
        NetworkInfo network = online(null);
        file.delete();
        // With no cache file and no network, the load has nothing to fall back on.
        assertTrue(assertThrows(RuntimeException.class, load::call).getMessage().startsWith("Connection to server failure"));
        online(network);
    }

    @Test
    public void newEntriesGoInFrontUntilAKnownOrOlderOne() {
        NoExit.install();
        List<MaterialBean> home = beans(1, 20140101, 2, 20140101);
        // 50002 and 50001 are new and go in front. 1 is known, so merging stops and 50000 is left
        // out.
        ModelsSource.INSTANCE.mergeNewModels(home, beans(50002, 20240501, 50001, 20240401, 1, 20140101, 50000, 20240301));
        assertEquals("50002,50001,1,2", ids(home));
        // 50005 goes in front. 50004 (20240101) is older than 50005, 50002 and 50001, so merging
        // stops and the newer 50006 is left out.
        ModelsSource.INSTANCE.mergeNewModels(home, beans(50005, 20240701, 50004, 20240101, 50006, 20240801));
        assertEquals("50005,50002,50001,1,2", ids(home));

        List<TopicEntity> topics = new ArrayList<>(Arrays.asList(topicEntity("Animals", 20160101)));
        // Garden is added; Animals is known, so Later is dropped.
        TopicListKt.mergeTopics(topics, Arrays.asList(topicEntity("Garden", 20240301), topicEntity("Animals", 20240401),
                topicEntity("Later", 20240501)));
        assertEquals("Garden,Animals", titles(topics));
        // Sea is added; Old (20150101) is older, so merging stops before Sky.
        TopicListKt.mergeTopics(topics, Arrays.asList(topicEntity("Sea", 20240601), topicEntity("Old", 20150101),
                topicEntity("Sky", 20240701)));
        assertEquals("Sea,Garden,Animals", titles(topics));

        // recommendations: none when the newest is dated after today
        List<MaterialBean> dated = beans(50003, 20991231, 50001, 20240401);
        // 50003 comes first and is dated after today, so nothing is returned.
        assertTrue(RecommendFilter.INSTANCE.apply(dated).isEmpty());
        List<MaterialBean> current = beans(50001, 20240401, 50003, 20991231);
        // Here the first entry is past, so the whole list passes, future-dated 50003 included.
        assertEquals(current, RecommendFilter.INSTANCE.apply(current));
    }

    /**
     * Swaps the shadow ConnectivityManager's active network and returns the previous one so the
     * caller can restore it. Null means no network.
     */
    private static NetworkInfo online(NetworkInfo network) {
        ConnectivityManager manager = App.getAppInstance().getSystemService(ConnectivityManager.class);
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(network);
        return before;
    }

    /**
     * The time is set after writing, since writing resets it.
     */
    private static void write(File file, String text, long modified) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        file.setLastModified(modified);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * A model entry with its id under i and its yyyymmdd date under d.
     */
    private static String model(int id, int date) {
        return "{\"i\": " + id + ", \"d\": " + date + "}";
    }

    private static String topic(String title, int date) {
        return "{\"date\": " + date + ", \"data\": {\"title\": {\"eng\": \"" + title + "\"}}}";
    }

    private static TopicEntity topicEntity(String title, int date) {
        TopicEntity topic = new TopicEntity(date, false);
        topic.getData().setTitle(title);
        return topic;
    }

    /**
     * Takes id and date pairs; the other constructor values are fixed.
     */
    private static List<MaterialBean> beans(int... idDates) {
        List<MaterialBean> beans = new ArrayList<>();
        for (int i = 0; i < idDates.length; i += 2) beans.add(new MaterialBean(idDates[i], 0, idDates[i + 1], -1, 0L, null));
        return beans;
    }

    private static String ids(List<MaterialBean> beans) {
        return beans.stream().map(b -> String.valueOf(b.getMapId())).collect(Collectors.joining(","));
    }

    private static String titles(List<TopicEntity> topics) {
        return topics.stream().map(t -> t.getData().getTitle()).collect(Collectors.joining(","));
    }
}
