/*
 * Picks a Category's display name for the language index cached in SdkBootstrap. Until
 * refreshLanguage has run, that index stays at 2, which gives the English name.
 */
@file:JvmName("CategoryText")

package com.cyroren.nodraw3d.utils

import com.cyroren.nodraw3d.bean.Category

/**
 * Uses LanguageUtil's index order. Throws IllegalArgumentException for any language index
 * outside 0 to 12.
 */
fun Category.localizedText(): String {
    return when (SdkBootstrap.languageIndex) {
        // Indices 0 to 3 have no fallback, so an empty name comes back empty.
        0 -> getNameZhHK()
        1 -> getNameZhCN()
        2 -> getNameEng()
        3 -> getNameKr()
        // From here on, an empty translation falls back to the English name.
        4 -> if (getNameDe() == "") getNameEng() else getNameDe()
        5 -> if (getNameEs() == "") getNameEng() else getNameEs()
        6 -> if (getNameFr() == "") getNameEng() else getNameFr()
        7 -> if (getNameIt() == "") getNameEng() else getNameIt()
        8 -> if (getNameJp() == "") getNameEng() else getNameJp()
        9 -> if (getNamePt() == "") getNameEng() else getNamePt()
        10 -> if (getNameRo() == "") getNameEng() else getNameRo()
        11 -> if (getNameRu() == "") getNameEng() else getNameRu()
        12 -> if (getNameUk() == "") getNameEng() else getNameUk()
        else -> throw IllegalArgumentException("语言参数异常")
    }
}
