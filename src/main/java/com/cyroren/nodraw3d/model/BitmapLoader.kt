/*
 * Produces preview bitmaps for materials and saved archives. It prefers a decodable file on disk,
 * then a bundled asset, and otherwise downloads the model and preview together. fetchBitmap
 * records the latest archive id on the bean before trying these sources. The download runs under a
 * KeyedLock on savedName, and its OkHttp calls are registered in a DisposableCalls so that
 * disposing the subscription cancels them. Disk decodes copy the file's timestamp into the bean,
 * which isOutdated later compares against the file.
 */
package com.cyroren.nodraw3d.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.bean.LastModifiedSetter
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.data.MaterialLists
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.cyroren.nodraw3d.model.database.UserService
import com.cyroren.nodraw3d.utils.defaultPreviewBackupFile
import com.cyroren.nodraw3d.utils.defaultPreviewFile
import com.cyroren.nodraw3d.utils.modelBackupFile
import com.cyroren.nodraw3d.utils.modelFile
import com.cyroren.nodraw3d.utils.previewFile
import com.cyroren.nodraw3d.utils.previewFilePath
import com.cyroren.nodraw3d.utils.toFile
import com.cyroren.nodraw3d.utils.KeyedLock
import com.cyroren.nodraw3d.utils.PathManager
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import me.solvino.common.function.Checks
import me.solvino.common.function.FileUtils
import me.solvino.common.function.IOUtils
import okhttp3.Request
import rxstorage.Api
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.util.concurrent.Callable

// Return Thumb.
fun MaterialBean.fetchBitmap(locker: KeyedLock): Observable<Bitmap?> = Observable.create(ObservableOnSubscribe<Bitmap?> { emitter ->
    archive = UserService.selectLastArchiveId(mapId)
    val file: File = previewFile()
    // A cached preview counts only for local maps or when the model file also exists, so a preview
    // left without its model is ignored and both are fetched again.
    if ((isLocal || modelFile().exists()) && file.exists()) {
        val bitmap = decodeAndTouch(file.absolutePath, this)
        if (bitmap != null) {
            emitter.onNext(bitmap)
            return@ObservableOnSubscribe
        }
    }
    // Local maps never download. When no preview file decodes, the bundled asset stands in, and an
    // asset that fails to decode throws and errors the stream.
    if (isLocal) {
        emitter.onNext(loadAsset(mapId)!!)
        return@ObservableOnSubscribe
    }
    try {
        val calls = DisposableCalls()
        // Registering the holder before downloading lets dispose cancel the model and preview
        // calls that downloadBoth adds to it.
        emitter.setDisposable(calls)
        if (downloadBoth(this, locker, calls)) {
            emitter.onNext(BitmapFactory.decodeFile(PathManager.getDefaultPreviewPath(mapId)))
        } else {
            emitter.tryOnError(NullPointerException("Bitmap is Null.Maybe Network disconnection."))
        }
    } catch (e: InterruptedIOException) {
        Log.e("OkHttp Error", "It's OkHttp Interrupted bug")
        e.printStackTrace()
        // An interrupted read ends the stream normally, with no bitmap and no error.
        emitter.onComplete()
    }
})

/**
 * Returns true when no timestamp was recorded (zero or negative), when the preview is gone, or
 * when the file changed after the recorded time. A recorded 1000 against a file time of 2000 is
 * outdated; 2000 against 2000 is not.
 */
fun MaterialBean.isOutdated(): Boolean {
    if (lastModified <= 0L) {
        return true
    }
    val file = previewFile()
    if (!file.exists()) {
        return true
    }
    return file.lastModified() > lastModified
}

/**
 * Loads the thumbnail of a saved archive.
 */
fun loadArchiveBitmap(model: UserArchiveModel): Flowable<Bitmap?> = Flowable.fromCallable(Callable<Bitmap?> {
    val fileName = model.mapId.previewFilePath(model.archiveId)
    val file = File(fileName)
    if (file.exists()) {
        val bitmap = decodeAndTouch(file.absolutePath, model)
        if (bitmap != null) {
            return@Callable bitmap
        }
    }
    // An id below MaterialLists.MAX_COUNT reads the preview from the assets. Any other id reads
    // the downloaded default preview, then its backup, and yields null if neither decodes.
    if (MaterialLists.MAX_COUNT > model.mapId) {
        return@Callable loadAsset(model.mapId)!!
    } else {
        val defaultImg = BitmapFactory.decodeFile(PathManager.getDefaultPreviewPath(model.mapId)) // 默认缩略图
        return@Callable defaultImg ?: BitmapFactory.decodeFile(PathManager.getDefaultPreviewBackupPath(model.mapId)) // 备用缩略图
    }
})

