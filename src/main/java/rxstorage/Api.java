package rxstorage;

import com.cyroren.nodraw3d.data.SubscriptionConfig;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Calls to the content storage for the three list files. The base is read on every call.
 */
public final class Api {

    public static OkHttpClient client() {
        return HttpClients.getClient();
    }

    public static Call modelsList() {
        return get("models_v1.json");
    }

    public static Call topicsList() {
        return get("topics_v1.json");
    }

    public static Call recommendList() {
        return get("recommend_v1.json");
    }

    // Same form as MaterialBean.url: base + "/models%2F<file>?alt=media".
    private static Call get(String file) {
        String url = SubscriptionConfig.currentSku + "/models%2F" + file + "?alt=media";
        return client().newCall(new Request.Builder().url(url).build());
    }
}
