/*
 * Gathers three lists at construction: every material from MaterialLists as local materials, the
 * starter materials as recommendations, and the topic list from TopicLists.
 */
package com.cyroren.nodraw3d.bean

import com.cyroren.nodraw3d.data.MaterialLists
import com.cyroren.nodraw3d.data.TopicLists

class HomeContent {
    val recommendMaterials: MutableList<MaterialBean>
    val localMaterials: MutableList<MaterialBean>
    val topics: MutableList<TopicEntity>
    init {
        localMaterials = MaterialLists.getAllMaterials()
        topics = TopicLists.getTopicList()
        recommendMaterials = MaterialLists.getStarterMaterials()
    }

}
