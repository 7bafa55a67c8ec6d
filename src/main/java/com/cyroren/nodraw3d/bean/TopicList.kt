/*
 * Prepends leading new topics until one repeats the first entry's title or is older; the receiver
 * must be non-empty.
 */
package com.cyroren.nodraw3d.bean

fun MutableList<TopicEntity>.mergeTopics(topics: List<TopicEntity>) {
    val title = get(0).data.title
    val date = get(0).date
    addAll(0, topics.takeWhile {
        title != it.data.title && date <= it.date
    })
}
