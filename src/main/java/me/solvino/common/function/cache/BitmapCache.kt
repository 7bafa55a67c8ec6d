package me.solvino.common.function.cache

import android.graphics.Bitmap
import android.util.LruCache

/**
 * In-memory bitmap cache keyed by string, holding up to an eighth of the heap; the least recently
 * used bitmaps are dropped first.
 */
class BitmapCache : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8 / 1024).toInt()) {
    override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount / 1024

    fun getBitmap(key: String): Bitmap? = get(key)
}
