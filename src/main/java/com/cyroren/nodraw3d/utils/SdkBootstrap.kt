package com.cyroren.nodraw3d.utils

import android.content.Context

object SdkBootstrap {

    // Index 2 is used until the language is read from the context
    var languageIndex = 2
        private set

    /**
     * localizedText reads this index on every call, so call this again after the locale changes.
     */
    fun refreshLanguage(context: Context) {
        languageIndex = LanguageUtil.getLanguageIndex(context)
    }
}
