/*
 * Parses an HTML string into Spanned text, choosing the fromHtml overload by API level: legacy
 * mode from 24, the one-argument form before that.
 */
@file:JvmName("TextFormatter")

package com.cyroren.nodraw3d.utils

import android.os.Build
import android.text.Html
import android.text.Spanned

fun toSpanned(str: String): Spanned {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(str)
    }
}
