package rxstorage;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public final class Downloads {

    /**
     * Saves a successful response's body to file through a temp file, then copies it to
     * backupFile when one is given. Returns false for a failed response or an IO error. The
     * response is always closed.
     */
    public static boolean saveToFile(Response response, File file, File backupFile) {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            try (BufferedSink sink = Okio.buffer(Okio.sink(tmp))) {
                sink.writeAll(response.body().source());
            }
            file.delete();
            if (!tmp.renameTo(file)) {
                return false;
            }
            if (backupFile != null) {
                try (Source in = Okio.source(file); BufferedSink sink = Okio.buffer(Okio.sink(backupFile))) {
                    sink.writeAll(in);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            tmp.delete();
            response.close();
        }
    }
}
