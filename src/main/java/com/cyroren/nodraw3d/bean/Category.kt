/*
 * Holds a category's numeric id and one name per language key, filled by Gson through the
 * SerializedName keys and passed between Android components as a Parcelable. writeToParcel and the
 * Parcel constructor must walk the fields in the same order, and equals, hashCode and toString
 * each cover all fifteen fields, so a new field has to be added in every one of those places.
 */
package com.cyroren.nodraw3d.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and a key
 * missing from the JSON leaves that field at 0 or an empty string.
 */
class Category(@SerializedName("id") private val categoryId: Int = 0,
               @SerializedName("zhCN") private val zhCN: String = "",
               @SerializedName("eng") private val eng: String = "",
               @SerializedName("zhHK") private val zhHK: String = "",
               @SerializedName("zhTW") private val zhTW: String = "",
               @SerializedName("kr") private val koKR: String = "",
               @SerializedName("de") private val de: String = "",
               @SerializedName("es") private val es: String = "",
               @SerializedName("fr") private val fr: String = "",
               @SerializedName("it") private val it: String = "",
               @SerializedName("jp") private val jp: String = "",
               @SerializedName("pt") private val pt: String = "",
               @SerializedName("ro") private val ro: String = "",
               @SerializedName("ru") private val ru: String = "",
               @SerializedName("uk") private val uk: String = "") : Parcelable {


    /**
     * Each getter returns its stored name as is, with no fallback to another language when it is
     * empty.
     */
    fun getNameZhCN(): String {
        return zhCN
    }


    fun getNameEng(): String {
        return eng
    }


    fun getNameZhHK(): String {
        return zhHK
    }


    fun getNameKr(): String {
        return koKR
    }


    fun getNameDe(): String {
        return de
    }


    fun getNameEs(): String {
        return es
    }


    fun getNameFr(): String {
        return fr
    }


    fun getNameIt(): String {
        return it
    }


    fun getNameJp(): String {
        return jp
    }


    fun getNamePt(): String {
        return pt
    }


    fun getNameRo(): String {
        return ro
    }


    fun getNameRu(): String {
        return ru
    }


    fun getNameUk(): String {
        return uk
    }

    /**
     * Writes the id first and then the fourteen names in declaration order; the Parcel constructor
     * reads them back by position, so swapping two lines here would exchange languages rather than
     * fail.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.categoryId)
        dest.writeString(this.zhCN)
        dest.writeString(this.eng)
        dest.writeString(this.zhHK)
        dest.writeString(this.zhTW)
        dest.writeString(this.koKR)
        dest.writeString(this.de)
        dest.writeString(this.es)
        dest.writeString(this.fr)
        dest.writeString(this.it)
        dest.writeString(this.jp)
        dest.writeString(this.pt)
        dest.writeString(this.ro)
        dest.writeString(this.ru)
        dest.writeString(this.uk)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Two categories are equal only when the id and every name match, so a difference in a single
     * language makes them unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Category) return false

        if (categoryId != other.categoryId) return false
        if (zhCN != other.zhCN) return false
        if (eng != other.eng) return false
        if (zhHK != other.zhHK) return false
        if (zhTW != other.zhTW) return false
        if (koKR != other.koKR) return false
        if (de != other.de) return false
        if (es != other.es) return false
        if (fr != other.fr) return false
        if (it != other.it) return false
        if (jp != other.jp) return false
        if (pt != other.pt) return false
        if (ro != other.ro) return false
        if (ru != other.ru) return false
        if (uk != other.uk) return false

        return true
    }

    /**
     * Starts from the id and, for each name, multiplies by 31 and adds that string's hash; for
     * example, id 2 followed by an empty zhCN (hash 0) gives 62 after the first step, and larger
     * values wrap around Int without error.
     */
    override fun hashCode(): Int {
        var result = categoryId
        result = 31 * result + zhCN.hashCode()
        result = 31 * result + eng.hashCode()
        result = 31 * result + zhHK.hashCode()
        result = 31 * result + zhTW.hashCode()
        result = 31 * result + koKR.hashCode()
        result = 31 * result + de.hashCode()
        result = 31 * result + es.hashCode()
        result = 31 * result + fr.hashCode()
        result = 31 * result + it.hashCode()
        result = 31 * result + jp.hashCode()
        result = 31 * result + pt.hashCode()
        result = 31 * result + ro.hashCode()
        result = 31 * result + ru.hashCode()
        result = 31 * result + uk.hashCode()
        return result
    }

    override fun toString(): String {
        return "Category(id=$categoryId, zhCN=$zhCN, eng=$eng, zhHK=$zhHK, zhTW=$zhTW, koKR=$koKR, de=$de, es=$es, fr=$fr, it=${this.it}, jp=$jp, pt=$pt, ro=$ro, ru=$ru, uk=$uk)"
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(source: Parcel): Category = Category(source)

            override fun newArray(size: Int): Array<Category?> = arrayOfNulls(size)
        }
    }

    /**
     * Reads one Int and then fourteen strings by position into the primary constructor, in the
     * same order that writeToParcel wrote them.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )
}
