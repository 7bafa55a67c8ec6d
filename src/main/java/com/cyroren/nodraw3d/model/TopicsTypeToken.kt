/*
 * Gives Gson the List<TopicEntity> type that TopicsSource.readTopics parses into.
 */
package com.cyroren.nodraw3d.model

import com.cyroren.nodraw3d.bean.TopicEntity
import com.google.gson.reflect.TypeToken

internal class TopicsTypeToken : TypeToken<List<TopicEntity>>() {

}
