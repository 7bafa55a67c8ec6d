/*
 * Builds TopicEntity objects from Gson JSON and picks title and subtitle text that fits the
 * device's locales. The constructor snapshots the locale list once, so a later language change
 * needs a new instance. deserialize delegates to parseTopic, which copies optional fields and
 * resolves localized strings through getLocalizedText.
 */
package com.cyroren.nodraw3d.bean.json;

import android.os.Build;
import android.os.LocaleList;

import com.cyroren.nodraw3d.App;
import com.cyroren.nodraw3d.bean.TopicEntity;
import com.cyroren.nodraw3d.bean.TopicImage;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

/**
 * 适配不同语言和国家
 */

public class TopicDeserializer implements JsonDeserializer {

    /**
     * Parallel arrays: index i holds the language and country of the i-th locale, in the system's
     * preference order.
     */
    private final String[] languages;
    private final String[] countries;

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return parseTopic(json, typeOfT, context);
    }

    public TopicDeserializer() {
        // 可能支持多个语言.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24, every configured locale is kept so that lower-ranked languages can
            // still match.
            LocaleList locales = App.getAppInstance().getResources().getConfiguration().getLocales();
            languages = new String[locales.size()];
            countries = new String[locales.size()];
            for (int i = 0, size = locales.size(); i < size; i++) {
                Locale locale = locales.get(i);
                languages[i] = locale.getLanguage();
                countries[i] = locale.getCountry();
            }
        } else {
            // Older versions expose only one locale.
            Locale locale = App.getAppInstance().getResources().getConfiguration().locale;
            languages = new String[1];
            countries = new String[1];
            languages[0] = locale.getLanguage();
            countries[0] = locale.getCountry();
        }

    }


    public TopicEntity parseTopic(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        TopicEntity topic = new TopicEntity();
        JsonObject jsonObject = json.getAsJsonObject();
        // An absent key leaves the entity's default untouched; a present key with the wrong JSON
        // type makes Gson throw.
        if (jsonObject.has("type")) {
            topic.setType(jsonObject.get("type").getAsInt());
        }

        if (jsonObject.has("date")) {
            topic.setDate(jsonObject.get("date").getAsInt());
        }

        if (jsonObject.has("local")) {
            topic.setLocal(jsonObject.get("local").getAsBoolean());
        }

        if (jsonObject.has("data")) {
            JsonElement dataElement = jsonObject.get("data");
            // A data value that is not an object yields a topic holding only type, date and local.
            if (!dataElement.isJsonObject()) {
                return topic;
            }
            JsonObject dataObject = dataElement.getAsJsonObject();
            if (dataObject.has("top")) {
                topic.getData().setTopImg(dataObject.get("top").getAsString());
            }

            if (dataObject.has("color")) {
                topic.getData().setColor(dataObject.get("color").getAsString());
            }

            if (dataObject.has("subColor")) {
                topic.getData().setSubColor(dataObject.get("subColor").getAsString());
            }

            // The anonymous TypeToken keeps the List<TopicImage> element type, which a plain class
            // literal would lose.
            if (dataObject.has("img")) {
                topic.getData().setImages(context.deserialize(dataObject.get("img"), new TypeToken<List<TopicImage>>() {
                }.getType()));
            }

            // title and subTitle must be JSON objects keyed by locale codes, or getAsJsonObject
            // throws.
            if (dataObject.has("title")) {
                topic.getData().setTitle(
                        getLocalizedText(dataObject.get("title").getAsJsonObject()));
            }

            if (dataObject.has("subTitle")) {
                topic.getData().setSubTitle(
                        getLocalizedText(dataObject.get("subTitle").getAsJsonObject()));
            }
        }
        return topic;
    }

    /**
     * 从Json对象中解析出语言和国家匹配的文本.
     * 如果没有找到指定的语言,则使用英文.
     *
     * @param jsonObject 解析对象
     * @return 语言和国家匹配的文本.
     */
    private String getLocalizedText(JsonObject jsonObject) {
        // Each locale is tried in full before the next one: for locales zh-TW then ko-KR, the keys
        // checked are zhTW, zh, koKR, ko, kr, then eng.
        for (int i = 0; i < languages.length; i++) {
            if (jsonObject.has(languages[i] + countries[i])) {
                return jsonObject.get(languages[i] + countries[i]).getAsString();
            }
            if (jsonObject.has(languages[i])) {
                return jsonObject.get(languages[i]).getAsString();
            }

            String altKey = mapLanguageAlias(languages[i]);
            if (altKey != null && jsonObject.has(altKey)) {
                return jsonObject.get(altKey).getAsString();
            }
        }
        // When nothing matches, the object must contain eng; otherwise get returns null and
        // getAsString throws.
        return jsonObject.get("eng").getAsString();
    }

    /**
     * 语言代码的别名
     */
    private String mapLanguageAlias(String lang) {
        // Maps only the Korean and Japanese codes; every other language gets no alias.
        if (lang.equals("ko")) return "kr";
        if (lang.equals("ja")) return "jp";
        return null;
    }
}
