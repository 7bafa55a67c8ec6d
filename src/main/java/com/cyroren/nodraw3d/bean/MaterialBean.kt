/*
 * Describes one map entry keyed by mapId, with a tag, a date, an archive state and a modification
 * time. Its download, preview and local file names are all derived from mapId, and isLocal
 * compares mapId against MaterialLists.MAX_COUNT. It is parcelled field by field and exposes
 * lastModified through LastModifiedSetter.
 */
package com.cyroren.nodraw3d.bean

import android.os.Parcel
import android.os.Parcelable

import com.cyroren.nodraw3d.data.MaterialLists
import com.cyroren.nodraw3d.data.SubscriptionConfig
import com.google.gson.annotations.SerializedName

data class MaterialBean(@SerializedName("i")
                        var mapId: Int,
                        @SerializedName("t")
                        var tag: Int = 0,
                        @SerializedName("d")
                        var date: Int = 0,
                        var archive: Int = ARCHIVE_NOT_CHECK,
                        override var lastModified: Long = 0L,
                        var more: String? = null
) : Parcelable, LastModifiedSetter {

    /**
     * For mapId 12 this gives currentSku + "/models%2F12.m?alt=media"; previewUrl differs only in
     * the ".p" suffix.
     */
    val url: String
        get() = SubscriptionConfig.currentSku + "/models%2F" + mapId + ".m?alt=media"


    val previewUrl: String
        get() = SubscriptionConfig.currentSku + "/models%2F" + mapId + ".p?alt=media"


    /**
     * True only for ids below MAX_COUNT; for instance, with MAX_COUNT 50, mapId 49 is local and 50
     * is not.
     */
    val isLocal: Boolean
        get() = MaterialLists.MAX_COUNT > mapId

    /**
     * mapId 12 gives "map_12.byte".
     */
    val savedName: String?
        get() = "map_$mapId.byte"

    /**
     * more is the only nullable field; writeString and readString both carry null, so a null more
     * survives the round trip.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.mapId)
        dest.writeInt(this.tag)
        dest.writeInt(this.date)
        dest.writeInt(this.archive)
        dest.writeLong(this.lastModified)
        dest.writeString(this.more)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        const val FREE = 0
        const val AD = 1
        const val VIP = 2
        const val UNLOCK = 3
        const val ARCHIVE_NOT_EXIST = 0
        /**
         * archive starts at this value (-1), which is distinct from ARCHIVE_NOT_EXIST (0).
         */
        const val ARCHIVE_NOT_CHECK = -1

        @JvmField
        val CREATOR: Parcelable.Creator<MaterialBean> = object : Parcelable.Creator<MaterialBean> {
            override fun createFromParcel(source: Parcel): MaterialBean = MaterialBean(source)
            override fun newArray(size: Int): Array<MaterialBean?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads by position in writeToParcel's order: four Ints, then the Long, then the string.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readLong(),
            source.readString()
    )
}
