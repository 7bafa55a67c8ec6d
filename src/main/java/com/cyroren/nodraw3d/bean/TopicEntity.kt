/*
 * Describes a feed entry whose type marks it as a topic or an ad, with a date, a flag for bundled
 * assets and a Data payload. load() produces the cover bitmap on the io scheduler and delivers it
 * on the main thread. When local is set, the bitmap comes from the app assets. Otherwise it comes
 * from a cached file, and the file is downloaded again when it is missing, too small or cannot be
 * decoded. convert() turns each image of the topic into a MaterialBean whose lock value depends on
 * the last archive id that UserService reports. Parcel fields go out and come back in the order
 * type, date, local as 0 or 1, data.
 */
package com.cyroren.nodraw3d.bean

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.model.database.UserService
import com.cyroren.nodraw3d.utils.PathManager
import com.google.gson.annotations.SerializedName

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.concurrent.Callable

import me.solvino.common.function.CloseUtils

import okhttp3.Request

@Keep
data class TopicEntity(
        @SerializedName("type")
        var type: Int = TYPE_TOPIC,
        @SerializedName("date")
        var date: Int = 20160101,
        @SerializedName("local")
        var local: Boolean = false,
        @SerializedName("data")
        var data: Data = Data()
) : Parcelable {
    companion object {
        const val TYPE_TOPIC = 0
        const val TYPE_AD = 1
        @JvmField
        val CREATOR: Parcelable.Creator<TopicEntity> = object : Parcelable.Creator<TopicEntity> {
            override fun createFromParcel(source: Parcel): TopicEntity = TopicEntity(source)
            override fun newArray(size: Int): Array<TopicEntity?> = arrayOfNulls(size)
        }
    }

    /**
     * The order must match writeToParcel, and a null Data read from the parcel throws.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            1 == source.readInt(),
            source.readParcelable<Data>(Data::class.java.classLoader)!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeInt(date)
        dest.writeInt((if (local) 1 else 0))
        dest.writeParcelable(data, 0)
    }

    fun getTopicTag() = data.topImg

    /**
     * This builds a TYPE_TOPIC entry with the given date and flag and a default Data.
     */
    constructor(date: Int, local: Boolean) : this(TYPE_TOPIC, date, local)

    /**
     * This calls UserService.selectLastArchiveId once per image. For example, an image of type 3
     * with no archive gets lock value 3, while one that has an archive gets 0.
     */
    fun convert() = data.images.map {
        val archiveId = UserService.selectLastArchiveId(it.id)
        MaterialBean(it.id,
                isLock(archiveId, it.type),
                date,
                archiveId,
                0L)
    }

    /**
     * This decodes preview/<topImg> from the app assets and closes the stream before returning. It
     * throws if decoding yields null.
     */
    private fun loadAssets(): Bitmap {
        App.appInstance.assets.open("preview/${data.topImg}").let {
            val decodeStream = BitmapFactory.decodeStream(it, null, null)
            CloseUtils.close(it)
            return decodeStream ?: throw NullPointerException("read bitmap ${data.topImg} is Null")
        }
    }

    /**
     * With no archive (archiveId 0) the image type is the lock value. Otherwise it is 0.
     */
    private fun isLock(archiveId: Int, type: Int): Int {
        return if (archiveId == MaterialBean.ARCHIVE_NOT_EXIST) type else 0
    }

    fun load(): Single<Bitmap> {
        // Only TYPE_TOPIC entries have a loadable image, so an ad throws right away, before any
        // Single is built.
        if (this.type != TYPE_TOPIC) {
            throw UnsupportedOperationException("type id is error...")
        }
        return (if (local) {
            Single.fromCallable(Callable<Bitmap> {
                loadAssets()
            })
        } else {
            Single.fromCallable(Callable<Bitmap> {
                var file = File(PathManager.getOtherSavedPath(data.topImg))
                // A cached file of 16 bytes or less is treated as unusable, so control falls
                // through to the download.
                if (!(!file.exists() || file.length() <= 16)) {
                    var decodeFile = BitmapFactory.decodeFile(file.absolutePath)
                    if (decodeFile != null) {
                        return@Callable decodeFile
                    }
                }

                // This clears the stale or undecodable cache file so the download writes into a
                // fresh empty file.
                file.delete()
                file.createNewFile()
                // The request runs synchronously inside the callable, so it blocks only the
                // io-scheduler thread.
                val response = rxstorage.HttpClients.getClient().newCall(Request.Builder().url(data.topicUrl).build()).execute()
                if (rxstorage.Downloads.saveToFile(response, file, File(PathManager.getOtherSavedBackupPath(data.topImg)))) {
                    return@Callable BitmapFactory.decodeFile(file.absolutePath)
                }
                file.delete()
                // The file from the failed download is removed above, so the next load() tries
                // again, and the Single reports this error.
                throw NullPointerException("File download failure...")
            })
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
