/*
 * Provides one main-looper Handler, built on first access by Kotlin's lazy delegate and reused
 * afterwards.
 */
package com.cyroren.nodraw3d.handler

import android.os.Handler
import android.os.Looper

object MainHandlerHolder {
    val mainHandler: Handler by lazy {
        Handler(Looper.getMainLooper())
    }
}
