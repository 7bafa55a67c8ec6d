package me.solvino.common.function

import java.io.Closeable
import java.io.IOException

object CloseUtils {
    /** Closes each non-null closeable, ignoring IOExceptions. */
    @JvmStatic
    fun closeQuietly(vararg closeables: Closeable?) {
        for (c in closeables) {
            try {
                c?.close()
            } catch (e: IOException) {
            }
        }
    }

    @JvmStatic
    fun close(vararg closeables: Closeable?) = closeQuietly(*closeables)
}

/** Another name for CloseUtils. */
typealias IOUtils = CloseUtils
