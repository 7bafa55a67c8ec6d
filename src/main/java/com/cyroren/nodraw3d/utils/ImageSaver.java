/*
 * Writes a bitmap to a PNG file, then creates a gallery entry through the content resolver and
 * copies the file's bytes into it.
 */
package com.cyroren.nodraw3d.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import me.solvino.common.function.IOKt;

public final class ImageSaver {

    /**
     * Writes the bitmap as a PNG to path and adds it to the gallery. Returns path, or "" when
     * there is no bitmap to write.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String title, String description, String path) throws IOException {
        // With no bitmap, no file is written and no entry is made.
        if (bitmap == null) return "";
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent folders are made first so the file can be opened for writing.
        if (dir != null && !dir.exists()) dir.mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            // The stream is closed even if compress throws, and before the file is read back
            // below.
            out.close();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri row = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // copy closes both streams; when insert gives no row, the file stays written but gets no
        // gallery copy.
        if (row != null) IOKt.copy(new FileInputStream(file), context.getContentResolver().openOutputStream(row));
        return path;
    }
}
