/*
 * Keeps the app's storage paths in one place, under the app's files and cache directories. A
 * lazily created singleton, held in a holder class, reads those directories from the App instance
 * on first use and creates the UserMap, UserSaved and OtherSaved folders. The getters only build
 * strings, and each backup path is the normal path plus ".bak".
 */
package com.cyroren.nodraw3d.utils;

import com.cyroren.nodraw3d.App;

import java.io.File;

/**
 * 文件路径管理器
 */
public final class PathManager {
    /**
     * App.getAppInstance() must be non-null when any getter is first called, because these
     * initializers run when Holder is loaded.
     */
    private final String filesDir = App.getAppInstance().getFilesDir().getAbsolutePath();
    private final String cacheDir = App.getAppInstance().getCacheDir().getAbsolutePath();
    private final String userMapDir = filesDir + "/UserMap";
    private final String userSavedDir = filesDir + "/UserSaved";
    private final String otherSavedDir = filesDir + "/OtherSaved";

    /**
     * Holder is loaded on the first getter call, so the instance and folders are set up once,
     * lazily, and JVM class initialization guards this across threads.
     */
    private static class Holder {
        private static PathManager INSTANCE = new PathManager();

        static {
            // Each folder is created only if missing; an existing path is left alone.
            File f = new File(INSTANCE.userMapDir);
            if (!f.exists()) f.mkdirs();
            f = new File(INSTANCE.userSavedDir);
            if (!f.exists()) f.mkdirs();
            f = new File(INSTANCE.otherSavedDir);
            if (!f.exists()) f.mkdirs();
        }
    }

    private PathManager() {
    }

    public static String getFilesDir() {
        return Holder.INSTANCE.filesDir;
    }

    public static String getCacheDir() {
        return Holder.INSTANCE.cacheDir;
    }

    public static String getModelPath(int mapId) {
        // For example, mapId 7 gives ".../UserMap/model_7.bytes".
        return Holder.INSTANCE.userMapDir + "/model_" + mapId + ".bytes";
    }

    public static String getModelBackupPath(int mapId) {
        return Holder.INSTANCE.userMapDir + "/model_" + mapId + ".bytes.bak";
    }

    public static String getUserModelPath(int mapId, int localVer) {
        // For example, mapId 7 with localVer 2 gives ".../UserSaved/model_7_2.bytes"; the '_' char
        // is appended as a character because the left side is already a String.
        return Holder.INSTANCE.userSavedDir + "/model_" + mapId + '_' + localVer + ".bytes";
    }

    public static String getPreviewPath(int mapId, int localVer) {
        return Holder.INSTANCE.userSavedDir + "/preview_" + mapId + '_' + localVer + ".txt";
    }

    public static String getDefaultPreviewPath(int mapId) {
        return Holder.INSTANCE.userSavedDir + "/preview_def_" + mapId + ".txt";
    }

    public static String getDefaultPreviewBackupPath(int mapId) {
        return getDefaultPreviewPath(mapId) + ".bak";
    }

    public static String getCapturePath(int mapId, int localVer) {
        return Holder.INSTANCE.userSavedDir + "/capture_" + mapId + '_' + localVer + ".png";
    }

    public static String getOtherSavedPath(String previewName) {
        // previewName is appended as it is and is used as a file name inside OtherSaved.
        return Holder.INSTANCE.otherSavedDir + "/" + previewName;
    }

    public static String getOtherSavedBackupPath(String previewName) {
        return Holder.INSTANCE.otherSavedDir + "/" + previewName + ".bak";
    }
}
