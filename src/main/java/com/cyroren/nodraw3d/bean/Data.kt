/*
 * Gson-mapped header record with a title, subtitle, two colour strings and a list of TopicImage,
 * sent between components as a Parcelable. topicUrl derives a download address from topImg and the
 * current SubscriptionConfig.currentSku.
 */
package com.cyroren.nodraw3d.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

import com.cyroren.nodraw3d.data.SubscriptionConfig
import com.google.gson.annotations.SerializedName

@Keep
data class Data(
        @SerializedName("top")
        var topImg: String = "",
        @SerializedName("title")
        var title: String = "",
        @SerializedName("subTitle")
        var subTitle: String = "",
        @SerializedName("color")
        var color: String = "#262B44",
        @SerializedName("subColor")
        var subColor: String = "#4C5A79",
        @SerializedName("img")
        var images: List<TopicImage> = ArrayList()) : Parcelable {

    /**
     * Recomputed on every read, so it follows whatever currentSku holds at that moment; "%2F" is
     * an encoded slash, so topImg "a.png" yields currentSku + "/models%2Fa.png?alt=media".
     */
    val topicUrl: String
        get() = SubscriptionConfig.currentSku + "/models%2F" + topImg + "?alt=media"


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.topImg)
        dest.writeString(this.title)
        dest.writeString(this.subTitle)
        dest.writeString(this.color)
        dest.writeString(this.subColor)
        dest.writeTypedList(this.images)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
            override fun createFromParcel(source: Parcel): Data = Data(source)

            override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads in writeToParcel's order; each !! throws if a null comes back, which does not happen
     * for a parcel written by writeToParcel, because every field is non-null.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.createTypedArrayList(TopicImage.CREATOR)!!
    )


}
