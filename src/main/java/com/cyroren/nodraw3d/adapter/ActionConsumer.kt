/*
 * Wraps a Kotlin lambda as an RxJava Consumer by forwarding each accepted value to it.
 */
package com.cyroren.nodraw3d.adapter

import io.reactivex.functions.Consumer

internal class ActionConsumer<T>(private val callback: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        callback.invoke(t)
    }
}
