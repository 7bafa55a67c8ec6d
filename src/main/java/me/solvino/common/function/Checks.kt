package me.solvino.common.function

object Checks {
    /** Throws NullPointerException when obj is null. */
    @JvmStatic
    fun <T> notNull(obj: T?): T = obj ?: throw NullPointerException()
}
