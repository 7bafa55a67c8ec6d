/*
 * Builds a cache key for an archive, for example "p3#2" for map 3 and archive 2, and decides
 * whether its preview image is stale.
 */
@file:JvmName("UserArchiveModelKt")

package com.cyroren.nodraw3d.model.database

import com.cyroren.nodraw3d.utils.previewFilePath
import com.cyroren.nodraw3d.utils.toFile

val UserArchiveModel.cacheTag: String
    get() = "p${mapId}#${archiveId}"

fun UserArchiveModel.checkPreviewOutOfDate(): Boolean {
    // The preview is stale when no stamp has been recorded (zero or below), when the file is
    // missing, or when the file is newer than the recorded stamp.
    if (this.lastModified <= 0) return true
    val previewFile = this.mapId.previewFilePath(this.archiveId).toFile()

    return !previewFile.exists() || previewFile.lastModified() > this.lastModified
}
