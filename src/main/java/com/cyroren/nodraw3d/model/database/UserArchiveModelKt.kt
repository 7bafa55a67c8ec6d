@file:JvmName("UserArchiveModelKt")

package com.cyroren.nodraw3d.model.database

import com.cyroren.nodraw3d.utils.ArchivePaths

/**
 * For mapId 3 and archiveId 2 this gives "p3#2".
 */
val UserArchiveModel.cacheTag: String
    get() = "p${mapId}#${archiveId}"

fun UserArchiveModel.checkPreviewOutOfDate(): Boolean {
    // A stamp of zero or less means none was recorded, so the preview counts as out of date.
    if (this.lastModified <= 0) return true
    val previewFile = ArchivePaths.getFile(ArchivePaths.previewPath(this.mapId, this.archiveId))

    return !previewFile.exists() || previewFile.lastModified() > this.lastModified
}
