package com.cyroren.nodraw3d.utils

import com.cyroren.nodraw3d.bean.MaterialBean
import java.io.File

/**
 * The receiver Int becomes the first PathUtils argument and archiveId the second.
 */
fun Int.archiveFilePath(archiveId: Int): String = PathUtils.getArchiveFilePath(this, archiveId)

fun Int.previewFilePath(archiveId: Int): String = PathUtils.getPreviewFilePath(this, archiveId)

fun Int.captureFilePath(archiveId: Int): String = PathUtils.getCaptureFilePath(this, archiveId)

fun String.toFile(): File = File(this)

fun MaterialBean.modelFile(): File = File(PathUtils.getModelPath(mapId))

fun MaterialBean.modelBackupFile(): File = File(PathUtils.getModelBackupPath(mapId))

/**
 * Depends on the bean's archive as well as mapId, while the default preview paths below use mapId
 * alone.
 */
fun MaterialBean.previewFile(): File = File(PathUtils.getPreviewFilePath(mapId, archive))

fun MaterialBean.defaultPreviewFile(): File {
    return File(PathUtils.getDefaultPreviewPath(mapId))
}

fun MaterialBean.defaultPreviewBackupFile(): File = File(PathUtils.getDefaultPreviewBackupPath(mapId))
