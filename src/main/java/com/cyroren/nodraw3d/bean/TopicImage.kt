/*
 * Pairs an image id with a type, which Gson fills from the short keys i and t. In a Parcel they
 * travel as two ints, id first and then type.
 */
package com.cyroren.nodraw3d.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class TopicImage(
        @SerializedName("i")
        var id: Int = 0,
        @SerializedName("t")
        var type: Int = 3
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TopicImage> = object : Parcelable.Creator<TopicImage> {
            override fun createFromParcel(source: Parcel): TopicImage = TopicImage(source)
            override fun newArray(size: Int): Array<TopicImage?> = arrayOfNulls(size)
        }
    }

    /**
     * This reads id and then type, in the same order that writeToParcel writes them.
     */
    constructor(source: Parcel) : this(source.readInt(), source.readInt())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(type)
    }
}
