/*
 * Adapts a Kotlin function taking Any into an RxJava Consumer and hands every accepted item to it
 * unchanged.
 */
package com.cyroren.nodraw3d.ui.fragment

import io.reactivex.functions.Consumer

/**
 * 把 Kotlin 函数包装成 Consumer
 */
internal class ConsumerAdapter(private val callback: (Any) -> Unit) : Consumer<Any> {
    override fun accept(t: Any) {
        callback(t)
    }
}
