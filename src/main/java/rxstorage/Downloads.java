package rxstorage;

import java.io.File;
import java.io.IOException;

import me.solvino.common.function.FileUtils;
import okhttp3.Response;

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
            FileUtils.saveTo(response.body().byteStream(), tmp);
            file.delete();
            if (!tmp.renameTo(file)) {
                return false;
            }
            return backupFile == null || FileUtils.saveTo(file, backupFile);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            tmp.delete();
            response.close();
        }
    }
}
