/*
 * Keeps downloaded images as files in a subfolder of the app cache directory and returns them as
 * Bitmaps. loadImage decodes the cached file for a URL first and falls back to an HTTP download,
 * which writes the decoded image back as a PNG. Construction creates the folder when it is missing
 * and otherwise sweeps it with CacheCleaner on the calling thread before returning.
 */
package com.ixtafen.hecate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 特价版环境中的图片加载缓存管理类。
 */
final class ImageCache {

    private File cacheDir;

    public ImageCache(Context context) {
        cacheDir = new File(context.getCacheDir(), "_HECATE_CACHE_");
        // Cleaning only runs when the folder already existed; a freshly created folder holds
        // nothing to sweep.
        if (!cacheDir.exists() || cacheDir.isFile()) {
            cacheDir.mkdirs();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CacheCleaner cleaner = new CacheCleaner();
                    cleaner.cleanOldFiles(cacheDir);
                }
            }).run(); // 在当前线程中同步执行
        }
    }

    /**
     * 加载缓存图片
     *
     * @param url 图片下载地址
     */
    public Bitmap loadImage(String url) throws IOException {
        File cacheFile = cacheFileFor(url);
        // Files of 32 bytes or less are treated as unusable and fetched again, and an undecodable
        // file is deleted so the download below can replace it.
        if (cacheFile.exists() && cacheFile.length() > 32) {
            Bitmap image = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            if (image != null) {
                return image;
            } else {
                cacheFile.delete();
            }
        }
        return download(url, cacheFile);
    }

    /**
     * Only a 200 response is decoded; any other status returns null and leaves the cache
     * untouched. The file stores the decoded image re-encoded as lossless PNG, not the bytes the
     * server sent.
     */
    private Bitmap download(String url, File cacheFile) throws IOException {
        Bitmap image;
        URL u = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            InputStream ips = null;
            FileOutputStream ops = null;
            try {
                ips = conn.getInputStream();
                image = BitmapFactory.decodeStream(ips);
                // A body that is no image returns null and writes no cache file.
                if (image == null) return null;
                ops = new FileOutputStream(cacheFile);
                image.compress(Bitmap.CompressFormat.PNG, 100, ops);
            } finally {
                DisplayUtils.closeQuietly(ips, ops);
            }
            return image;
        }
        return null;
    }

    private File cacheFileFor(String url) {
        String filename = DisplayUtils.toFileName(url);
        return new File(cacheDir, filename);
    }

    /**
     * 清理宿主应用中的由特价版SDK产生的临时文件。
     */
    private static class CacheCleaner {
        /**
         * Reference time taken once when the cleaner is built, so every file in one sweep is
         * judged against the same instant.
         */
        private long createdTime = System.currentTimeMillis();

        /**
         * 删除超过18天未更新的缓存文件
         */
        private void cleanOldFiles(File dir) {
            // Any exception ends the sweep and is swallowed, so cleaning never makes the
            // constructor throw.
            try {
                if (dir.isDirectory()) {
                    File[] subFiles = dir.listFiles();
                    for (File item: subFiles) {
                        deleteIfExpired(item);
                    }
                }
            } catch (Exception e) {
                // ignore all errors
            }
        }

        private void deleteIfExpired(File file) {
            if (file.isFile()) {
                long lastModified = file.lastModified();
                // 18 days is 1,555,200,000 ms; a file last modified 20 days before createdTime is
                // deleted, one modified 17 days before is kept.
                long expiredDuration = 1000L * 60 * 60 * 24 * 18;
                if (lastModified + expiredDuration < createdTime) {
                    file.delete();
                }
            } else { // 非指定文件夹中不允许有其它文件夹
                deleteRecursively(file);
            }
        }

        /**
         * Children go first because File.delete removes a directory only when it is empty.
         */
        private void deleteRecursively(File folder) {
            if (folder.isDirectory()) {
                File[] subFiles = folder.listFiles();
                for (File item: subFiles) {
                    deleteRecursively(item);
                }
            }
            folder.delete();
        }
    }
}
