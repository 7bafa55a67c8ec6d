/*
 * Stores one saved game per row in a DBFlow table, keyed by an autoincrement id and linking a map
 * id to an archive id, with a save time and a last-modified stamp. The same object can be passed
 * through an Android Parcel. The Parcel constructor and writeToParcel must keep the same field
 * order. Equality and hashing leave lastModified out.
 */
package com.cyroren.nodraw3d.model.database

import android.os.Parcel
import android.os.Parcelable
import com.cyroren.nodraw3d.bean.LastModifiedSetter
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table
import java.util.Objects

@Table(database = AppDatabase::class)
data class UserArchiveModel (
    @field:PrimaryKey(autoincrement = true)
    var id : Int = 0,

    @field:Column()
    var mapId : Int = 0,

    @field:Column()
    var archiveId : Int = 0,

    @field:Column()
    var time : Long = 0,


    @field:Column()
    override var lastModified: Long = 0,
) : Parcelable, LastModifiedSetter {
    /**
     * Reads three ints and then two longs, in the order writeToParcel writes them, so reordering
     * either side puts values into the wrong fields.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt(),
        source.readInt(),
        source.readLong(),
        source.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeInt(mapId)
        writeInt(archiveId)
        writeLong(time)
        writeLong(lastModified)
    }

    /**
     * Leaves lastModified out, so two rows that differ only in that stamp compare equal, and
     * hashCode below hashes the same four fields to stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if(other == null || other !is UserArchiveModel) return false
        return id == other.id
                    && mapId == other.mapId
                    && archiveId == other.archiveId
                    && time == other.time
    }

    override fun hashCode(): Int {
        return Objects.hash(id, mapId, archiveId, time)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserArchiveModel> = object : Parcelable.Creator<UserArchiveModel> {
            override fun createFromParcel(source: Parcel): UserArchiveModel = UserArchiveModel(source)
            override fun newArray(size: Int): Array<UserArchiveModel?> = arrayOfNulls(size)
        }
    }
}
