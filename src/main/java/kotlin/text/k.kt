/*
 * Internal functions forward to private helpers that OR flag values, turn Java match bounds into
 * ranges and wrap a successful find or matches in MatcherMatchResult.
 */
@file:JvmName("k")

package kotlin.text

import java.util.regex.Matcher

/**
 * Starts from 0, so no flags give 0, and values 2 and 8 give 10.
 */
private fun Iterable<FlagEnum>.b() = fold(0) { bits, option -> bits or option.value }
internal fun Iterable<FlagEnum>.a(): Int = b()

internal fun java.util.regex.MatchResult.a(): IntRange = b()
internal fun java.util.regex.MatchResult.a(index: Int): IntRange = b(index)

internal fun Matcher.a(from: Int, input: CharSequence): MatchResult? = b(from, input)
internal fun Matcher.a(input: CharSequence): MatchResult? = b(input)

private fun Matcher.b(from: Int, input: CharSequence): MatchResult? {
    return if (find(from)) MatcherMatchResult(this, input) else null
}

private fun Matcher.b(input: CharSequence): MatchResult? {
    return if (matches()) MatcherMatchResult(this, input) else null
}

private fun java.util.regex.MatchResult.b(): IntRange = start() until end()
/**
 * End is exclusive, so start 3 and end 7 give 3..6; an absent group gives -1 until -1.
 */
private fun java.util.regex.MatchResult.b(index: Int): IntRange = start(index) until end(index)
