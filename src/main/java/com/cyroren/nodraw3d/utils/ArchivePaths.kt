/*
 * Extension helpers that forward ids to PathManager and wrap the returned path; none of them
 * touches the disk, since File(...) only builds a path object.
 */
package com.cyroren.nodraw3d.utils

import com.cyroren.nodraw3d.bean.MaterialBean
import java.io.File

/**
 * The receiver Int becomes the first PathManager argument and archiveId the second.
 */
fun Int.archiveFilePath(archiveId: Int): String = PathManager.getUserModelPath(this, archiveId)

fun Int.previewFilePath(archiveId: Int): String = PathManager.getPreviewPath(this, archiveId)

fun Int.captureFilePath(archiveId: Int): String = PathManager.getCapturePath(this, archiveId)

fun String.toFile(): File = File(this)

fun MaterialBean.modelFile(): File = File(PathManager.getModelPath(mapId))

fun MaterialBean.modelBackupFile(): File = File(PathManager.getModelBackupPath(mapId))

/**
 * Unlike the other MaterialBean helpers, this one also passes the bean's archive field, in the
 * same order as Int.previewFilePath.
 */
fun MaterialBean.previewFile(): File = File(PathManager.getPreviewPath(mapId, archive))

fun MaterialBean.defaultPreviewFile(): File {
    return File(PathManager.getDefaultPreviewPath(mapId))
}

fun MaterialBean.defaultPreviewBackupFile(): File = File(PathManager.getDefaultPreviewBackupPath(mapId))
