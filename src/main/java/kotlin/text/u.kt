/*
 * Finds the first index of one or several characters in a CharSequence, returning -1 when none of
 * them occurs.
 */
@file:JvmName("u")

package kotlin.text

public val CharSequence.a: Int
    get() = length - 1

public fun CharSequence.a(char: Char, startIndex: Int = 0, ignoreCase: Boolean = false): Int =
    if (!ignoreCase && this is String)
        nativeIndexOf(char, startIndex)
    else
        a(charArrayOf(char), startIndex, ignoreCase)

public fun CharSequence.a(chars: CharArray, startIndex: Int, ignoreCase: Boolean): Int {
    if (!ignoreCase && chars.size == 1 && this is String) {
        val char = chars.single()
        return nativeIndexOf(char, startIndex)
    }

    // A negative start is raised to 0; a start past the last index runs no loop and returns -1.
    for (index in startIndex.coerceAtLeast(0)..a) {
        val charAtIndex = get(index)
        if (chars.any { it.equals(charAtIndex, ignoreCase) }) {
            return index
        }
    }

    return -1

}
