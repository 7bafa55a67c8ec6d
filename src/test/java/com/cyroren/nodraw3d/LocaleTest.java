/*
 * Checks that topic and category names follow the device's locale list, both in the rendered home
 * banners and by calling the name lookup and the JSON deserializer directly. The banner test runs
 * under a Robolectric qualifier for Simplified Chinese and reads the five titles on screen. The
 * other two tests change the application's resource configuration through the locales helper
 * before each case. The category lookup then also needs refreshLanguage to re-read that
 * configuration.
 */
package com.cyroren.nodraw3d;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyroren.nodraw3d.bean.Category;
import com.cyroren.nodraw3d.bean.TopicEntity;
import com.cyroren.nodraw3d.bean.json.TopicDeserializer;
import com.cyroren.nodraw3d.ui.activity.MainActivity;
import com.cyroren.nodraw3d.utils.CategoryText;
import com.cyroren.nodraw3d.utils.SdkBootstrap;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Names in the device's language. */
@RunWith(RobolectricTestRunner.class)
public class LocaleTest {

    @Test
    @Config(qualifiers = "zh-rCN")
    public void topicBannersAreNamedInSimplifiedChinese() throws Exception {
        MainActivity activity = HomeSteps.start();
        // The banners are built from the loaded topics, so the test waits for all five and then
        // idles to let the recycler lay them out.
        HomeSteps.waitFor(() -> activity.getCoreBean().getTopics().size() == 5);
        AppRun.idle(500);
        RecyclerView banners = activity.findViewById(R.id.mTopicsRecycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // The card is the square image at position i, and findContainingItemView climbs to its
            // row so the sibling title view can be read.
            View item = banners.findContainingItemView(HomeSteps.card(banners, i, R.id.mSquareView));
            titles.add(((TextView) item.findViewById(R.id.mTitleTextView)).getText().toString());
        }
        assertEquals(Arrays.asList("花园", "动物", "时尚", "食物", "人物"), titles);
    }

    @Test
    public void languageIndexPicksTheCategoryName() {
        NoExit.install();
        // Each filled slot holds a distinct marker, so the expected string shows exactly which
        // slot the current locale selected.
        Category name = new Category(0, "cn", "eng", "hk", "tw", "kr", "de", "", "fr", "it", "jp", "pt", "ro", "ru", "uk");
        // "zh-TW" and "zh-HK" both map to the "hk" slot, and tags with no slot of their own, such
        // as "es" and "nl", expect "eng". "nl,de" expects "de", so a later locale in the list is
        // used when the first has no slot.
        String[][] cases = {{"zh-CN", "cn"}, {"zh-TW", "hk"}, {"zh-HK", "hk"}, {"en-US", "eng"}, {"ko-KR", "kr"},
                {"de", "de"}, {"es", "eng"}, {"fr", "fr"}, {"it", "it"}, {"ja", "jp"}, {"pt-BR", "pt"}, {"ro", "ro"},
                {"ru", "ru"}, {"uk", "uk"}, {"nl", "eng"}, {"nl,de", "de"}};
        for (String[] c : cases) {
            locales(c[0]);
            // refreshLanguage must follow locales, or the lookup would still answer for the
            // previous case; the tag is passed as the assertion message.
            SdkBootstrap.INSTANCE.refreshLanguage(App.getAppInstance());
            assertEquals(c[0], c[1], CategoryText.localizedText(name));
        }
    }

    @Test
    public void topicTitlesFollowTheLocalesInOrder() {
        NoExit.install();
        // The title has five language keys and no French one, so "fr-FR" expects E and
        // "fr-FR,ko-KR" expects K from the second locale. No refresh step runs here: the
        // deserializer is built and run after each locales call.
        String json = "{\"data\": {\"title\": {\"eng\": \"E\", \"zh\": \"Z\", \"zhTW\": \"T\", \"kr\": \"K\", \"jp\": \"J\"}}}";
        String[][] cases = {{"zh-TW", "T"}, {"zh-CN", "Z"}, {"ko-KR", "K"}, {"ja-JP", "J"}, {"fr-FR", "E"}, {"fr-FR,ko-KR", "K"}};
        for (String[] c : cases) {
            locales(c[0]);
            TopicEntity topic = new GsonBuilder().registerTypeAdapter(TopicEntity.class, new TopicDeserializer()).create()
                    .fromJson(json, TopicEntity.class);
            assertEquals(c[0], c[1], topic.getData().getTitle());
        }
    }

    /**
     * Copies the current configuration, replaces its locale list with the comma-separated tags in
     * their given order, and writes it back into the application's resources.
     */
    private static void locales(String tags) {
        Resources resources = App.getAppInstance().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocales(LocaleList.forLanguageTags(tags));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
