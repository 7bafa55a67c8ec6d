/*
 * Holds a version number and a list of MaterialBean entries, which Gson fills from the keys ver
 * and models and which travel through Android Parcels as an int followed by a typed list.
 */
package com.cyroren.nodraw3d.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Models(
        @SerializedName("ver")
        var ver: Int = 0,
        @SerializedName("models")
        var models: MutableList<MaterialBean> = mutableListOf()
) : Parcelable {

    /**
     * This reads fields in the same order that writeToParcel writes them, and a null list from the
     * parcel becomes an empty mutable list.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.createTypedArrayList(MaterialBean.CREATOR) ?: mutableListOf()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ver)
        dest.writeTypedList(models)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Models> = object : Parcelable.Creator<Models> {
            override fun createFromParcel(source: Parcel): Models = Models(source)
            override fun newArray(size: Int): Array<Models?> = arrayOfNulls(size)
        }
    }
}
