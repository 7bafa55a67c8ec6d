/*
 * Platform implementation whose addSuppressed override ignores both of its arguments.
 */
package kotlin.internal.a

import kotlin.internal.PlatformImplementations

internal open class a : PlatformImplementations() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {}
}
