package me.solvino.common.function

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object FileUtils {
    /** Writes everything left in input to file; input is closed afterwards. */
    @JvmStatic
    @Throws(IOException::class)
    fun saveTo(input: InputStream, file: File) {
        copy(input, FileOutputStream(file))
    }

    /** Copies from into to; false when the copy fails. */
    @JvmStatic
    fun saveTo(from: File, to: File): Boolean = try {
        copyFile(from, to)
        true
    } catch (e: IOException) {
        false
    }

    /** Renames from to to, or copies and deletes from when renaming fails. */
    @JvmStatic
    @Throws(IOException::class)
    fun move(from: File, to: File) {
        if (!from.renameTo(to)) {
            copyFile(from, to)
            from.delete()
        }
    }
}
