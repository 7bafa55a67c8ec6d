package rxstorage;

import okhttp3.OkHttpClient;

/**
 * One client for the whole process, so calls share its connection pool.
 */
public final class HttpClients {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getClient() {
        return CLIENT;
    }
}
