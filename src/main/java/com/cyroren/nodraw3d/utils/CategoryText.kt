package com.cyroren.nodraw3d.utils

import com.cyroren.nodraw3d.bean.Category

/**
 * Throws IllegalArgumentException for any language index outside 0 to 12.
 */
fun Category.localizedText(): String {
    return when (SdkBootstrap.languageIndex) {
        0 -> nameZhCN
        1 -> nameKr
        2 -> nameEng
        3 -> nameZhHK
        // From index 4 on, an empty translation falls back to the English name; indices 0 to 3
        // never fall back.
        4 -> if (nameFr == "") nameEng else nameFr
        5 -> if (nameIt == "") nameEng else nameIt
        6 -> if (nameEs == "") nameEng else nameEs
        7 -> if (nameDe == "") nameEng else nameDe
        8 -> if (nameRo == "") nameEng else nameRo
        9 -> if (nameRu == "") nameEng else nameRu
        10 -> if (nameUk == "") nameEng else nameUk
        11 -> if (nameJp == "") nameEng else nameJp
        12 -> if (namePt == "") nameEng else namePt
        else -> throw IllegalArgumentException("语言参数异常")
    }
}
