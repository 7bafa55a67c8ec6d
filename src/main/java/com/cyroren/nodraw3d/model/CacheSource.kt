package com.cyroren.nodraw3d.model

import me.solvino.common.function.FileUtils
import me.solvino.common.function.IOUtils
import java.io.File
import java.io.InputStream
import java.util.Calendar

/**
 * A source whose data is cached in a local file.
 */
interface CacheSource {

    companion object Holder

    // Today's date as yyyyMMdd.
    fun today() : Int {
        val calendar = Calendar.getInstance()
        // MONTH is zero-based, hence the +1, so the yyyyMMdd value sorts numerically in date
        // order.
        return calendar.get(Calendar.YEAR) * 10000 +
                (calendar.get(Calendar.MONTH) + 1) * 100 +
                calendar.get(Calendar.DAY_OF_MONTH)
    }

    fun saveStream(input : InputStream, file : File) {
        // Locks on the implementing source, so saves through one source never interleave. The
        // stream is saved to a temp file first, so a failed download leaves the old cache whole.
        synchronized(this) {
            val tmp = File(file.path + ".tmp")
            try {
                FileUtils.saveTo(input, tmp)
            } finally {
                IOUtils.close(input)
            }
            FileUtils.move(tmp, file)
        }
    }

}