/**
 * Keys by map and archive, so mapId 12 with archive 3 gives p12#3, and each archive of a map gets
 * its own key.
 */
fun MaterialBean.cacheKey(): String {
    return "p" + mapId + "#" + archive
}

/**
 * Decodes the file at path and deletes it if undecodable, so later loads skip it. On success the
 * file's timestamp is copied into modified.
 */
private fun decodeAndTouch(path: String, modified: LastModifiedSetter): Bitmap? {
    val bitmap = BitmapFactory.decodeFile(path) ?: run {
        File(path).delete()
        return null
    }
    touchModified(modified, path)
    return bitmap
}

private fun touchModified(modified: LastModifiedSetter, path: String) {
    try {
        modified.lastModified = path.toFile().lastModified()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

/**
 * Downloads model and preview while holding the lock for savedName, each through a temp file
 * copied into place. Returns true if both copies succeed or both files already exist. An error
 * status, unknown-host and connect errors return false, other exceptions propagate, and the lock
 * is always released.
 */
private fun downloadBoth(bean: MaterialBean, locker: KeyedLock, calls: DisposableCalls?): Boolean {
    try {
        locker.acquire(bean.savedName)

        val path = bean.modelFile()
        val tmpPath = bean.modelBackupFile()
        val previewPath = bean.defaultPreviewFile()
        val previewTmpPath = bean.defaultPreviewBackupFile()
        // Both files must exist and be over 16 bytes to skip the network; a file of 16 bytes or
        // fewer is downloaded again.
        if (path.exists() && path.length() > 16 && previewPath.exists() && previewPath.length() > 16) {
            return true
        }
        // Model
        val modelRequest = Request.Builder().url(bean.url).build()
        val modelCall = Api.client().newCall(modelRequest)
        if (calls != null) {
            calls.calls.add(modelCall)
        }
        val modelResponse = modelCall.execute()
        var saveSuccessful = false
        var stream: InputStream? = null
        try {
            // An error status brings no model: nothing is saved.
            if (!modelResponse.isSuccessful) return false
            val body = modelResponse.body()
            Checks.notNull(body)
            stream = body!!.byteStream()
            FileUtils.saveTo(stream, tmpPath)
            // The temp copy is written before the old model is removed. The result of copying it
            // into place is kept and combined with the preview's result.
            if (path.exists()) {
                path.delete()
            }
            saveSuccessful = FileUtils.saveTo(tmpPath, path)
        } finally {
            IOUtils.close(modelResponse, stream)
        }
        // Preview
        val previewRequest = Request.Builder().url(bean.previewUrl).build()
        val thumbCall = Api.client().newCall(previewRequest)
        if (calls != null) {
            calls.calls.add(thumbCall)
        }
        val previewResponse = thumbCall.execute()
        var previewStream: InputStream? = null
        try {
            if (!previewResponse.isSuccessful) return false
            val body = previewResponse.body()
            Checks.notNull(body)
            previewStream = body!!.byteStream()
            FileUtils.saveTo(previewStream, previewTmpPath)
            if (previewPath.exists()) {
                previewPath.delete()
            }
            // True only when both copies succeed; a preview copied after a failed model copy still
            // returns false.
            return FileUtils.saveTo(previewTmpPath, previewPath) && saveSuccessful
        } finally {
            IOUtils.close(previewResponse, previewStream)
        }
    } catch (e: UnknownHostException) {
        e.printStackTrace()
    } catch (e: ConnectException) {
        e.printStackTrace()
    } finally {
        locker.release(bean.savedName)
    }
    return false
}

/**
 * Reads preview/<mapId> from the app assets and closes the stream even when decoding fails.
 */
private fun loadAsset(mapId: Int): Bitmap? {
    val stream = App.appInstance.assets.open("preview/$mapId")
    try {
        return BitmapFactory.decodeStream(stream)
    } finally {
        IOUtils.close(stream)
    }
}
