/*
 * Presents a regex match's groups as a read-only collection, building each MatchGroup only when it
 * is read.
 */
package kotlin.text

public class `j$a` internal constructor(private val result: MatcherMatchResult) : AbstractCollection<MatchGroup?>(), MatchGroupCollection {

    override operator fun contains(element: MatchGroup?): Boolean =
        super.contains(element)

    /**
     * Group 0 is the whole match, so a pattern with two capturing groups gives size 3.
     */
    override val size: Int get() = result.matchResult.groupCount() + 1

    override fun isEmpty(): Boolean = false

    override operator fun iterator(): Iterator<MatchGroup?> = indices.asSequence().map(::get).iterator()

    override fun get(index: Int): MatchGroup? = result.matchResult.run {
        val range = a(index)
        // A start of -1 marks a group that took no part in the match, which yields null.
        if (range.start >= 0) {
            val groupValue = group(index)
            MatchGroup(groupValue, range)
        } else {
            null
        }
    }
}
